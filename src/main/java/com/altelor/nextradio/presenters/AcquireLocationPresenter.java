/*
 * Onboarding presenter for the location step: updateView shows a no-stations state for an empty
 * station list and favorites otherwise. requestPermission forwards to the inherited
 * localStationsView when one is set.
 */
package com.altelor.nextradio.presenters;

import com.altelor.nextradio.views.AcquireLocationView;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class AcquireLocationPresenter extends OnBoardingPresenter<AcquireLocationView> {

    /**
     * The empty body means this presenter shows no progress bar.
     */
    @Override
    protected void showLocationProgressBar() {

    }

    @Override
    public void updateView(ArrayList stationList) {
        if (getView() != null) {
            if (stationList.isEmpty()) {
                getView().showNoStations();
            } else {
                getView().showFavorites();
            }
        }
    }

    public void requestPermission() {
        if (localStationsView != null) {
            localStationsView.requestPermission();
        }
    }

}
