/*
 * Backs the local-stations view with an Android Context: it shows and removes the no-network and
 * location dialogs, and it answers network and location-permission queries. Dialog operations run
 * only when the context is a FragmentActivity, because the support FragmentManager comes from it;
 * otherwise they do nothing. Fragment references are kept in fields so that later calls can check
 * whether a dialog is showing or remove it. A selected location is forwarded to the SDK wrapper
 * singleton.
 */
package com.altelor.nextradio.onboarding;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.altelor.core.objects.Location;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.fragments.LocationDialogFragment;
import com.altelor.nextradio.fragments.LocationDialogFragment_;
import com.altelor.nextradio.fragments.NoNetworkDialogFragment;
import com.altelor.nextradio.views.LocalStationsView;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.NetworkUtils;
import com.altelor.utils.PermissionUtil;

import io.reactivex.disposables.Disposable;

public class LocationViewDisplayer implements LocalStationsView, LocationDialogFragment.OnLocationNoticedListener, LocationDialogFragment.OnNoStationAvailListener {

    private NoNetworkDialogFragment noNetworkDialogFragment;
    private LocationDialogFragment_ locationDialogFragment;
    private Disposable disposable;
    private Context context;

    public LocationViewDisplayer(Context context) {
        this.context = context;
    }

    /**
     * Disposes only when the field is set and not yet disposed, so repeated calls are harmless.
     */
    public void disposable() {

        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Returns null unless the context is a FragmentActivity, and callers check for null. The
     * manager is fetched again on every call rather than cached.
     */
    private FragmentManager getActvityFragmentmanger(){
        FragmentManager fragmentManager = null;
        if(context!=null && context instanceof FragmentActivity) {
           FragmentActivity activity = (FragmentActivity) context;
           fragmentManager = activity.getSupportFragmentManager();
        }
         return fragmentManager;
    }



    @Override
    public void displayNoNetworkDialog() {

        if(getActvityFragmentmanger()!=null) {
            // Each call creates a new fragment and replaces the stored reference, so
            // dismissNoNetworkDialog removes only the most recent one.
            noNetworkDialogFragment = new NoNetworkDialogFragment();
            // Being non-cancelable, back presses and outside taps don't close it, so removal goes
            // through dismissNoNetworkDialog.
            noNetworkDialogFragment.setCancelable(false);
            FragmentTransaction ft = getActvityFragmentmanger().beginTransaction();
            noNetworkDialogFragment.show(ft, "locationDialog");
        }
    }

    @Override
    public void showNoStations() {

    }


    @Override
    public boolean isConnectedToNetwork() {
        // Delegates to NetworkUtils with the stored context.
        return NetworkUtils.isNetworkConnectionAvailable(context);
    }

    @Override
    public boolean hasLocationPermission() {
        // On API 23 and above, the runtime permission decides. Below that, permission counts as
        // present if the SDK reports location service available or the station manager already
        // holds stations.
        return Build.VERSION.SDK_INT >= 23 ? PermissionUtil.getInstance().isLocationPermissionGranted(context) : (NextRadioAndroid.getInstance().isLocationServeiceAvailable() || !NextRadioAndroid.getInstance().getStationManager().getStations().isEmpty());
    }

    @Override
    public void requestPermission() {
        if(context!=null && context instanceof Activity) {
            Activity activity = (Activity) context;
         // The no-network dialog is removed before the system permission prompt is requested, so
         // the two don't overlap.
         dismissNoNetworkDialog();
        PermissionUtil.getInstance().requestLocationPermission(activity);
       }
    }

    @Override
    public void dismissNoNetworkDialog() {


        if (noNetworkDialogFragment != null) {

            if(getActvityFragmentmanger()!=null) {
                FragmentTransaction removeTrx = getActvityFragmentmanger().beginTransaction();
                removeTrx.remove(noNetworkDialogFragment);
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state, where a plain commit would throw.
                removeTrx.commitAllowingStateLoss();
            }

        }

    }

    @Override
    public boolean noNetworkDialogShowing() {
        // True only when the fragment exists, has created its dialog, and that dialog is visible.
        return noNetworkDialogFragment!=null && noNetworkDialogFragment.getDialog()!=null && noNetworkDialogFragment.getDialog().isShowing();

    }

    @Override
    public void showLoadingStationDialog() {

    }

    @Override
    public boolean locationDialogIsShowing() {


        return locationDialogFragment!=null && locationDialogFragment.getDialog()!=null && locationDialogFragment.getDialog().isShowing();
    }

    @Override
    public void showLocationDialog() {

        if(getActvityFragmentmanger()!=null) {

            locationDialogFragment = new LocationDialogFragment_();
            // Unlike the no-network dialog, this one can be cancelled by the user.
            locationDialogFragment.setCancelable(true);
            Bundle bundle = new Bundle();
            bundle.putBoolean("DoRefresh", true);
            // The listener is attached only when the hosting context implements it; this class's
            // own onLocationSelected is not registered on the dialog here.
            if (context instanceof LocationDialogFragment.OnLocationNoticedListener) {
                locationDialogFragment.setLocationListener((LocationDialogFragment.OnLocationNoticedListener) context);
            }
            locationDialogFragment.setArguments(bundle);
            FragmentTransaction ft = getActvityFragmentmanger().beginTransaction();
            locationDialogFragment.show(ft, "LocationDialog");
        }
    }

    @Override
    public void onLocationSelected(Location mCurrLoc) {
        // Passes the chosen location straight to the SDK wrapper singleton.
        NextRadioSDKWrapperProvider.getInstance().setLocation(mCurrLoc);
    }

    @Override
    public void onNoStationFound() {

    }

    @Override
    public Context getContext() {


      return  context;
    }
}
