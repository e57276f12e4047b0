/*
 * Onboarding intro view that can open a live guide or the radio-not-supported screen, or finish
 * station selection.
 */
package com.altelor.nextradio.views;

public interface WhatIsNextRadioView extends OnBoardingView {

    void showLocalStationLiveGuide();

    void showTop40LiveGuide();

    void showRadioNotSupportedActivity();

    void finishUpStationSelection();

}
