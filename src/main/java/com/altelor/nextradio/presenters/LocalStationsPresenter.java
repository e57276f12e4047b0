/*
 * Drives the local-stations screen through a LocalStationsView that attachView supplies. The SDK's
 * initialized state lives in the static NextRadioSDKWrapperProvider.mHasInitialized, which the
 * initIsCompleted overloads set. That flag decides whether the location dialog appears or the
 * no-network dialog is handled instead. getStations shows a loading dialog and starts a background
 * station request only when the app has location permission and a network connection.
 * isStationUpdated becomes true when that request runs and is reset when no stations or a location
 * error are handled.
 */
package com.altelor.nextradio.presenters;

import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.ottos.NRInitCompleted;
import com.altelor.nextradio.ottos.NRStationList;
import com.altelor.nextradio.views.LocalStationsView;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.deviceinfo.CountryManager;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class LocalStationsPresenter {
    /**
     * Set to true inside the background action just before stations are requested, and reset to
     * false by manageNoStations and manageLocationError.
     */
    private boolean isStationUpdated;
    private LocalStationsUpdateListener listener;

    /**
     * Null until attachView is called; most methods check it before touching the view.
     */
    private LocalStationsView locationView;
    private StationManager stationManager;
    private boolean locationPermissionDeny = false;


    public LocalStationsPresenter() {
    }

    public void setListener(LocalStationsUpdateListener listener) {
        this.listener = listener;
    }

    public void setLocationPermissionDeny(boolean locationPermissionDeny) {
        this.locationPermissionDeny = locationPermissionDeny;
    }

    public boolean isLocationPermissionDeny() {
        return locationPermissionDeny;
    }

    /**
     * Fetches the SDK's StationManager again on each call, overwriting the field, and passes it
     * the list carried by the event.
     */
    private void checkForProperStations(NRStationList stations) {
        stationManager = NextRadioAndroid.getInstance().getStationManager();
        stationManager.setKnownStationsFromList(stations.stationList);
    }

    @SuppressWarnings("unused")
    private void showNoNetworkDialog() {
        if (locationView != null) {
            locationView.displayNoNetworkDialog();
        }
    }

    public void requestPermission() {
        if (locationView != null) {
            locationView.requestPermission();
        }
    }

    /**
     * The location dialog appears only when none is already showing, the network is connected and
     * the SDK has initialized. With a network but no initialization, the no-network dialog is
     * dismissed instead. Without a network, nothing happens.
     */
    private void showManualEntry() {
        if (locationView != null) {
            if (!locationView.locationDialogIsShowing()) {
                if (locationView.isConnectedToNetwork()) {
                    if (NextRadioSDKWrapperProvider.mHasInitialized) {
                        locationView.showLocationDialog();
                    } else {
                        locationView.dismissNoNetworkDialog();
                    }
                }
            }
        }
    }

    /**
     * Nothing runs until the Completable is subscribed; then the flag update and
     * requestStations(true) run on an io-scheduler thread.
     */
    private Completable updateStation() {
        return Completable.fromAction(() -> {
            isStationUpdated = true;
            NextRadioSDKWrapperProvider.getInstance().requestStations(true);
        }).subscribeOn(Schedulers.io());

    }

    /**
     * The loading dialog is shown first in every case. Without location permission, nothing
     * further is done.
     */
    private void getStations() {
        if (locationView != null) {
            locationView.showLoadingStationDialog();
            if (locationView.hasLocationPermission()) {
                if (locationView.isConnectedToNetwork()) {
                    // Starts the background request; this call returns without waiting for it to
                    // finish.
                    updateStation().subscribe();
                } else {
                    // The check stops repeated calls without a network from opening a second
                    // no-network dialog.
                    if (!locationView.noNetworkDialogShowing()) {
                        locationView.displayNoNetworkDialog();
                    }
                }
            }
        }
    }

    /**
     * Function that checks to see if SDK has successfully
     * registered, based off that status code.
     *
     * @param initEvent Event object that contains status code.
     */
    public void initIsCompleted(final NRInitCompleted initEvent) {
        // Any status code other than these two leaves the flag unchanged.
        if (initEvent.statusCode == NRInitCompleted.STATUS_CODE_REGISTER_FAILED) {
            NextRadioSDKWrapperProvider.mHasInitialized = false;
        } else if (initEvent.statusCode == NRInitCompleted.STATUS_CODE_SUCCESS) {
            NextRadioSDKWrapperProvider.mHasInitialized = true;
        }
    }

    /**
     * Function to set the has initialized flag to true.
     */
    @SuppressWarnings("WeakerAccess")
    public void initIsCompleted() {
        // Unlike the overload, this sets the flag without looking at any status code.
        NextRadioSDKWrapperProvider.mHasInitialized = true;
    }


    /**
     * Returns true only when the country check and the stored device-compatibility preference are
     * both false.
     */
    private boolean checkCompatibleDevice() {
        return !CountryManager.INSTANCE.isAppAllowedForThisCountry() && !AppPreferences.getInstance().isDeviceCompatible();
    }


    private void manageNoStations() {
        isStationUpdated = false;
        if (locationView != null) {
            locationView.showNoStations();
        }
    }

    /**
     * Resets the station updated flag. If the SDK has initialized, shows manual entry;
     * otherwise shows the no network dialog when there is no network connection.
     */
    @SuppressWarnings("unused")
    private void manageLocationError() {
        isStationUpdated = false;
        if (NextRadioSDKWrapperProvider.mHasInitialized) {
            showManualEntry();
        } else {
            // This branch expects attachView to have been called before it runs.
            if (!locationView.isConnectedToNetwork()) {
                if (!locationView.noNetworkDialogShowing()) {
                    locationView.displayNoNetworkDialog();
                }
            }
        }
    }

    /**
     * Replaces any previously attached view.
     */
    public void attachView(LocalStationsView view) {
        locationView = view;
    }

    public interface LocalStationsUpdateListener {
        void stationUpdated(NRStationList stations);
    }
}
