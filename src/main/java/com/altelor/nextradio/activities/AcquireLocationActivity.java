/*
 * Drives the first-run location step. While a flipping tile grid and a frame animation play, it
 * sets up the radio SDK and device registration, then asks for the location permission or shows
 * the location dialog through AcquireLocationPresenter. The presenter calls back through the
 * AcquireLocationView methods, and the activity routes onward to favorites, the basic tuner, a
 * no-stations dialog or the not-supported page. Presenter views and event-bus registration are
 * attached in onStart and detached in onStop, while the connectivity receiver lives from onCreate
 * to onDestroy.
 */
package com.altelor.nextradio.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.altelor.core.objects.Location;
import com.altelor.core.web.StationProvider;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.fragments.BasicTunerFragment;
import com.altelor.nextradio.fragments.LocationDialogFragment;
import com.altelor.nextradio.fragments.NoStationsFoundDialogFragment;
import com.altelor.nextradio.fragments.SettingsAlertDialog;
import com.altelor.nextradio.onboarding.LocationViewDisplayer;
import com.altelor.nextradio.ottos.NetworkStateEvent;
import com.altelor.nextradio.presenters.AcquireLocationPresenter;
import com.altelor.nextradio.receivers.NetworkChangeReceiver;
import com.altelor.nextradio.util.ActivityHelper;
import com.altelor.nextradio.views.AcquireLocationView;
import com.altelor.nextradio.widgets.GridFlipViewLayout;
import com.altelor.radioadapters.AdapterListing;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.NRUtils;
import com.altelor.utils.PermissionUtil;
import com.altelor.utils.deviceinfo.CountryManager;
import com.altelor.utils.deeplink.Referrer;

import io.reactivex.disposables.Disposable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_acquire_location)
public class AcquireLocationActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        LocationDialogFragment.OnNoStationAvailListener, LocationDialogFragment.OnLocationNoticedListener,
        PermissionUtil.OnPermissionRequestListener,BasicTunerFragment.BasicTunerController,AcquireLocationView {
    private static final String TAG = "AcquireLocationActivity";
    @ViewById(R.id.tile_flip_grid)
    GridFlipViewLayout flippableGrid;

    @ViewById(R.id.frequency_loading_imageView)
    View loadingImage;
    /**
     * Taken from the loading image's background in onAfterViews; onStart and onStop both use it,
     * so that method must have run first.
     */
    private AnimationDrawable frameAnimation;
    private DialogFragment fragment;
    /**
     * Created with the activity and kept across stop and start cycles; only the views attached to
     * it change.
     */
    private AcquireLocationPresenter presenter = new AcquireLocationPresenter();
    /**
     * False from onStart onward and true once onDestroy runs; showNoStations checks it so no
     * dialog fragment is shown on a destroyed activity.
     */
    private boolean savedInstanceStateDone;
    private LocationViewDisplayer locationViewDisplayer;
    /**
     * Holds the device-registration subscription so onStop can dispose it.
     */
    private Disposable disposable;

    private NetworkChangeReceiver networkChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NRUtils.setUpOrientation(this);
        // Registered here and unregistered in onDestroy, so the receiver spans the whole activity
        // lifetime, not just the visible period.
        registerNetworkReceiver();
        locationViewDisplayer = new LocationViewDisplayer(this);
        doSDKInitInBackground();
    }

    public void doSDKInitInBackground() {
        // An empty stored radio source name means none was chosen yet, so the device's FM
        // implementation string is saved first; initSDK then always gets the stored value.
        if (AppPreferences.getInstance().getRadioSourceName().isEmpty())
            AppPreferences.getInstance().saveRadioSourceName(AdapterListing.getFMRadioImplementationString(this));
        ((NextRadioApplication) getApplicationContext()).initSDK(AppPreferences.getInstance().getRadioSourceName());
        // The registration result and any error are only logged; nothing in this screen waits on
        // them.
        disposable = NextRadioAndroid.getInstance().registerDevice().subscribe(aBoolean -> {
                    Log.d("Register", "accept: " + aBoolean);
                },
                throwable -> throwable.printStackTrace());
    }

    /**
     * Shows the location dialog if the location permission is granted, otherwise requests it.
     */
    private void requestPermission() {
        final PermissionUtil permissionUtil = PermissionUtil.getInstance();
        // The presenter decides what happens in each case; a later grant comes back through
        // onLocationPermissionRequested.
        if (permissionUtil.isLocationPermissionGranted(this)) {
            presenter.showLocationDialog();
        } else {
            presenter.requestPermission();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bus registration and presenter attachment are undone in onStop, so network events and
        // presenter callbacks reach the activity only while it is started.
        NextRadioApplication.registerWithBus(this);
        startFliappleGrid();
        startFrameAmination();
        presenter.attachLocalStationView(locationViewDisplayer);
        presenter.attachOnBoardingView(this);
        PermissionUtil.getInstance().setPermissionListener(this);
        // Runs on every start, so returning from the background repeats the permission check or
        // shows the location dialog again.
        requestPermission();
        savedInstanceStateDone = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopFliappableGrid();
        stopFrameAmination();
        presenter.detachViews();
        PermissionUtil.getInstance().dismissPermissionDialog();
        // Clears the shared dialog flag so a later showNoStations is not blocked by a dialog that
        // belonged to this stopped screen.
        SettingsAlertDialog.isAnyDialogDisplaying = false;
        NextRadioApplication.unregisterWithBus(this);
        // Ends the registration subscription if it is still pending; it is created only in
        // onCreate.
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        savedInstanceStateDone = true;
        // Resets static permission flags and the station-update flag, since these outlive the
        // activity.
        PermissionUtil.getInstance().doNotRefreshIfPermissionDenied = false;
        PermissionUtil.isSharePermissionRequested = false;
        StationProvider.Companion.setStationUpdateStarted(false);
        unregisterReceiver(networkChangeReceiver);
        // Asks the SDK for hot stations as this screen goes away.
        NextRadioAndroid.getInstance().makeRequestForHotStations();
    }

    public void registerNetworkReceiver() {
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void showNoStations() {
        // Does nothing if the activity is destroyed, already torn down, or another settings dialog
        // is showing. Otherwise, a US-only country code goes straight to finishing station
        // selection. In any other country, an incompatible device gets the not-supported page and
        // every other device gets a no-stations dialog.
        if (!isDestroyed() && !savedInstanceStateDone && !SettingsAlertDialog.isAnyDialogDisplaying) {
            if (CountryManager.INSTANCE.isCountryCodeOnlyUs()) {
                ActivityHelper.finishUpStationSelection(this,false,false);
            } else {
                if (isNotACompatibleDevice()) {
                    showRadioNotSupportedActivity();
                } else {
                    fragment = new NoStationsFoundDialogFragment();
                    // Not cancelable, so the user must leave through the dialog's own actions.
                    fragment.setCancelable(false);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    fragment.show(ft, "No station found dialog fragment");
                }
            }
        }
    }

    @Override
    public void showBasicTuner() {
        // Same compatibility gate as showFavorites: an incompatible device is sent to the
        // not-supported page instead.
        if (isNotACompatibleDevice()) {
            showRadioNotSupportedActivity();
            return;
        }
        basicTunerIntent();
    }

    @Override
    public void showFavorites() {
        if (isNotACompatibleDevice()) {
            showRadioNotSupportedActivity();
            return;
        }
        addToFavoriteIntent(false);
    }

    /**
     * Runs on the main thread whichever thread calls it; commitAllowingStateLoss lets the removal
     * go through even after state has been saved.
     */
    @UiThread
    public void removeBasicTunerDialog() {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void hideAllowTextView() {
    }

    @Override
    public void showAllowTextView() {
    }

    public void startFliappleGrid() {
        flippableGrid.startFlipping();
    }

    public void stopFliappableGrid() {
        flippableGrid.stopFlipping();
    }

    public void startFrameAmination() {
        frameAnimation.start();
    }

    public void stopFrameAmination() {
        frameAnimation.stop();
    }

    public void addToFavoriteIntent(boolean isBasicTuner) {
        // Marks the first-time user state before navigating, whichever branch is taken.
        AppPreferences.getInstance().saveFirstTimeUserState(true);
        // When a referrer exists and was already shown, the favorites step is skipped. Otherwise
        // the favorites screen opens in first-run mode and this activity finishes, so back does
        // not return here.
        if (Referrer.isAvailable(this) && Referrer.hasBeenDisplayed(this)) {
            ActivityHelper.finishUpStationSelection(this,false,false);
        } else {
            Intent intent = new Intent(this, AddFavoritesActivity_.class);
            intent.putExtra("isFirstRun", true);
            intent.putExtra(ActivityHelper.SHOW_BASIC_TUNER, isBasicTuner);
            startActivity(intent);
            finish();
        }
    }

    public void basicTunerIntent() {
        ActivityHelper.navigateToBasicTuner(this);
    }

    private boolean isNotACompatibleDevice() {
        // True only when the app is not allowed for the current country and the device is not
        // recorded as compatible; either condition alone makes it false.
        return !CountryManager.INSTANCE.isAppAllowedForThisCountry() && !AppPreferences.getInstance().isDeviceCompatible();
    }

    public void showRadioNotSupportedActivity() {
        ActivityHelper.navigateToRadioNotSupportPage(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.acquire_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is reported as handled with no further action; other items go to the
        // default handling.
        return item.getItemId() == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkState(NetworkStateEvent event) {
        // Delivered on the main thread and passed straight to the presenter.
        presenter.onNetworkState(event);
    }

    @AfterViews
    public void onAfterViews() {
        // The loading view's background must be an AnimationDrawable or this cast throws.
        frameAnimation = (AnimationDrawable) loadingImage.getBackground();
        startFrameAmination();
    }


    @Override
    public void onNoStationFound() {
        basicTunerIntent();
    }

    @Override
    public void onLocationSelected(Location mCurrLoc) {
        // The chosen location is set on the SDK wrapper before the presenter updates stations from
        // it.
        NextRadioSDKWrapperProvider.getInstance().setLocation(mCurrLoc);
        presenter.updateStationFromZipCodeDialog(mCurrLoc);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // A NoSuchMethodError from the shared permission helper is printed and swallowed so
            // the callback does not crash the activity; the result otherwise reaches
            // onLocationPermissionRequested.
            PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this, true);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationPermissionRequested(boolean isAccepted) {
        // The presenter picks the next step from the grant result.
        presenter.onPermissionCalledBack(isAccepted);
    }

    @Override
    public void onStoragePermissionRequested(boolean isAccepted) {
        // No implementation
    }

    @Override
    public void onAudioPermissionRequested(boolean isAccepted) {
        // No implementation
    }

    @Override
    public void showBasicTunerFromDialog() {
        basicTunerIntent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling to make sure the activity is closed.
        finish();
    }
}
