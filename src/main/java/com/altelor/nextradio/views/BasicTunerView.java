/*
 * Contract the tuner screen implements: callers drive frequency-line animation, station info text,
 * favorite icon and dialog, error display, hints, seek buttons, headphone messages and radio
 * service starts through these methods.
 */
package com.altelor.nextradio.views;

public interface BasicTunerView {
  void updateUserPref();

  void animateFreqLine(int direction, float velocityX);

  void displayError();

  void removeError();

  void updateFavIcon(boolean isFavorite);

  void showStationInfo(String message);

  void displayStationInfoTextView();

  void hideStationInfoTextView();

  void startRadioIntentService(int direction);

  void hideHint();

  void updateEditTextView(String text);

  void hideSeekButtons();

  void displayNoHeadPhoneMessage(double frequency);

  void displayFavoriteDialog();
}
