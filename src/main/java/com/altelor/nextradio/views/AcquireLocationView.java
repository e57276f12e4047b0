/*
 * Onboarding view that can route to favorites, a no-stations screen or the basic tuner.
 */
package com.altelor.nextradio.views;

public interface AcquireLocationView extends OnBoardingView{
    void showFavorites();

    void showNoStations();

    void showBasicTuner();
}
