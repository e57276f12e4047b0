/*
 * Provides the shared base for screens that own a navigation drawer, a toolbar with search and
 * filter actions, and an ad banner. Lifecycle methods register and release receivers, the newsfeed
 * subscription and bus registration. Subclasses supply the views through the abstract getters, and
 * drawer menu picks come back to them through navigate once the drawer starts closing.
 * mCurrFragmentID holds the shown screen's id, and enableFilter and its helpers read it to decide
 * whether the filter and search actions are visible. setUpActionBar must run before
 * setUpDrawerToggle, and mDrawerToggle must exist by onPostCreate, which calls syncState on it
 * without a null check.
 */
package com.altelor.nextradio.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.SearchManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.altelor.core.objects.DeviceRegistrationInfo;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioAnalyticsHelper;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.data.Newsfeed;
import com.altelor.nextradio.fmrecord.RecordFmAudio;
import com.altelor.nextradio.fragments.EmergencyRegFragment_;
import com.altelor.nextradio.fragments.FiltersFragment;
import com.altelor.nextradio.fragments.LocationPromptDialogFragment;
import com.altelor.nextradio.fragments.NowPlayingFragment_;
import com.altelor.nextradio.fragments.TextOnlyDetailFragment_;
import com.altelor.nextradio.listeners.RegistrationManager;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.ottos.NRFilterCountUpdateEvent;
import com.altelor.nextradio.ottos.NRNavigationEvent;
import com.altelor.nextradio.ottos.NRStreamAction;
import com.altelor.nextradio.receivers.BTReceiver;
import com.altelor.nextradio.receivers.HeadsetStateReceiver;
import com.altelor.nextradio.returnuser.ReturnUserIntroActivity_;
import com.altelor.nextradio.views.IDisplaySettings;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.actions.ShareEventAction;
import com.altelor.sdk.androidSDK.interfaces.IStorageRequestPermission;
import com.altelor.sdk.androidSDK.utils.AppRater;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.CountryManager;
import com.altelor.utils.DeepLinkHelper;
import com.altelor.utils.NetworkUtils;
import com.altelor.utils.NextRadioAds;
import com.altelor.utils.PermissionUtil;
import com.altelor.utils.viewutils.ViewPressEffectHelper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This is a Base activity class that extends {@link BaseActivity} and implements
 * {@link android.support.design.widget.NavigationView.OnNavigationItemSelectedListener},
 * {@link RegistrationManager} and {@link ActivityCompat.OnRequestPermissionsResultCallback}
 * This Base class handles navigation menu, search view, permission requests and shared functions
 * among all Activities.
 */
public abstract class NavigationBaseActivity extends BaseActivity
        implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        IStorageRequestPermission,
        PermissionUtil.OnPermissionRequestListener,
        NavigationView.OnNavigationItemSelectedListener,
        RegistrationManager,
        FiltersFragment.OnFilterCountUpdateListener,
        IDisplaySettings,
        DeepLinkHelper.DeepLinkPageListener,
        LocationPromptDialogFragment.onLocationDeniedListener {

    /**
     * Delay in milliseconds between closing the drawer and running navigate in
     * onNavigationItemSelected, here 250 ms.
     */
    protected static final long DRAWER_CLOSE_DELAY_MS = 250;
    private static final String TAG = "BaseActivity";
    public static boolean openSettings = false;
    /**
     * Badge inside the filter action view. It is assigned in updateFilterMenu, so it stays null
     * until the options menu has been prepared; onFilterCountUpdate retries once when it is still
     * null.
     */
    public TextView filterCountTextView;
    protected Toolbar toolbar;
    /**
     * Created lazily by getFocusHandler and used for the delayed return-user tutorial launch.
     * onDestroy removes all of its pending callbacks so that launch cannot fire after destruction.
     */
    protected Handler focusHandler;
    protected NextRadioEventInfo mCurrentEventInfo;
    /**
     * Activity-wide composite disposable which is cleared in {@link #onDestroy()}.
     */
    protected CompositeDisposable compositeDisposable;
    /**
     * The drawer toggle
     */
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * The nav view
     */
    protected NavigationView nav_view;
    /**
     * the current fragment id
     */
    public int mCurrFragmentID = 0;
    /**
     * the nav previous section
     */
    public MenuItem mMenuPreviousItem;
    /**
     * On tablets, the toolbar navigation click and onBackPressed return to this fragment id while
     * the now-playing or emergency registration fragment fills the container.
     */
    protected int mPreviousFragmentID = 0;
    /**
     * The Drawer layout.
     */
    protected DrawerLayout drawer_layout;
    /**
     * Handler used to run navigation after the drawer closes.
     */
    protected final Handler mDrawerActionHandler = new Handler();
    /**
     * The M current station.
     */
    protected StationInfo currentStation;
    /**
     * Created lazily by getHandler; it only carries mAdsKillerRunnable.
     */
    private Handler adsHandler;
    /**
     * Posted 300000 ms (five minutes) after each banner is built, so a banner is torn down after
     * that time. destroyAdBanner and enableAdBanner both remove it before rescheduling, so only
     * one timer is ever pending.
     */
    protected Runnable mAdsKillerRunnable = this::destroyAdBanner;
    /**
     * The M publisher adview.
     */
    private PublisherAdView mPublisherAdview;

    /**
     * When true, enableAdBanner hides the holder and destroys any existing banner instead of
     * building one. It is changed only through setHideAds.
     */
    private boolean hideAds = false;
    /**
     * Captured in onPrepareOptionsMenu for updatePhoneSearchMenu; it stays null until the first
     * prepare.
     */
    private Menu searchMenu;
    /**
     * Stays -1 until setDeviceAddRegistrationInfo maps the ad group to 1, 2 or 3. While it is -1,
     * enableAdBanner builds no banner.
     */
    private int mDoubleClick = -1;

    /**
     * While true, enableAdBanner builds no banner.
     */
    protected boolean mNoDataMode = false;

    /**
     * Registered in every onCreate and unregistered without a null check in destroyConnections.
     */
    private HeadsetStateReceiver receiver;
    /**
     * Only created on the Android M branch of registerBtReceiver, which is why destroyConnections
     * checks it for null.
     */
    private BTReceiver btReceiver;

    private MenuItem filterMenuItem;
    private MenuItem searchMenuItem;
    /**
     * Read by enablePhoneFilter: while it is true the filter action stays hidden, even on fragment
     * id 1.
     */
    public boolean isSearchOpened = false;
    /**
     * Built in setupSearchView. It stays null if the options menu was never created or if "other"
     * was chosen as the country, because the search view is then never set up.
     */
    private Observable<String> searchViewObservable;
    /**
     * Filled by setDeviceAddRegistrationInfo. Its adGroup chooses mDoubleClick and is appended to
     * the ad unit id in enableAdBanner.
     */
    private DeviceRegistrationInfo mDeviceRegistrationInfo;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onCreate(savedInstanceState);

        // Must exist before subscribeToNewsfeedUpdates, which adds its subscription to it;
        // onDestroy clears it.
        compositeDisposable = new CompositeDisposable();

        subscribeToNewsfeedUpdates();

        // Runs the app-rating launch count and rating prompt, then seeds the stored
        // storage-permission counter. No runtime permission is requested here.
        checkPermissions();

        registerBtReceiver();

        NextRadioAndroid.getInstance().checkReportingData();

        // Registers this activity with the share action, which takes the IStorageRequestPermission
        // callbacks implemented further down.
        ShareEventAction.setCallBack(this);

        registerHeadPhoneStateReceiver();

        // Paired with deActivateApp in onDestroy.
        NextRadioAnalyticsHelper.activateApp();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Starts a newsfeed reload on every start. The unread-badge update itself happens in the
        // subscription made in onCreate, not here.
        loadNewsfeedUnreadCount();

        // Bus events reach this activity only between onStart and onStop, where it is unregistered
        // again.
        NextRadioApplication.registerWithBus(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The banner is destroyed on every stop, so it comes back only when enableAdBanner or
        // updateBanner runs again.
        destroyAdBanner();

        NextRadioApplication.unregisterWithBus(this);
    }

    @Override
    public void onDestroy() {
        // Disposes the newsfeed subscription so it no longer touches the drawer menu of a
        // destroyed activity.
        compositeDisposable.clear();
        if (focusHandler != null) focusHandler.removeCallbacksAndMessages(null);
        destroyAdBanner();

        destroyConnections();

        NextRadioAnalyticsHelper.deActivateApp();

        super.onDestroy();
    }

    /**
     * Stops the location interval and session updates, clears the default preferences and
     * unregisters both receivers. If the radio or the stream is still on, the notification is kept
     * and ACTIVITY_DESTROYED is stored as true; otherwise the notification is cleared.
     */
    private void destroyConnections() {

        NextRadioSDKWrapperProvider.getInstance().setLocationUpdateInterval(false);
        NextRadioSDKWrapperProvider.getInstance().stopSessionUpdates();
        AppPreferences.getInstance().clearDefaultPreferences();

        unregisterReceiver(receiver);
        if (btReceiver != null) {
            unregisterReceiver(btReceiver);
        }
        // The notification is cleared only when neither the radio nor the stream is on.
        if (!(NextRadioSDKWrapperProvider.mRadioIsOn || NextRadioSDKWrapperProvider.mStreamIsOn)) {
            NextRadioApplication.getInstance().clearNotification(this);
        } else {

            AppPreferences.getInstance().saveValueAndKey(AppPreferences.ACTIVITY_DESTROYED, true);
        }

    }

    /**
     * The menu key toggles the start drawer on phones. On tablets it is still reported as handled
     * but does nothing; every other key goes to super.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!NextRadioApplication.isTablet) {
                if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
                    drawer_layout.closeDrawer(GravityCompat.START);
                } else {
                    drawer_layout.openDrawer(GravityCompat.START);
                }
            }
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Change action bar to back.
     */
    public void changeActionBarToBack() {
        // Shows the Up arrow. On a tablet with the now-playing fragment in the container, it also
        // hides the search action and the ad container; changeActionBarToHome restores both.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (NextRadioApplication.isTablet) {
            final Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof NowPlayingFragment_) {
                disableSearchMenu(false);
                disableAdViewContainer(View.GONE);
            }
        }

    }

    /**
     * Change action bar to home.
     */
    public void changeActionBarToHome() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // Phones get the drawer indicator back, and syncState redraws it to match the drawer's
        // current open or closed state.
        if (!NextRadioApplication.isTablet) {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.syncState();
        } else {

            final Fragment fragment = getFragmentManager().findFragmentById(R.id.container);

            if (fragment instanceof NowPlayingFragment_) {
                disableSearchMenu(true);
                disableAdViewContainer(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle's indicator follows the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Schedules the return-user tutorial when its two preference flags allow it; see
        // displayReturnUserTutorial.
        displayReturnUserTutorial();

        // Reset on each resume.
        NextRadioApplication.getInstance().headSetDisconnectedFirstTimeChecked = false;

        RecordFmAudio.getInstance().checkBtConnection();

        NextRadioAndroid.getInstance().refreshHotStationsList();

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Caches the filter and search items for the visibility helpers. The search view is only
        // wired when "other" is not the chosen country, and enableFilter then applies the starting
        // visibility for the current fragment id.
        getMenuInflater().inflate(R.menu.activity_home, menu);

        filterMenuItem = menu.findItem(R.id.action_filter);
        searchMenuItem = menu.findItem(R.id.action_search);

        if (NextRadioAndroid.getInstance().selectedOtherAsCountry()) {
            searchMenuItem.setVisible(false);
        } else {
            setupSearchView();
        }

        enableFilter();

        return true;

    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Runs on each invalidateOptionsMenu, for example when a drawer opens. It re-finds the
        // filter badge and re-attaches the filter click handler each time.
        searchMenu = menu;
        if (!NextRadioApplication.isTablet) {
            updatePhoneSearchMenu();
        }

        updateFilterMenu(menu);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The search item is consumed with no extra work, the filter item toggles the end drawer,
        // and both return true; every other item goes to super.
        boolean isClicked;
        switch (item.getItemId()) {
            case R.id.action_search:
                break;

            case R.id.action_filter:
                toggleRightSideNavigationBar();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        isClicked = true;
        return isClicked;
    }

    /**
     * Setup search view.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setupSearchView() {
        // Fills the search view to the toolbar width and attaches the searchable configuration of
        // this component. On tablets, open and close follow focus and the close listener. On
        // phones they follow attach and detach, which happen when the action view is expanded and
        // collapsed.
        final SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);

        final SearchView searchView =
                (SearchView) searchMenuItem.getActionView();


        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Only documents that the service is expected to be present; the code after it does not
        // check for null.
        assert searchManager != null;
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_action_hint));

        if (NextRadioApplication.isTablet) {
            setupTabletSearchView(searchView);
        } else {
            searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(final View v) {
                    onSearchOpened();
                }

                @Override
                public void onViewDetachedFromWindow(final View v) {
                    onSearchClosed();
                }
            });


        }

        createSearchViewObservable(searchView);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setupTabletSearchView(final SearchView searchView) {
        // Gaining focus opens the search and dims the nav view. Losing focus only restores the nav
        // view's alpha; onSearchClosed runs from the close listener instead.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                onSearchOpened();
                setNavigationViewOpaque();
            } else {
                setNavigationViewOpaqueNormal();
            }
        });

        searchView.setOnCloseListener(() -> {
            onSearchClosed();
            setNavigationViewOpaqueNormal();
            // Returning false leaves the SearchView to perform its default collapse.
            return false;
        });

    }

    /**
     * Remove search view focus.
     */
    public void removeSearchViewFocus() {
        // Clears focus from the search view, then hides the soft keyboard from whichever view
        // currently holds focus.
        if (searchMenuItem != null) {
            final SearchView searchView =
                    (SearchView) searchMenuItem.getActionView();
            if (searchView.isFocusable()) {
                searchView.clearFocus();
            }
        }
        final View view = getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            assert imm != null;
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setNavigationViewOpaque() {
        // Sets the foreground to alpha 150 of 255 to dim the nav view while tablet search is
        // active. Unlike setNavigationViewOpaqueNormal there is no null check here, so the nav
        // view must have a foreground drawable.
        nav_view.getForeground().setAlpha(150);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setNavigationViewOpaqueNormal() {
        final Drawable navForeground = nav_view.getForeground();
        if (navForeground != null) {
            // Alpha 0 makes the foreground fully transparent.
            navForeground.setAlpha(0);
        }

    }

    private void updateFilterMenu(final Menu menu) {
        // The filter action view is a FrameLayout that contains count_textView. Clicks on a custom
        // action view do not reach onOptionsItemSelected, so the same end-drawer toggle is wired
        // directly on the view here.
        final MenuItem item = menu.findItem(R.id.action_filter);
        final FrameLayout rootView = (FrameLayout) item.getActionView();

        ViewPressEffectHelper.attach(rootView);

        filterCountTextView = (TextView) rootView.findViewById(R.id.count_textView);
        rootView.setOnClickListener(v -> toggleRightSideNavigationBar());
    }

    public void updatePhoneSearchMenu() {
        // Search is hidden while the end drawer is open and shown otherwise, except on fragment id
        // 3, where it is left as it is. The "other" country check runs last, so it always wins and
        // hides the search.
        final boolean drawerOpen = drawer_layout.isDrawerOpen(GravityCompat.END);
        if (searchMenu != null && mCurrFragmentID != 3) {
            searchMenu.findItem(R.id.action_search).setVisible(!drawerOpen);
        }

        if (searchMenu != null && NextRadioAndroid.getInstance().selectedOtherAsCountry()) {
            searchMenu.findItem(R.id.action_search).setVisible(false);
        }
    }

    /**
     * Creates {@link #searchViewObservable} which emits items
     * when typing in the given SearchView
     */
    private void createSearchViewObservable(final SearchView searchView) {
        // share lets every subscriber from getSearchViewObservable use one listener on the view,
        // and map turns each CharSequence into a String.
        searchViewObservable = RxSearchView.queryTextChanges(searchView)
                .map(charSequence -> charSequence.toString())
                .share();
    }

    /**
     * Provides item updates from SearchView
     *
     */
    public Observable<String> getSearchViewObservable() {
        // Returns null until setupSearchView has run, and keeps returning null when search is
        // disabled for the "other" country.
        return searchViewObservable;
    }

    @SuppressWarnings("CheckResult")
    private void subscribeToNewsfeedUpdates() {
        // Each emitted feed is wrapped in Newsfeed to test for unread items. observeOn comes
        // before map, so both the mapping and the icon change run on the main thread; errors are
        // only printed, and the disposable is kept for onDestroy.
        compositeDisposable.add(NextRadioAndroid.getInstance()
                .getNewsfeedObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .map(newsFeed -> new Newsfeed(newsFeed).hasUnreadItems())
                .subscribe(this::setHasUnreadItems,
                        Throwable::printStackTrace));
    }

    private void loadNewsfeedUnreadCount() {
        // Starts a newsfeed load on an io thread and ignores its result; this method itself
        // changes no UI.
        NextRadioAndroid.getInstance()
                .loadNewsfeed()
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Sets newsfeed unread item indicator in action drawer
     *
     * @param hasUnreadItems hasUnreadItems
     */
    final void setHasUnreadItems(final Boolean hasUnreadItems) {
        // Picks one of four icons: the badge icon when there are unread items and the plain one
        // otherwise. The white variant is used on a tablet when the item is not checked, and blue
        // in every other case, so phones always get blue. A menu without the news feed item leaves
        // everything unchanged.
        final MenuItem menuItem =
                getNavMenu()
                        .getMenu()
                        .findItem(R.id.nav_news_feed);

        if (menuItem == null) {
            return;
        }

        if (hasUnreadItems) {
            if (NextRadioApplication.isTablet && !menuItem.isChecked()) {
                menuItem.setIcon(R.drawable.ic_newsfeed_badge_white);
            } else {
                menuItem.setIcon(R.drawable.ic_newsfeed_badge_blue);
            }
        } else {
            if (NextRadioApplication.isTablet && !menuItem.isChecked()) {
                menuItem.setIcon(R.drawable.ic_newsfeed_white);
            } else {
                menuItem.setIcon(R.drawable.ic_newsfeed_blue);
            }
        }
    }

    /**
     * Toolbar
     */
    protected void setUpActionBar() {
        // Must run before setUpDrawerToggle, which builds the toggle from toolbar and
        // drawer_layout.
        toolbar = getToolBar();
        drawer_layout = getDrawerLayout();
        setSupportActionBar(toolbar);
        defaultToolbar();
        if (!NextRadioApplication.isTablet) {
            toolbar.setNavigationIcon(R.drawable.ic_drawer);
        }
    }

    /**
     * Default toolbars
     */
    public void defaultToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        }
    }

    /**
     * Settings toolbar
     *
     * @param title the title
     */
    public void settingsToolbar(final String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Sets action bar title.
     *
     * @param titleId the title id
     */
    public void setActionBarTitle(final String titleId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleId);

            AnalyticHelper.getInstance()
                    .recordAnalyticsProperties("screen",
                            titleId, AnalyticEvents.NAVIGATION_SELECTION);
        }
    }

    /**
     * set header onclick
     */
    public void setUpHeaderClick() {
        // Tapping the drawer header closes the start drawer on phones; on tablets the tap does
        // nothing.
        final RelativeLayout navHeaderLayout =
                (RelativeLayout) nav_view.getHeaderView(0)
                        .findViewById(R.id.navigation_header_layout);
        navHeaderLayout.setOnClickListener(v -> {
            if (!NextRadioApplication.isTablet) {
                if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
                    drawer_layout.closeDrawer(GravityCompat.START);
                }

            }

        });
    }

    /**
     * Sets up drawer  and toggle.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setUpDrawerToggle() {

        // Builds a toggle that refreshes the search and filter state when a drawer closes,
        // invalidates the menu and hides the keyboard when one opens, and pins the slide offset to
        // 0.
        nav_view = getNavMenu();

        mDrawerToggle
                = new ActionBarDrawerToggle(this, drawer_layout, toolbar,
                R.string.stationsactivity_navigation_drawer_open,
                R.string.stationsactivity_navigation_drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(final View view) {
                super.onDrawerClosed(view);
                // Once a drawer has closed, phone search visibility is recomputed and the filter
                // and search rules for the current fragment are applied again.
                if (!NextRadioApplication.isTablet) {
                    updatePhoneSearchMenu();
                }

                enableFilter();
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
                // Invalidating reruns onPrepareOptionsMenu, which hides the phone search action
                // while the end drawer is open.
                invalidateOptionsMenu();

                final InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null && imm.isAcceptingText() && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                // Passing an offset of 0, here and in onDrawerSlide, keeps the indicator from
                // animating toward the arrow as the drawer moves.
                super.onDrawerSlide(drawerView, 0);
            }

            @Override
            public void onDrawerSlide(final View drawerView, final float slideOffset) {
                super.onDrawerSlide(drawerView, 0);
            }
        };

        drawer_layout.addDrawerListener(mDrawerToggle);

        mDrawerToggle.syncState();

        // A null tint list leaves the menu icons in their own colours, such as the blue and white
        // variants set elsewhere in this class.
        nav_view.setItemIconTintList(null);

        nav_view.setNavigationItemSelectedListener(this);

        // On tablets the drawer indicator is off. The toggle's navigation click pops the fragment
        // back stack, turns the indicator back on and resets the toolbar.
        if (NextRadioApplication.isTablet) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerToggle.setToolbarNavigationClickListener((View.OnClickListener) v -> {
                getFragmentManager().popBackStack();
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                defaultToolbar();
            });
        }

        // Inside a text-only detail fragment the navigation icon acts as back. Phones otherwise
        // open the start drawer. Tablets showing now-playing or emergency registration return to
        // mPreviousFragmentID and post a filter update 500 ms later.
        toolbar.setNavigationOnClickListener(v -> {
            final Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof TextOnlyDetailFragment_) {
                onBackPressed();
            } else if (!NextRadioApplication.isTablet) {
                // Open the drawer when the home icon is clicked
                drawer_layout.openDrawer(GravityCompat.START);
            } else {
                if (fragment instanceof NowPlayingFragment_ || fragment instanceof EmergencyRegFragment_) {
                    displayFragment(mPreviousFragmentID);

                    new Handler().postDelayed(() -> updateFilter(), 500);
                }
            }
        });

    }

    /**
     * Toggle right side navigation bar.
     */
    public void toggleRightSideNavigationBar() {
        // Opens or closes the end-side drawer, depending on whether it is open now.
        if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
            drawer_layout.closeDrawer(GravityCompat.END);
        } else {
            drawer_layout.openDrawer(GravityCompat.END);
        }
    }

    /**
     * show hide filter based on certain criterias.
     */
    public void enableFilter() {
        if (NextRadioApplication.isTablet) {
            enableTabletFilter();
        } else {
            enablePhoneFilter();
        }
    }

    /**
     * Enables filter for phone based devices
     */
    private void enablePhoneFilter() {
        // Shows the filter only on fragment id 1 with search closed. Otherwise the filter is
        // hidden, and search is shown only for ids 0, 1 and 2. For example, id 1 with search open
        // gives no filter but a visible search, while id 5 hides both.
        refreshSpeaker();
        if (mCurrFragmentID == 1 && !isSearchOpened) {
            setFilterEnable(true);
        } else {
            setFilterEnable(false);

            if (mCurrFragmentID != 1 && mCurrFragmentID != 0 && mCurrFragmentID != 2) {
                disableSearchMenu(false);
            } else {
                disableSearchMenu(true);
            }
        }
    }

    /**
     * Enables filter for Tablet based devices
     */
    private void enableTabletFilter() {
        // Tablets hide search on every fragment except id 11, where it is shown and expanded at
        // once through performSearchButtonClick. The filter is shown only on id 1.
        refreshSpeaker();
        if (mCurrFragmentID == 1) {
            setFilterEnable(true);
            disableSearchMenu(false);
        } else {
            setFilterEnable(false);
            disableSearchMenu(false);

            if (mCurrFragmentID == 11) {
                disableSearchMenu(true);
                performSearchButtonClick();
            }

        }
    }

    /**
     * Gets current fragment id.
     *
     * @return the current fragment id
     */
    public int getCurrentFragmentID() {
        return mCurrFragmentID;
    }

    /**
     * Sets filter enable.
     *
     * @param value the value
     */
    public void setFilterEnable(final boolean value) {
        // Posts a filter-count update every time, before the visibility is changed, even when
        // filterMenuItem is still null.
        updateFilter();

        if (filterMenuItem != null) {
            filterMenuItem.setVisible(value);
        }
    }

    /**
     * Disable search menu.
     *
     * @param value the value
     */
    public void disableSearchMenu(final boolean value) {
        // value is the visibility to apply, so false hides the item and true shows it. Search
        // stays hidden whenever "other" is the chosen country, and nothing happens before the menu
        // exists.
        if (searchMenuItem != null) {
            if (NextRadioAndroid.getInstance().selectedOtherAsCountry()) {
                searchMenuItem.setVisible(false);
            } else {
                searchMenuItem.setVisible(value);
            }

        }

    }

    final void updateFilter() {
        // The initializer block of the anonymous subclass sets freshUpdate to false on the posted
        // event.
        NextRadioApplication.postToBus(this, new NRFilterCountUpdateEvent() {
            {
                freshUpdate = false;
            }
        });
    }

    /**
     * Sets up nav menu.
     */
    protected void setUpNavMenu() {
        // The US drawer menu is used only when "other" is not chosen, the device country is US,
        // and the language is en or es. For example, es on a US device gets the US menu, while en
        // on a device in another country gets the generic one. The menu is cleared first because
        // inflateMenu adds items to the existing menu.
        nav_view = getNavMenu();

        final String language = Locale.getDefault().getLanguage();
        final String locale = CountryManager.getInstance().getDeviceCountryCode();

        if (!NextRadioAndroid.getInstance().selectedOtherAsCountry()
                && locale.equalsIgnoreCase("US") &&
                (language.equals("en") || language.equals("es"))) {
            nav_view.getMenu().clear();
            nav_view.inflateMenu(R.menu.activity_navigation_drawer_data_us);
        } else {
            nav_view.getMenu().clear();
            nav_view.inflateMenu(R.menu.activity_navigation_drawer_data);
        }

        if (NextRadioApplication.isTablet) {
            // On tablets this restores the saved menu item; findItem returns null if that id is
            // not in the inflated menu.
            mMenuPreviousItem = nav_view.getMenu().findItem(AppPreferences.getInstance().getMenuItem());
        }

    }

    /**
     * Disable naviagion view scroll bars.
     *
     * @param navigationView the navigation view
     */
    protected void disableNavigationViewScrollbars(final NavigationView navigationView) {
        if (navigationView != null) {
            // Child 0 of the NavigationView is cast to NavigationMenuView, the support library's
            // internal list.
            final NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
        // Hides the basic tuner item on incompatible devices. It reads the nav_view field rather
        // than the parameter, so nav_view must already be set.
        if (!AppPreferences.getInstance().isDeviceCompatible()) {
            nav_view.getMenu().findItem(R.id.nav_basic_tuner).setVisible(false);
        }
    }

    /**
     * FaceBook deep link set up.
     */
    protected void getFaceBookDeepLinkData() {
        // Asks the Facebook SDK for a deferred app link. A null result does nothing, and any
        // failure while routing the target URI is printed.
        AppLinkData.fetchDeferredAppLinkData(this,
                appLinkData -> {
                    if (appLinkData != null) {
                        try {
                            thirdPartyDeepLinkSetup(appLinkData.getTargetUri().toString());
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Third party deep link set up.
     *
     * @param deepLinkUri the deep link uri
     */
    protected void thirdPartyDeepLinkSetup(final String deepLinkUri) {
        try {
            if (deepLinkUri != null && !deepLinkUri.isEmpty()) {
                // Keeps the text after the first "://". Text with a slash, such as "a/b", goes to
                // DeepLinkHelper; a single segment such as "a" goes to openDeepLinkPage. Input
                // without the separator throws an index exception, which the catch only prints.
                final String deepLinkString = deepLinkUri.split("://")[1];
                if (deepLinkString.contains("/")) {
                    DeepLinkHelper.openDeepLinkPage(deepLinkString, this);
                } else {
                    openDeepLinkPage(deepLinkString);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem menuItem) {
        // Handle navigation view item clicks here.
        final int menuItemId = menuItem.getItemId();

        // Tablets close the end drawer and collapse search, phones close the start drawer.
        // navigate then runs 250 ms later on the main thread through mDrawerActionHandler, and the
        // pick is always reported as handled.
        if (NextRadioApplication.isTablet) {
            drawer_layout.closeDrawer(GravityCompat.END);
            closeSearchViewTablet();
        } else {
            drawer_layout.closeDrawer(GravityCompat.START);
        }

        mDrawerActionHandler.postDelayed(() -> navigate(menuItemId, menuItem),
                DRAWER_CLOSE_DELAY_MS);
        return true;
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity as the listener, so results come back through the
        // OnPermissionRequestListener methods below.
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this, false);
    }


    @Override
    public void onExternalStoragePermissionRequired() {
        // Marks the request as coming from sharing, so a later grant only clears the flag instead
        // of switching fragments.
        PermissionUtil.isSharePermissionRequested = true;
        PermissionUtil.getInstance().requestStoragePermission(this, getResources().getString(R.string.permission_store_share_msg));
    }

    @Override
    public void onLocationPermissionRequested(final boolean isAccepted) {
        // isAccepted is ignored; the location dialog is always shown with true.
        displayLocationDialog(true);
    }

    @Override
    public void onStoragePermissionRequested(final boolean isAccepted) {
        // On a grant from sharing, only the flag is reset; any other grant switches to fragment id
        // 1. A denial does nothing.
        if (isAccepted) {
            if (PermissionUtil.isSharePermissionRequested) {
                PermissionUtil.isSharePermissionRequested = false;
            } else {
                this.mCurrFragmentID = 1;
                displayFragment(mCurrFragmentID);
            }
        }
    }

    @Override
    public String onLoadImageToShare(final String imageUrl) {
        return null;
    }

    @Override
    public void onAudioPermissionRequested(final boolean isAccepted) {
        // Denying audio permission finishes the activity.
        PermissionUtil.getInstance().doNotRefreshIfPermissionDenied = false;
        if (!isAccepted) {
            finish();
        }
    }

    /**
     * Sets previous nav menu selected.
     *
     * @param id the id
     */
    protected void setPreviousItemSelected(final int id) {
        // Unchecks the given item (id 0 is skipped), then checks the saved menu item; tablets skip
        // that second step when the saved item is nav_search. Any exception, for example a null
        // nav_view, is printed and ignored.
        try {
            final Menu menu = nav_view.getMenu();

            if (id != 0) {
                final MenuItem nav_speaker_menu = menu.findItem(id);
                if (nav_speaker_menu != null) {
                    nav_speaker_menu.setChecked(false);
                }
            }

            if (NextRadioApplication.isTablet) {
                if (AppPreferences.getInstance().getMenuItem() != R.id.nav_search) {
                    nav_view.setCheckedItem(AppPreferences.getInstance().getMenuItem());
                }
            } else {
                nav_view.setCheckedItem(AppPreferences.getInstance().getMenuItem());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refresh speaker.
     */
    protected void refreshSpeaker() {
        // On tablets the speaker item stays checked while now-playing is shown; otherwise it is
        // unchecked via setPreviousItemSelected.
        if (NextRadioApplication.isTablet) {
            final Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
            if (!(fragment instanceof NowPlayingFragment_)) {
                setPreviousItemSelected(R.id.nav_opt_speaker);
            }
        } else {
            setPreviousItemSelected(R.id.nav_opt_speaker);
        }

    }

    /**
     * Toggle speaker button pressed.
     */
    protected void toggleSpeakerPressed() {

        // Speaker output turns on only when it is currently off and headphones are plugged in;
        // every other case turns it off. For example, off with no headphones calls
        // turnOffOutToSpeaker, so it stays off.
        boolean pluggedIn = NextRadioApplication.getInstance().isHeadphonesPluggedIn();


        if (!AppPreferences.getInstance().getOutPutSpeakerState() && pluggedIn) {
            turnOnOutputToSpeaker();
        } else {
            turnOffOutToSpeaker();
        }

    }

    /**
     * Toggle output to speaker icon.
     */
    protected void toggleOutputToSpeakerIcon() {
        // With headphones plugged in, toggleSpeaker runs first and the icon and colour then follow
        // the stored speaker state read afterwards. Without headphones nothing is toggled, and the
        // item is shown gray with translucent text on tablets or with the plain icon on phones.
        final Menu menu = nav_view.getMenu();
        final MenuItem nav_speaker_menu = menu.findItem(R.id.nav_opt_speaker);

        setPreviousItemSelected(R.id.nav_opt_speaker);

        boolean pluggedIn = NextRadioApplication.getInstance().isHeadphonesPluggedIn();

        if (pluggedIn) {
            UserState.getInstance().toggleSpeaker();

            if (AppPreferences.getInstance().getOutPutSpeakerState()) {
                nav_speaker_menu.setIcon(R.drawable.ic_output_speaker_blue);

                if (NextRadioApplication.isTablet) {
                    setNavigationItemTextColor(nav_speaker_menu, R.color.blue_5);
                }
            } else {
                if (NextRadioApplication.isTablet) {
                    nav_speaker_menu.setIcon(R.drawable.ic_output_speaker_white);
                    setNavigationItemTextColor(nav_speaker_menu, R.color.white);
                } else {
                    nav_speaker_menu.setIcon(R.drawable.ic_output_speaker);
                }
            }
        } else {
            if (NextRadioApplication.isTablet) {
                setNavigationItemTextColor(nav_speaker_menu, R.color.white_translucent);
                nav_speaker_menu.setIcon(R.drawable.ic_output_speaker_gray);
            } else {
                nav_speaker_menu.setIcon(R.drawable.ic_output_speaker);
            }
        }
    }

    private void setNavigationItemTextColor(final MenuItem item, final int color) {
        try {
            // The colour span covers the whole title. Failures are only printed, and the title is
            // then left unchanged.
            SpannableString s = new SpannableString(item.getTitle());
            s.setSpan(new ForegroundColorSpan(getApplicationContext().getResources().getColor(color)), 0, s.length(), 0);
            item.setTitle(s);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void turnOnOutputToSpeaker() {
        // Also turns off the wired-headset route and saves the state that toggleSpeakerPressed
        // reads on the next press.
        NextRadioApplication.getInstance().getAudioManager().setSpeakerphoneOn(true);
        NextRadioApplication.getInstance().getAudioManager().setWiredHeadsetOn(false);

        AppPreferences.getInstance().saveOutputToSpeaker(true);
    }

    private void turnOffOutToSpeaker() {
        // Only turns speakerphone off and saves the flag; the wired-headset route is not set here.
        NextRadioApplication.getInstance().getAudioManager().setSpeakerphoneOn(false);
        AppPreferences.getInstance().saveOutputToSpeaker(false);
    }


    /**
     * Check language update.
     */
    protected void checkLanguageUpdate() {
        // An empty stored code counts as first run and just saves the current language. A later
        // change saves the new code and posts a navigation event with chosenView 5, and the same
        // language posts nothing.
        final String currentLang = Locale.getDefault().getLanguage();
        if (AppPreferences.getInstance().getCurrentPhoneLanguageCode().length() == 0) {
            AppPreferences.getInstance().saveCurrentPhoneLanguageCode(currentLang);
        } else if (!currentLang.equals(AppPreferences.getInstance().getCurrentPhoneLanguageCode())) {
            AppPreferences.getInstance().saveCurrentPhoneLanguageCode(currentLang);
            NextRadioApplication.postToBus(this, new NRNavigationEvent() {
                {
                    chosenView = 5;
                }
            });
        }
    }

    private Handler getFocusHandler() {
        // Creates the handler once and reuses it, so onDestroy can cancel everything posted
        // through it.
        focusHandler = null == focusHandler ? new Handler() : focusHandler;
        return focusHandler;
    }

    protected void updateLocationState() {
        // Resumes location updates only when fine location is already granted; no permission is
        // requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            NextRadioSDKWrapperProvider.getInstance().resumeLocationUpdates();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBackPressed() {

        // Phones close the start drawer first, then the end drawer, and only then go back. Tablets
        // hide the bottom sheet, collapse an expanded search, close the end drawer, and then
        // return from now-playing or emergency registration to mPreviousFragmentID. searchMenuItem
        // must be non-null on a tablet.
        if (!NextRadioApplication.isTablet) {

            if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
                drawer_layout.closeDrawer(GravityCompat.START);
            } else if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
                drawer_layout.closeDrawer(GravityCompat.END);
            } else {
                super.onBackPressed();
            }

        } else {

            hideBottomSheetView();

            final SearchView searchView =
                    (SearchView) searchMenuItem.getActionView();

            if (!searchView.isIconified()) {
                searchView.setIconified(true);
                setNavigationViewOpaqueNormal();

            } else {
                if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
                    drawer_layout.closeDrawer(GravityCompat.END);
                } else {
                    Fragment fragment = getFragmentManager().findFragmentById(R.id.container);

                    if (fragment instanceof NowPlayingFragment_ || fragment instanceof EmergencyRegFragment_) {
                        displayFragment(mPreviousFragmentID);
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        }

    }

    /**
     * Destroy ad banner.
     */
    protected void destroyAdBanner() {
        // Does nothing when no banner exists. Otherwise it cancels the kill timer, destroys the
        // view, empties the holder and nulls the field, so enableAdBanner can build a new banner.
        if (mPublisherAdview != null) {
            getHandler().removeCallbacks(mAdsKillerRunnable);

            mPublisherAdview.removeAllViews();
            mPublisherAdview.destroy();

            getAdViewHolder().removeAllViews();

            mPublisherAdview = null;
        }
    }

    public Handler getHandler() {
        if (adsHandler == null)
            adsHandler = new Handler();
        return adsHandler;
    }

    /**
     * Enable ad banner.
     */
    protected synchronized void enableAdBanner() {
        // Builds a banner only when mDoubleClick is set, none exists yet and no-data mode is off,
        // so repeated calls do not stack banners. The ad-group text goes only to the log.
        if (hideAds) {
            displayAdViewHolder(false);
            destroyAdBanner();
            return;
        }

        if (mDoubleClick != -1 && mPublisherAdview == null && !mNoDataMode) {

            String adGroup;
            if (mDeviceRegistrationInfo == null) {
                adGroup = "mDeviceReg Info is null";
            } else if (mDeviceRegistrationInfo.adGroup == null
                    || mDeviceRegistrationInfo.adGroup.length() < 1) {
                adGroup = "AdGroup string is null";
            } else {
                adGroup = mDeviceRegistrationInfo.adGroup;
            }

            Log.d(TAG, "Ad Group: " + adGroup);

            mPublisherAdview = new PublisherAdView(this);
            mPublisherAdview.setBackgroundColor(Color.parseColor("#1B1B1B"));
            mPublisherAdview.setAdSizes(AdSize.BANNER);
            // mDoubleClick differs from -1 only after setDeviceAddRegistrationInfo has switched on
            // a non-null adGroup, so the registration info is non-null here.
            mPublisherAdview.setAdUnitId(NextRadioAds.DOUBLECLICK_ID + mDeviceRegistrationInfo.adGroup);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            // The holder is shown before loading; the listener hides it again if the load fails.
            displayAdViewHolder(true);

            getAdViewHolder().addView(mPublisherAdview, params);
            mPublisherAdview.resume();

            final PublisherAdRequest adRequest =
                    new PublisherAdRequest.Builder().build();

            try {
                // A process running as the system uid keeps the empty banner but never loads an ad
                // or attaches the listener.
                if (Process.myUid() == Process.SYSTEM_UID) {
                    Log.d(TAG, "don't display adds");
                } else {
                    mPublisherAdview.loadAd(adRequest);
                    updateAdViewHolder();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            getHandler().removeCallbacks(mAdsKillerRunnable);
            // 300000 ms is five minutes until mAdsKillerRunnable destroys this banner.
            getHandler().postDelayed(mAdsKillerRunnable, 300000);
        }
    }

    /**
     * Display ad view holder.
     *
     * @param value the value
     */
    private void displayAdViewHolder(final boolean value) {
        // Even when asked to show the holder, a tablet with now-playing in the container forces it
        // to GONE.
        int visibleValue = View.GONE;
        if (value) {
            visibleValue = View.VISIBLE;
            if (NextRadioApplication.isTablet) {
                final Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container);
                visibleValue = currentFragment instanceof NowPlayingFragment_ ? View.GONE : View.VISIBLE;
            }
            disableAdViewContainer(visibleValue);
        } else {
            disableAdViewContainer(View.GONE);
        }

    }

    private void disableAdViewContainer(final int visibility) {
        getAdViewContainer().setVisibility(visibility);
    }

    /**
     * Update ad view holder.
     */
    private void updateAdViewHolder() {
        // The listener is attached right after loadAd. A failed load hides the ad container and a
        // successful one shows it, subject to the tablet rule in displayAdViewHolder.
        mPublisherAdview.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(final int errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
                Log.d(TAG, "onAdFailedToLoad: ");
                displayAdViewHolder(false);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "onAdLoaded: ");
                // Code to be executed when an ad finishes loading.
                displayAdViewHolder(true);
            }

        });
    }

    public void setHideAds(final boolean hideAds) {
        this.hideAds = hideAds;
    }

    public void updateBanner() {
        enableAdBanner();
    }

    /**
     * Sets device add registration info.
     */
    protected void setDeviceAddRegistrationInfo() {
        // "Default" maps to 1, "ATT" to 3 and any other group to 2. A null adGroup makes the
        // string switch throw a NullPointerException before mDoubleClick changes.
        mDeviceRegistrationInfo = NextRadioSDKWrapperProvider.getInstance().getDeviceRegistrationInfo();
        switch (mDeviceRegistrationInfo.adGroup) {
            case "Default":
                mDoubleClick = 1;
                break;
            case "ATT":
                mDoubleClick = 3;
                break;
            default:
                mDoubleClick = 2;
                break;
        }

    }

    private void displayReturnUserTutorial() {
        // Runs only for users who are not new and have not seen the tutorial, and launches the
        // intro screen after 1000 ms. HAS_TUTORIAL_DISPLAYED is not set here, so each resume
        // schedules it again while both flags still allow it.
        if (!AppPreferences.getInstance().getValueWithKey(AppPreferences.IS_NEW_USER) &&
                !AppPreferences.getInstance().getValueWithKey(AppPreferences.HAS_TUTORIAL_DISPLAYED)) {
            getFocusHandler().postDelayed(() -> {
                Intent returnUserTutorialIntent =
                        new Intent(NavigationBaseActivity.this, ReturnUserIntroActivity_.class);
                startActivity(returnUserTutorialIntent);
            }, 1000);
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onFilterCountUpdate(final int count) {
        // If the badge view is not ready yet, the update is retried once after 5 seconds on the
        // main thread; if it is still null then, the count is dropped.
        if (filterCountTextView != null) {
            updateFilterCount(count);
        } else {
            Completable
                    .timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        if (filterCountTextView != null) {
                            updateFilterCount(count);
                        }
                    });
        }
    }

    private void updateFilterCount(final int count) {
        // Positive counts are shown as text, and zero or negative counts hide the badge.
        if (count > 0) {
            filterCountTextView.setVisibility(View.VISIBLE);
            filterCountTextView.setText(String.valueOf(count));
        } else {
            filterCountTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocationDenied() {
        // The posted event carries freshUpdate false and sets both refreshGenreFilters and
        // locationDenied to true.
        NextRadioApplication.postToBus(this, new NRFilterCountUpdateEvent() {
            {
                freshUpdate = false;
                refreshGenreFilters = true;
                locationDenied = true;
            }
        });
    }

    protected void registerHeadPhoneStateReceiver() {


        // Headset plug changes and airplane mode changes go to the same receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);

        receiver = new HeadsetStateReceiver();
        registerReceiver(receiver, intentFilter);
    }


    private void registerBtReceiver() {
        // Registered only when isCurrentOSAndroidM is true, and the same receiver instance is
        // registered twice, once for connect and once for disconnect.
        if (NextRadioApplication.getInstance().isCurrentOSAndroidM()) {
            btReceiver = new BTReceiver();

            final IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            final IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);

            registerReceiver(btReceiver, filter1);
            registerReceiver(btReceiver, filter2);

        }
    }

    private void checkPermissions() {
        // Updates the app-rating launch count and may show the rating dialog, using the "apprater"
        // preferences file.
        AppRater.app_launched(this);
        AppRater.showRateDialog(this, this.getSharedPreferences("apprater", 0).edit());

        // Moves the counter from 0 to 1 once; any other stored value is left untouched.
        if (AppPreferences.getInstance().getStoragePermissionCount() == 0) {
            AppPreferences.getInstance().saveStoragePermissionCount(1);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void closeSearchViewTablet() {
        // Acts only while the search view is expanded. It drops focusability, collapses the view,
        // clears focus and restores the nav view's alpha.
        final SearchView searchView =
                (SearchView) searchMenuItem.getActionView();

        if (!searchView.isIconified()) {
            searchView.setFocusable(false);
            searchView.setIconified(true);
            searchView.clearFocus();
            setNavigationViewOpaqueNormal();
        }
    }

    public void performSearchButtonClick() {
        // Tablets expand the SearchView directly, with no null check on searchMenuItem. Phones
        // expand the action view, which attaches it and so triggers onSearchOpened through the
        // listener in setupSearchView.
        if (NextRadioApplication.isTablet) {
            final SearchView searchView =
                    (SearchView) searchMenuItem.getActionView();
            searchView.setIconified(false);
        } else {
            if (searchMenuItem != null) {
                searchMenuItem.expandActionView();
            }
        }

    }

    public void stopStreamingStationIfNoWifi() {
        // Posts a stop-stream action only when all three hold: no Wi-Fi, streaming mode, and the
        // Wi-Fi-only streaming setting enabled.
        if (!NetworkUtils.isWifiAvailable(this)
                && UserState.getInstance().inStreamingMode
                && NextRadioApplication
                .getInstance()
                .isStreamingOnlyUsingWifiEnabled()) {
            NextRadioApplication.postToBus(
                    this,
                    new NRStreamAction() {
                        {
                            stopStream = true;
                        }
                    });
        }
    }

    @Override
    public void openDeepLink(String deepLinkPage) {
        openDeepLinkPage(deepLinkPage);
    }

    @Override
    public void openDeepLinkStation(String stationId) {
        // Integer.parseInt throws NumberFormatException for a station id that is not numeric.
        DeepLinkHelper.searchForDeepLinkStation(Integer.parseInt(stationId), this);
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    public abstract void displayFragment(int fragmentID);

    protected abstract Toolbar getToolBar();

    /**
     * Called 250 ms after a drawer pick, with the picked item's id and the item itself.
     */
    protected abstract void navigate(int menuItemId, MenuItem menuItem);

    protected abstract NavigationView getNavMenu();

    /**
     * Receives the banner view itself; it is emptied in destroyAdBanner.
     */
    protected abstract FrameLayout getAdViewHolder();

    /**
     * Only its visibility is changed, through disableAdViewContainer.
     */
    protected abstract FrameLayout getAdViewContainer();

    protected abstract void openDeepLinkPage(String deepLinkPage);

    protected abstract DrawerLayout getDrawerLayout();

    protected abstract void onSearchClosed();

    protected abstract void onSearchOpened();

    /**
     * Every call from this class passes true.
     */
    protected abstract void displayLocationDialog(boolean isDenied);

    protected abstract void hideBottomSheetView();

}
