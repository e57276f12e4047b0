package com.altelor.nextradio.views;

/**
 * Onboarding views extend it so they can be handled as one type; OnBoardingPresenter hides or shows
 * their allow-location prompt after the permission answer.
 */
public interface OnBoardingView {
    void hideAllowTextView();

    void showAllowTextView();
}
