/*
 * Contract the local stations screen implements, combining actions for loading, location,
 * no-station and no-network dialogs with queries about network, location permission and dialog
 * state.
 */
package com.altelor.nextradio.views;

import android.content.Context;

public interface LocalStationsView {

  void showLoadingStationDialog();

  void showLocationDialog();

  void showNoStations();

  void dismissNoNetworkDialog();

  void displayNoNetworkDialog();

  boolean noNetworkDialogShowing();

  boolean isConnectedToNetwork();

  boolean hasLocationPermission();

  boolean locationDialogIsShowing();

  void requestPermission();

  Context getContext();
}
