package com.altelor.nextradio.views;

/**
 * Marker type with no methods; onboarding views extend it so they can be handled as one type.
 */
public interface OnBoardingView {
}
