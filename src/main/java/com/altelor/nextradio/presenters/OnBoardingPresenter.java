/*
 * Runs an onboarding screen that asks for location permission and then loads nearby stations,
 * leaving the progress bar and station display to subclasses. It holds one onboarding view and one
 * local-stations view, attached separately and both nulled by detachViews. Permission results,
 * network-state events and a zip-code dialog all lead into updateViewAfterRetreivingStation, which
 * registers the device and then fetches stations. Each subscription is kept in a shared
 * CompositeDisposable that clear() disposes. Init results set a static flag on
 * NextRadioSDKWrapperProvider.
 */
package com.altelor.nextradio.presenters;

import android.os.Build;

import com.altelor.core.objects.Location;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.ottos.NRInitCompleted;
import com.altelor.nextradio.ottos.NetworkStateEvent;
import com.altelor.nextradio.views.LocalStationsView;
import com.altelor.nextradio.views.OnBoardingView;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public abstract class OnBoardingPresenter<T extends OnBoardingView> {
    private T onBoardingView;
    /**
     * Becomes true after a permission callback that does not end in the granted path. After that,
     * on API 23 and up, the allow button shows the location dialog instead of requesting
     * permission again.
     */
    private boolean locationPermissionDeny = false;
    LocalStationsView localStationsView;
    private CompositeDisposable disposables = new CompositeDisposable();

    public void attachOnBoardingView(T onBoardingView) {
        this.onBoardingView = onBoardingView;
    }

    public void attachLocalStationView(LocalStationsView localStationsView) {
        this.localStationsView = localStationsView;
    }

    public void setLocationPermissionDeny(boolean locationPermissionDeny) {
        this.locationPermissionDeny = locationPermissionDeny;
    }

    public T getView() {
        return onBoardingView;
    }

    /**
     * Pending subscriptions stay active here; clear() is what disposes them.
     */
    public void detachViews() {
        this.localStationsView = null;
        this.onBoardingView = null;
    }

    public void showLocationDialog() {
        if (localStationsView != null) {
            localStationsView.showLocationDialog();
        }
    }

    /**
     * Does nothing until a local-stations view is attached. Below API 23 it always shows the
     * location dialog.
     */
    public void onAllowClicked() {
        if (localStationsView != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                onMarshmellowAllowClicked();
            } else {
                localStationsView.showLocationDialog();
            }
        }
    }

    private void onMarshmellowAllowClicked() {
        if (locationPermissionDeny) {
            localStationsView.showLocationDialog();
        } else {
            localStationsView.requestPermission();
        }
    }

    /**
     * Location availability is read first. With permission granted: location on and network up
     * loads stations; location off with network up shows the location dialog unless it is already
     * showing; no network shows the no-network dialog unless it is already showing.
     */
    public void onPermissionCalledBack(boolean granted) {
        boolean isLocationEnabled = NextRadioAndroid.getInstance().isLocationServeiceAvailable();
        if (granted && getView() != null && localStationsView != null) {
            getView().hideAllowTextView();
            if (isLocationEnabled && localStationsView.isConnectedToNetwork()) {
                showLocationProgressBar();
                // Errors are printed and the view gets an empty list, as when registration fails.
                disposables.add(updateViewAfterRetreivingStation(null).subscribe(stations -> updateView(stations), throwable -> {
                    throwable.printStackTrace();
                    updateView(new ArrayList<>());
                }));

            } else if (!isLocationEnabled && localStationsView.isConnectedToNetwork()) {
                if (!localStationsView.locationDialogIsShowing())
                    localStationsView.showLocationDialog();
            } else if (!localStationsView.isConnectedToNetwork() && !localStationsView.noNetworkDialogShowing()
                    ) {
                localStationsView.displayNoNetworkDialog();
            }

        } else {
            // Also reached when granted is true but either view is null, so that case is recorded
            // as a denial too.
            locationPermissionDeny = true;
            if (getView() != null && localStationsView != null) {
                localStationsView.showLocationDialog();
                getView().showAllowTextView();
            }
        }
    }

    /**
     * Any status code other than these two leaves the flag unchanged.
     */
    public void initIsCompleted(NRInitCompleted event) {
        if (event.statusCode == NRInitCompleted.STATUS_CODE_REGISTER_FAILED) {
            NextRadioSDKWrapperProvider.mHasInitialized = false;

        } else if (event.statusCode == NRInitCompleted.STATUS_CODE_SUCCESS) {
            NextRadioSDKWrapperProvider.mHasInitialized = true;

        }
    }

    protected abstract void showLocationProgressBar();


    /**
     * A null location is passed by the permission and network paths. Example: registerDevice emits
     * false, so one empty list is emitted and getStationFirstTime is never called.
     */
    private Observable<ArrayList<StationInfo>> updateViewAfterRetreivingStation(final Location locationObj) {
        return NextRadioAndroid.getInstance().registerDevice().flatMap(didRegister -> {
            if (didRegister) {
                return NextRadioAndroid.getInstance().getStationFirstTime(locationObj).toObservable();
            } else {
                return Observable.just(new ArrayList<>());
            }
        });
    }

    public void onNetworkState(NetworkStateEvent networkStateObj) {
        // Acts only when the network is up, a local-stations view is attached and permission is
        // held.
        if (networkStateObj.networkState && localStationsView != null && localStationsView.hasLocationPermission()) {
            if (localStationsView.noNetworkDialogShowing()) {
                localStationsView.dismissNoNetworkDialog();
            }
            if (NextRadioAndroid.getInstance().isLocationServeiceAvailable()
                    ) {
                // Unlike the other loaders, this one shows no progress bar, and on error it only
                // prints the stack trace without calling updateView.
                disposables.add(updateViewAfterRetreivingStation(null).subscribe(stations -> updateView(stations), Throwable::printStackTrace));
            } else {
                if (!localStationsView.locationDialogIsShowing())
                    localStationsView.showLocationDialog();
            }
        }
    }

    public abstract void updateView(ArrayList<StationInfo> stations);

    /**
     * The progress bar is shown before fetching, and an error yields an empty list.
     */
    public void updateStationFromZipCodeDialog(Location location) {
        showLocationProgressBar();
        disposables.add(updateViewAfterRetreivingStation(location).subscribe(stations -> updateView(stations), throwable -> {
            throwable.printStackTrace();
            updateView(new ArrayList<>());
        }));
    }

    public void clear() {
        // Disposes the current subscriptions but keeps the container usable, so later loads can
        // still add to it.
        disposables.clear();
    }
}
