/*
 * Presenter for an onboarding screen that picks which live guide the view shows, based on the
 * station list found for the user's location.
 */
package com.altelor.nextradio.presenters;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.views.WhatIsNextRadioView;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import java.util.ArrayList;

public class WhatIsNextRadioPresenter extends OnBoardingPresenter<WhatIsNextRadioView> {

    /**
     * Overridden as a no-op, so this screen does nothing when asked for a location progress bar.
     */
    @Override
    protected void showLocationProgressBar() {
        //skip
    }

    /**
     * update view with the stations found for the location
     */
    @Override
    public void updateView(ArrayList<StationInfo> stationInfos) {
        // An empty list leads to the Top 40 guide. A null list matches neither branch, so the view
        // is left unchanged.
        if (stationInfos != null && stationInfos.isEmpty() ) {
            getView().showTop40LiveGuide();
        } else if (stationInfos != null) {
            StationManager stationManager = NextRadioAndroid.getInstance().getStationManager();
            // The stations are stored in the shared manager before the local guide is shown.
            stationManager.setKnownStationsFromList(stationInfos);
            getView().showLocalStationLiveGuide();
        }
    }
}
