/*
 * Runs the onboarding slide pager and its listen-now and personalize buttons, and records slide
 * completion at a page position that depends on device compatibility. Location and network
 * handling are delegated to WhatIsNextRadioPresenter. In onStart the presenter gets a
 * LocationViewDisplayer and this activity as its views, and in onStop they are detached. While the
 * activity is visible, a connectivity receiver and an event-bus subscription pass network changes
 * to the presenter. Permission results from PermissionUtil also go to the presenter. The
 * WhatIsNextRadioView methods implemented here send the user to station selection, the
 * unsupported-radio page or a no-stations dialog. SDK setup and device registration run in
 * onCreate only when the SDK is not already fully registered.
 */
package com.altelor.nextradio.onboarding;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.altelor.core.objects.Location;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.WhatIsNextRadioPagerAdapter;
import com.altelor.nextradio.fragments.LocationDialogFragment;
import com.altelor.nextradio.fragments.NoStationsFoundDialogFragment;
import com.altelor.nextradio.fragments.SettingsAlertDialog;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.ottos.NetworkStateEvent;
import com.altelor.nextradio.presenters.WhatIsNextRadioPresenter;
import com.altelor.nextradio.receivers.NetworkChangeReceiver;
import com.altelor.nextradio.util.ActivityHelper;
import com.altelor.nextradio.views.WhatIsNextRadioView;
import com.altelor.radioadapters.AdapterListing;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.NRUtils;
import com.altelor.utils.PermissionUtil;
import com.altelor.utils.deviceinfo.CountryManager;

import io.reactivex.disposables.Disposable;

import me.relex.circleindicator.CircleIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_what_is_next_radio)
public class WhatIsNextRadioActivity extends AppCompatActivity implements PermissionUtil.OnPermissionRequestListener,
        WhatIsNextRadioDetailFragment.WhatNextRadioDetailListener, LocationDialogFragment.OnNoStationAvailListener,
        LocationDialogFragment.OnLocationNoticedListener,
        WhatIsNextRadioView{

    @ViewById(R.id.what_is_next_radio_viewpager)
    ViewPager viewPager;

    @ViewById(R.id.listen_now_button)
    Button listenNowButton;

    @ViewById(R.id.personalizeButton)
    Button personalizeButton;

    @ViewById(R.id.whatIsNextRadioIndicator)
    CircleIndicator circleIndicator;

    /**
     * Created once in onCreate; its views are attached in every onStart and detached and cleared
     * in every onStop.
     */
    private WhatIsNextRadioPresenter presenter;
    /**
     * Answers the location-permission check in onCreate and acts as the presenter's local-station
     * view.
     */
    private LocationViewDisplayer locationViewDisplayer;

    private WhatIsNextRadioPagerAdapter adapter;

    /**
     * Registration subscription from doSDKInitInBackground; it stays null when the SDK was already
     * fully registered, which the null check in onDestroy allows for.
     */
    private Disposable disposable;

    /**
     * Non-null only while registered; unRegisterReceiver sets it back to null, so a later
     * unregister call is skipped.
     */
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Overwritten in afterView before it is passed to the pager adapter.
     */
    boolean useColorTheme = true;
    boolean showTop40 = true;
    /**
     * Read once in onCreate, then given unchanged to the presenter's setLocationPermissionDeny and
     * to the pager adapter.
     */
    boolean hasLocationPremission = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NRUtils.setUpOrientation(this);
        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingSlidesViewed);
        locationViewDisplayer = new LocationViewDisplayer(this);
        presenter = new WhatIsNextRadioPresenter();

        //SDK init
        if(!NextRadioAndroid.getInstance().isFullyRegistered()) {
            doSDKInitInBackground();
        }

        hasLocationPremission = locationViewDisplayer.hasLocationPermission();
        presenter.setLocationPermissionDeny(hasLocationPremission);
    }

    @AfterViews
    public void afterView() {
        updateListenString();
        final WhatIsNextRadioActivity context = this;
        PermissionUtil.getInstance().setPermissionListener(this);
        // True exactly for devices that are not compatible; the same flag goes to the adapter and
        // picks the completion page index in viewPagerListener.
        boolean showOnThirdOne = false;
        if (!AppPreferences.getInstance().isDeviceCompatible()) {
            showOnThirdOne = true;
        }
        // Any non-zero slide color turns the colored slide theme on.
        useColorTheme = NextRadioApplication.slideColors != 0;
        adapter  = new WhatIsNextRadioPagerAdapter(context, getSupportFragmentManager(), showOnThirdOne, useColorTheme, hasLocationPremission);
        viewPager.setAdapter(adapter);
        circleIndicator.setViewPager(viewPager);

        viewPagerListener(showOnThirdOne);

        Bundle bundle = getIntent().getExtras();
        // Extras may be absent, so the splash-screen flag is read only when a bundle exists. When
        // the user arrives from the splash screen, the personalize button is hidden and only
        // listen-now remains.
        if (bundle != null) {
            boolean isFromSplash = bundle.getBoolean(ActivityHelper.IS_FROM_SPLASH_SCREEN);
            if (isFromSplash) {
                personalizeButton.setVisibility(View.GONE);
            }
        }
    }

    private void viewPagerListener(boolean showAllowOnThirdOne) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Completion is recorded when page 3 is selected with the flag set, and page 2
                // otherwise. For example, on a compatible device, selecting index 2 logs
                // onboardingSlidesComplete, and it logs again each time that page is selected.
                if (showAllowOnThirdOne) {
                    if (i == 3) {
                        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingSlidesComplete);
                    }
                } else {
                    if (i == 2) {
                        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingSlidesComplete);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }


    private void updateListenString() {
        if(NextRadioApplication.listenButtonText.equals("LISTEN NOW")){
            listenNowButton.setText(getResources().getString(R.string.onboarding_listen_now));
        } else {
            listenNowButton.setText(NextRadioApplication.listenButtonText);
        }
        if(NextRadioApplication.findStationsText.equals("FIND MY STATIONS")){
            personalizeButton.setText(getResources().getString(R.string.onboarding_personalize));
        } else {
            personalizeButton.setText(NextRadioApplication.findStationsText);
        }
    }

    public void registerNetworkReceiver() {
        // Unregistering first means repeated calls, from onStart and again from onClicked, never
        // leave two receivers registered.
        unRegisterReceiver();
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unRegisterReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is only printed, and the field then keeps its old value.
        try {
            if (networkChangeReceiver != null) {
                unregisterReceiver(networkChangeReceiver);
                networkChangeReceiver = null;
            }
        } catch(IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Click(R.id.listen_now_button)
    public void onListenNowClicked() {
        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingSlidesListenNow);
        // The second flag tells station selection whether favorite stations already exist; the
        // slides are then finished so back does not return to them.
        ActivityHelper.finishUpStationSelection(this, false, NextRadioAndroid.getInstance().getStationManager().isFavStationsAvailable());
        finish();
    }

    @Click(R.id.personalizeButton)
    public void onWhatIsNextRadioClicked() {
        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingSlidesDiscover);
        Intent intent = new Intent(this, PersonalizeNextRadioActivity_.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver, presenter views and bus subscription set up here are all undone in onStop,
        // so network events reach the presenter only between these two calls.
        registerNetworkReceiver();
        presenter.attachLocalStationView(locationViewDisplayer);
        presenter.attachOnBoardingView(this);
        NextRadioApplication.registerWithBus(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any open permission dialog so none is left over the stopped activity.
        PermissionUtil.getInstance().dismissPermissionDialog();
        unRegisterReceiver();
        presenter.detachViews();
        // The presenter is cleared after its views are detached; onStart reattaches the views on
        // the same presenter instance.
        presenter.clear();
        NextRadioApplication.unregisterWithBus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void doSDKInitInBackground() {
        if(AppPreferences.getInstance().getRadioSourceName().isEmpty()) {
            AppPreferences.getInstance().saveRadioSourceName(AdapterListing.getFMRadioImplementationString(this));
        }
        ((NextRadioApplication) getApplicationContext()).initSDK(AppPreferences.getInstance().getRadioSourceName());
        // As on the welcome screen, the registration result is only logged and an error only
        // prints its stack trace.
        disposable = NextRadioAndroid.getInstance().registerDevice()
                .subscribe(aBoolean -> Log.d("Register", "accept: " + aBoolean), throwable -> throwable.printStackTrace());

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkState(NetworkStateEvent event) {
        // ThreadMode.MAIN delivers the event on the main thread, so the presenter can update views
        // directly.
        presenter.onNetworkState(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // A NoSuchMethodError raised inside PermissionUtil is printed instead of ending the
            // activity.
            PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this, true);
        } catch (NoSuchMethodError e) {
			e.printStackTrace();
        }
    }


    @Override
    public void showRadioNotSupportedActivity() {
        ActivityHelper.navigateToRadioNotSupportPage(this);
    }

    @Override
    public void showTop40LiveGuide() {

        // Does nothing once the activity is destroyed or while another settings dialog is on
        // screen, so a dialog fragment is never shown over a dead activity or stacked on an open
        // dialog.
        if(isDestroyed() || SettingsAlertDialog.isAnyDialogDisplaying) return;

        // A US-only country code goes straight to station selection. Otherwise, a device that
        // fails both the country and compatibility checks goes to the unsupported-radio page. Any
        // other device gets a no-stations dialog that cannot be cancelled.
        if (CountryManager.INSTANCE.isCountryCodeOnlyUs() ){
            ActivityHelper.finishUpStationSelection(this, false, false);
        } else if (isNotACompatibleDevice()){
            showRadioNotSupportedActivity();
        } else {
            NoStationsFoundDialogFragment noStationsFoundDialogFragment = new NoStationsFoundDialogFragment();
            noStationsFoundDialogFragment.setCancelable(false);
            FragmentTransaction ft = WhatIsNextRadioActivity.this.getSupportFragmentManager().beginTransaction();
            noStationsFoundDialogFragment.show(ft, "No station found dialog fragment");
        }

    }

    @Override
    public void showLocalStationLiveGuide() {
        // Only the button color changes here; no navigation happens.
        listenNowButton.setBackgroundColor(getResources().getColor(R.color.blue_5));
    }

    @Override
    public void hideAllowTextView() {
        // Acts on the fragment of whichever page is currently shown, by calling its
        // showLocationPrefTextView.
        adapter.getFragment(viewPager.getCurrentItem()).showLocationPrefTextView();
    }

    @Override
    public void showAllowTextView() {

    }

    @Override
    public void finishUpStationSelection() {

    }

    @Override
    public void onLocationPermissionRequested(boolean isAccepted) {
        // Passes the location permission answer from PermissionUtil on to the presenter.
        presenter.onPermissionCalledBack(isAccepted);
    }

    @Override
    public void onStoragePermissionRequested(boolean isAccepted) {

    }

    @Override
    public void onAudioPermissionRequested(boolean isAccepted) {

    }

    @Override
    public void onClicked() {
        // After the allow button is tapped, the presenter handles it, the current page's text is
        // updated, and the network receiver is registered afresh.
        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingSlidesAllowButton);
        presenter.onAllowClicked();
        hideAllowTextView();
        registerNetworkReceiver();
    }

    @Override
    public void onScreenTapped() {
        int currentPosition =  viewPager.getCurrentItem();
        // A tap moves forward one page but stops on the last page. For example, with 4 pages, a
        // tap on index 3 does nothing.
        if (currentPosition != adapter.getCount() - 1) {
            viewPager.setCurrentItem(currentPosition + 1);
        }
    }

    @Override
    public void onNoStationFound() {
        // Only sets the flag; nothing in this activity reads showTop40.
        showTop40 = true;
    }

    @Override
    public void onLocationSelected(Location mCurrLoc) {
        // The chosen location is stored in the shared SDK wrapper, and then the presenter updates
        // stations for that same location.
        NextRadioSDKWrapperProvider.getInstance().setLocation(mCurrLoc);
        presenter.updateStationFromZipCodeDialog(mCurrLoc);
    }


    private boolean isNotACompatibleDevice(){
        // True only when the app is not allowed in the current country and the device is also not
        // compatible; a compatible device in a disallowed country returns false.
        return !CountryManager.INSTANCE.isAppAllowedForThisCountry()&& !AppPreferences.getInstance().isDeviceCompatible();
    }

}
