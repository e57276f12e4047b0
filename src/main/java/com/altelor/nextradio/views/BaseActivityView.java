/*
 * Contract the main activity implements so callers can switch fragments, show toasts and dialogs,
 * open now playing, toggle the ad banner and push notification updates.
 */
package com.altelor.nextradio.views;

import android.os.Bundle;

public interface BaseActivityView {
  void displayFragment(int id);

  void displayEmptyStationToast();

  void showContestDialog();

  void openEmergencyReg();

  void updateIntent();

  void setPrevSelectedNavItem(int id);

  void openNowPlaying();

  void displayNowPlayingContainer(boolean isPlaying);

  void enableAdBanner();

  void pushUpdate(Bundle data, String type);
}
