/*
 * Shows the station now playing, with a pager of detail and station-info pages (plus a
 * recently-played page when the station has one), a now-playing bar that animates as pages scroll,
 * and an options menu for favourite, stream/FM, speaker output and playback settings. On tablets
 * it runs inside StationsActivity_ and drives that activity's action bar; on other devices it runs
 * inside NowPlayingActivity_ with its own toolbar. Radio events come from an Rx observable
 * subscribed in onResume and flow through setStation, which refreshes the title, menu and tabs.
 * Bus events for network, headset and radio results restyle the menu, stop streaming, or show a
 * warning or a one-time tutorial.
 */
package com.altelor.nextradio.fragments;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.florent37.tutoshowcase.TutoShowcase;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.activities.NavigationBaseActivity;
import com.altelor.nextradio.activities.NowPlayingActivity;
import com.altelor.nextradio.activities.NowPlayingActivity_;
import com.altelor.nextradio.activities.StationsActivity_;
import com.altelor.nextradio.adapters.FragmentListPagerAdapter;
import com.altelor.nextradio.ottos.NRHeadSetStateEvent;
import com.altelor.nextradio.ottos.NRRadioAvailabilityEvent;
import com.altelor.nextradio.ottos.NRRadioResult;
import com.altelor.nextradio.ottos.NRStreamAction;
import com.altelor.nextradio.ottos.NetworkStateEvent;
import com.altelor.nextradio.presenters.BottomSheetBarPresenter;
import com.altelor.nextradio.util.ReportingFocus;
import com.altelor.nextradio.views.BottomSheetContract;
import com.altelor.nextradio.views.NowPlayingBarView;
import com.altelor.nextradio.widgets.NowPlayingBar;
import com.altelor.nextradio.widgets.NowPlayingBarTablet;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.actions.ShareEventAction;
import com.altelor.sdk.androidSDK.interfaces.IStorageRequestPermission;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.CountryManager;
import com.altelor.utils.CustomPageTransformer;
import com.altelor.utils.HeadsetHelper;
import com.altelor.utils.NRUtils;
import com.altelor.utils.NetworkUtils;
import com.altelor.utils.PermissionUtil;
import com.altelor.utils.Referrer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_now_playing)
public class NowPlayingFragment extends BaseFragment implements BottomSheetContract.View,
        IStorageRequestPermission, PermissionUtil.OnPermissionRequestListener, NowPlayingActivity.OnBackPressedCheck {

    /**
     * Hidden while the pager rests on the now-playing page and shown once it leaves;
     * onPageScrolled switches it.
     */
    @ViewById(R.id.shadow_playing_bar)
    ImageView playingBarShadow;

    /**
     * The host activity must be StationsActivity_ on tablets and NowPlayingActivity_ otherwise, or
     * these casts throw. nowPlayingBarView is chosen here, and every later bar call goes through
     * it. bottomSheetBarPresenter already exists because onCreateView runs earlier.
     */
    @AfterViews@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void setupViews() {
        // The activity's own now-playing container and home action bar are replaced while this
        // fragment exists; onDestroy restores both.
        if (NextRadioApplication.isTablet) {
            ((StationsActivity_) getActivity()).nowPlayingContainer.setVisibility(View.GONE);
            ((StationsActivity_) getActivity()).changeActionBarToBack();
            nowPlayingBarTablet.setBottomSheetManager(
                    ((StationsActivity_) getActivity()).getSupportFragmentManager());
            nowPlayingBarView = nowPlayingBarTablet;
        } else {
            ((NowPlayingActivity_) getActivity()).showBackButton();
            ((NowPlayingActivity_) getActivity()).setOnBackPressedCheck(this);
            nowPlayingBarView = nowPlayingBar;
            setUpToolBar();
        }
        // The pager starts on the now-playing page, so the shadow starts hidden.
        playingBarShadow.setVisibility(View.INVISIBLE);
        compositeDisposable = new CompositeDisposable();
        // Registers this fragment for share callbacks, so storage permission requests reach
        // onExternalStoragePermissionRequired.
        ShareEventAction.setCallBack(this);
        PermissionUtil.getInstance()
                .setPermissionListener(this);
        // The titles must be localized here, before any radio event runs updateMenuItemValues and
        // before onOptionsItemSelected compares titles with them.
        updateMenuTitles();
        setupViewPager();
        bottomSheetBarPresenter.setupBottomSheet();
        // This only changes anything on Amazon devices, where it shifts margins by screen height.
        getDeviceHeightAndWidth();
    }

    /**
     * Used only on non-tablet devices. The toolbar's navigation click goes to the activity's back
     * handling.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setUpToolBar() {
        NowPlayingActivity_ activity = ((NowPlayingActivity_) getActivity());
        activity.setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        // getSupportActionBar is checked on each call, because setSupportActionBar might not leave
        // an action bar.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
    }

    /**
     * Only tablet paths call this: 0 from onResume and 8 from onDestroy. That keeps the
     * StationsActivity_ casts valid. It does nothing below Lollipop or before appBarLayout is
     * injected.
     */
    private void updateToolBarElevation(int updateVal) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (appBarLayout != null) {
                appBarLayout.setElevation(updateVal);
                ((StationsActivity_) getActivity()).toolbar.setElevation(updateVal);
                ((StationsActivity_) getActivity()).appBarLayout.setElevation(updateVal);
            }
        }
    }

    // **************** BEGIN STATION INFO UI ****************
    @ViewById(R.id.tabs)
    TabLayout tabs;

    /**
     * These indices follow the order pages are added: the detail page first, station info second,
     * and the recently-played page appended last when present.
     */
    private static final int POSITION_NOW_PLAYING = 0;
    private static final int POSITION_STATION_INFO = 1;
    private static final int POSITION_RECENT_INFO = 2;
    /**
     * onPageScrolled reports offsets from 0 to 1; 0 means the page is fully at rest.
     */
    private static final float START_OFFSET = 0f;
    public static final float FINISHED_SCROLLING = 1f;

    /**
     * Holds two pages, or three once setupRecentlyPlayedTab adds the recent page.
     */
    private FragmentListPagerAdapter adapter;
    /**
     * A null value means the recent tab is absent. setupRecentlyPlayedTab uses it to add at most
     * one page and to remove only one that exists.
     */
    private RecentlyPlayedFragment recentFragment;
    /**
     * Kept so the page listener can read the detail image's size and screen position for the bar
     * animation.
     */
    private NowPlayingDetailDetailFragment nowPlayingDetailFragment;
    /**
     * Also used as the showOnce key of the tutorial overlay, so that overlay appears once for this
     * key.
     */
    private static final String TAG = "NowPlayingFragment";

    @ViewById(R.id.pager)
    ViewPager pager;

    @ViewById
    public AppBarLayout appBarLayout;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    /**
     * createAdapter also attaches the page listener, so the adapter and listener are in place
     * before the tabs bind to the pager.
     */
    private void setupViewPager() {
        createAdapter();
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
    }

    private void createAdapter() {
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        adapter = new FragmentListPagerAdapter(getChildFragmentManager());
        NowPlayingDetailDetailFragment nowPlayingFragment = NowPlayingDetailDetailFragment.newInstance();
        StationInfoFragment infoFragment = StationInfoFragment.newInstance();
        adapter.addFragment(nowPlayingFragment);
        adapter.addFragment(infoFragment);
        nowPlayingDetailFragment = nowPlayingFragment;

        setViewPagerListener();
    }

    /**
     * Each call adds another listener. setupViews is the only caller, so one listener exists per
     * view setup.
     */
    private void setViewPagerListener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Null until the first drag. Later drags reuse this X instead of the image's current
            // on-screen X.
            private Integer initialImageX;
            private int previousPosition = POSITION_NOW_PLAYING;
            private int currentPosition = POSITION_NOW_PLAYING;

            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {
                // Only the scroll between page 0 and page 1 drives the bar. A scroll from page 1
                // to 2 reports position 1 and is ignored.
                if (position == POSITION_NOW_PLAYING) {

                    if(NextRadioApplication.isTablet){
                            // Rounds to the nearest pixel: an offset of 0.5 gives 30.5, which
                            // becomes 30; an offset of 1 gives 60.5, which becomes 60.
                            int paddingOffset = (int) ((60 * positionOffset) + 0.5f);
                            nowPlayingBarTablet.setBarPadding(paddingOffset);
                    }

                    // Only an offset of exactly 0 hides the bar image. Any partial slide shows it
                    // and tells the detail page that the slide-out has started.
                    if (positionOffset == START_OFFSET) {
                        nowPlayingBarView.hideImage();
                        nowPlayingDetailFragment.onSlideInFinish();
                    } else {
                        nowPlayingBarView.displayImage();
                        nowPlayingDetailFragment.onSlideOutStart();
                    }

                    // The marquee runs only while page 0 is the current item. The shadow is shown
                    // whenever another page is current.
                    if (pager.getCurrentItem() == POSITION_NOW_PLAYING) {
                        nowPlayingBarView.updateMarquee(true);
                        playingBarShadow.setVisibility(View.INVISIBLE);
                    } else {
                        nowPlayingBarView.updateMarquee(false);
                        playingBarShadow.setVisibility(View.VISIBLE);
                    }
                    // The bar uses the raw offset from 0 to 1 to set its animation progress.
                    nowPlayingBarView.setPageAnimationState(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // previousPosition is kept for the IDLE case below.
                previousPosition = currentPosition;
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any change of scroll state, including reaching IDLE, closes the bottom sheet.
                hideBottomSheet();
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // When dragging starts, the detail image's size and position are copied to
                        // the bar, so its animated image starts where the detail image sits.
                        int width = nowPlayingDetailFragment.getMeasuredImageWidth();
                        int height = nowPlayingDetailFragment.getMeasuredImageHeight();
                        int[] activityImageLocation = nowPlayingDetailFragment.getImageLocationOnScreen();
                        if (initialImageX == null) {
                            initialImageX = activityImageLocation[0];
                        } else {
                            activityImageLocation[0] = initialImageX;
                        }
                        nowPlayingBarView.setAnimationImageDimensions(width, height);
                        nowPlayingBarView.setAnimationImagePosition(activityImageLocation);
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        // When the pager settles away from page 0, the scroll is replayed with
                        // offset 1 to force the end state. For example, 0 to 1 shows the image and
                        // the shadow with animation state 1. A move from 1 to 2 replays position 1
                        // and so does nothing.
                        if (currentPosition != POSITION_NOW_PLAYING) {
                            onPageScrolled(previousPosition, FINISHED_SCROLLING, 0);
                        }
                        break;
                    default:
                        break;
                }
            }


        });

        // The true argument draws pages in reverse order while CustomPageTransformer animates
        // them.
        pager.setPageTransformer(true, new CustomPageTransformer());
    }

    /**
     * station must be non-null; setStation calls this after assigning it. The tab is added once,
     * when the station has a list, the network is up and no recent page exists. It is removed when
     * the station has no list. With a list but no network, an existing tab is kept.
     */
    private void setupRecentlyPlayedTab() {
        if (adapter != null && station.hasRecentlyPlayedList && recentFragment == null &&
                NetworkUtils.isNetworkConnectionAvailable(getActivity())) {
            recentFragment = RecentlyPlayedFragment.newInstance();
            adapter.addFragment(recentFragment);
            adapter.notifyDataSetChanged();
        } else if (adapter != null && !station.hasRecentlyPlayedList && recentFragment != null) {
            adapter.removeFragment(recentFragment);
            recentFragment = null;
        }
    }

    // **************** END STATION INFO UI ****************
    private static final int ACTION_CURRENT = 0;
    /**
     * ACTION_CURRENT, ACTION_ACTIVE and ACTION_DISABLED select styleMenuButton's colour and
     * enabled state: blue and enabled, black and enabled, or gray and disabled.
     */
    private static final int ACTION_ACTIVE = 1;
    private static final int ACTION_DISABLED = 2;
    @ViewById(R.id.now_playing_bar)
    NowPlayingBar nowPlayingBar;

    @ViewById(R.id.now_playing_bar_tablet)
    NowPlayingBarTablet nowPlayingBarTablet;

    /**
     * Both bars are injected, but only the one chosen in setupViews is used through this field.
     */
    private NowPlayingBarView nowPlayingBarView;
    /**
     * These defaults are replaced by localized strings in updateMenuTitles. The stream toggle
     * reads the current title by checking whether it contains LISTEN_TO_FM, so the titles set
     * elsewhere must come from these two fields.
     */
    private String LISTEN_TO_FM = "Listen To FM";
    private String START_STREAM = "Stream Station";
    /**
     * Static, so it holds the last station set by any instance. It stores publicStationID as a
     * string.
     */
    public static String stationId;
    private CompositeDisposable compositeDisposable;

    /**
     * Null until the first event with a station arrives. A network reconnect sets it back to null,
     * so the next event counts as a new station.
     */
    private StationInfo station;
    private NextRadioEventInfo eventInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        bottomSheetBarPresenter = new BottomSheetBarPresenter(this, getActivity());
        return null;
    }

    /**
     * Bus registration here is paired with unregistering in onPause. stopVisualReport is set false
     * here and back to true in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        Referrer.setDisplayed(getActivity(), true);
        NextRadioApplication.registerWithBus(this);
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getStationsForAmazonTablet();
        ReportingTracker.stopVisualReport = false;
        // Subscribes again on every resume. setupRadioEventSubscription clears the earlier
        // subscription first, so subscriptions don't pile up.
        setupRadioEventSubscription();
        updateRecordFocusData();
        if (NextRadioApplication.isTablet) {
            updateToolBarElevation(0);
            ((StationsActivity_) getActivity()).resetNavigationView();
        }
    }

    /**
     * On reconnect, clearing station makes the next radio event rebuild the title, menu and tabs,
     * including the network-dependent recent tab. The Wi-Fi check runs on every network event,
     * whether connected or not.
     */
    @Subscribe
    public void onNetworkStateReceived(NetworkStateEvent event) {
        if (event.networkState) {
            station = null;
            setupRadioEventSubscription();
        }
        stopStreamingStationIfNoWifi();
    }

    /**
     * Only on non-tablet devices, where the radio state saved by radioResult is passed to the
     * focus reporter.
     */
    private void updateRecordFocusData() {
        if (!NextRadioApplication.isTablet) {
            ReportingFocus.getInstance().recordFocusChanges(AppPreferences.getInstance()
                    .getRadioState());
        }
    }

    /**
     * Requests full station info only on Amazon devices while a stream is on.
     */
    private void getStationsForAmazonTablet() {
        if (NextRadioApplication.getInstance().isAmazonDevice()) {
            if (NextRadioSDKWrapperProvider.mStreamIsOn) {
                NextRadioAndroid.getInstance().getFullStationInfo();
            }
        }
    }

    private void setupRadioEventSubscription() {
        // Events are observed on the main thread because setStation updates views. An error ends
        // this subscription, and only another call here subscribes again. compositeDisposable is
        // created in setupViews, which runs before onResume. Any earlier subscription is ended
        // first, so only one is active at a time.
        compositeDisposable.clear();
        compositeDisposable.add(NextRadioSDKWrapperProvider.getInstance().getRadioEventObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(event -> event.hasAttachedStation())
                .map((event) -> {
                    // makeEventRequestAgain gets the new event before eventInfo is replaced.
                    // eventInfo is later passed to the SDK when the station is favourited.
                    makeEventRequestAgain(event.currentEvent);
                    eventInfo = event.currentEvent;
                    return event.currentEvent.stationInfo;
                })
                .subscribe((stationInfo) -> {
                            setStation(stationInfo);
                        },
                        (throwable) -> {
                            throwable.printStackTrace();
                        })
        );
    }


    /**
     * Posts a stop only when all four conditions hold: no Wi-Fi, in streaming mode, Wi-Fi-only
     * streaming enabled, and not a tablet.
     */
    private void stopStreamingStationIfNoWifi() {
        if (!NetworkUtils.isWifiAvailable(getActivity()) && UserState
                .getInstance().inStreamingMode && NextRadioApplication.getInstance()
                .isStreamingOnlyUsingWifiEnabled() && !NextRadioApplication.isTablet) {
            // The double-brace initializer builds an anonymous NRStreamAction with stopStream set
            // to true.
            NextRadioApplication.postToBus(this, new NRStreamAction() {{
                stopStream = true;
            }});
        }
    }

    /**
     * Clicking either bar smoothly scrolls the pager back to the now-playing page.
     */
    @Click({R.id.now_playing_bar,
            R.id.now_playing_bar_tablet})
    public void onNowPlayingBarClick() {
        pager.setCurrentItem(POSITION_NOW_PLAYING, true);
    }

    /**
     * This compares references: the same object only refreshes menu titles, while any other
     * object, even one for the same station, rebuilds the tabs, menu state and title.
     */
    final void setStation(StationInfo station) {
        if (this.station == station) {
            updateMenuItemValues();

        } else {
            this.station = station;
            updateMenuItemValues();
            setupRecentlyPlayedTab();
            // favoriteMenuItem stays null until the options menu exists. onCreateOptionsMenu calls
            // setMenuState itself when a station is already known.
            if (favoriteMenuItem != null) {
                setMenuState();
            }
            stationId = String.valueOf(station.publicStationID);

            if (NextRadioApplication.isTablet) {
                ((StationsActivity_) getActivity()).setActionBarTitle(station
                        .frequencyAndCallLetters());
            } else {
                toolbar.setTitle(station.frequencyAndCallLetters());
            }
        }
    }

    /**
     * Works as a one-shot: it acts only while the ACTIVITY_DESTROYED flag is set and clears the
     * flag first, so later events skip it. A running stream gets updated metadata. Otherwise, with
     * the radio on, the station is tuned again by its frequency. The stream check wins when both
     * are on.
     */
    private void makeEventRequestAgain(NextRadioEventInfo eventInfo) {
        if (AppPreferences.getInstance().getValueWithKey(AppPreferences.ACTIVITY_DESTROYED)) {
            AppPreferences.getInstance().saveValueAndKey(AppPreferences.ACTIVITY_DESTROYED, false);
            if (NextRadioSDKWrapperProvider.mStreamIsOn) {
                if (eventInfo != null) {
                    NextRadioSDKWrapperProvider.getInstance().updateStreamMetadata(NextRadioApplication.getInstance().getStationInfo(), eventInfo.artist, eventInfo.title);
                }
            } else if (NextRadioSDKWrapperProvider.mRadioIsOn) {
                if (eventInfo != null) {
                    StationInfo info = eventInfo.stationInfo;
                    NextRadioSDKWrapperProvider.getInstance().startListeningToStation
                            (info.getFrequencyHz(), 0);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ReportingTracker.stopVisualReport = true;
        NextRadioApplication.unregisterWithBus(this);
    }

    /**
     * On tablets this undoes setupViews and onResume: it shows the activity container, restores
     * the home action bar, refreshes the tablet bar's actions and sets elevation back to 8. The
     * radio subscription is ended on every device.
     */
    @Override
    public void onDestroy() {
        if (NextRadioApplication.isTablet) {
            ((StationsActivity_) getActivity()).nowPlayingContainer.setVisibility(View.VISIBLE);
            ((StationsActivity_) getActivity()).changeActionBarToHome();
            ((StationsActivity_) getActivity()).nowPlayingBarTablet.getTabletPresenter()
                    .updatedCtaActions();
            updateToolBarElevation(8);
        }
        compositeDisposable.clear();

        super.onDestroy();
    }

    // **************** BEGIN TOOLBAR AND OPTIONS MENU UI ****************

    private MenuItem favoriteMenuItem;
    /**
     * These menu items stay null until onCreateOptionsMenu runs.
     */
    private MenuItem streamMenuItem;
    private MenuItem speakerMenuItem;
    private MenuItem playBackSettingMenuItem;

    /**
     * Inflates with the activity's inflater only while the fragment is attached. Menu state is
     * applied only once a station is known, because the helpers read station fields.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (isAdded() && getActivity() != null) {
            getActivity().getMenuInflater().inflate(R.menu.now_playing, menu);
            favoriteMenuItem = menu.findItem(R.id.action_favorite);
            streamMenuItem = menu.findItem(R.id.action_toggle_stream);
            speakerMenuItem = menu.findItem(R.id.action_toggle_speaker);
            playBackSettingMenuItem = menu.findItem(R.id.action_playback_settings);
            if (null != station) {
                setMenuState();
            }
        }
    }

    /**
     * Needs a non-null station, favoriteMenuItem and speakerMenuItem.
     */
    private void setMenuState() {
        setInitialFavoritedState();
        setUpStreamMenuItem();
        setToggleSpeakerState();
    }

    /**
     * Only runs for a streamable station once the menu exists. With user priority false the title
     * becomes "Stream Station"; with priority true it becomes "Listen To FM". The item is then
     * restyled.
     */
    private void updateMenuItemValues() {
        if (streamMenuItem != null && station.isStreamable()) {
            if (!AppPreferences.getInstance().getUserPriority()) {
                streamMenuItem.setTitle(START_STREAM);
            } else {
                streamMenuItem.setTitle(LISTEN_TO_FM);
            }
            setUpStreamMenuItem();
        }
    }

    /**
     * Any exception, such as one from a menu item not yet created, is printed, and the remaining
     * steps of this call are skipped.
     */
    private void setUpStreamMenuItem() {
        try {
            if (!CountryManager.getInstance().isAppAllowedForThisCountry()) {
                playBackSettingMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                playBackSettingMenuItem.setVisible(false);
            }

            if (!AppPreferences.getInstance().isDeviceCompatible()) {
                favoriteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                speakerMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                streamMenuItem.setVisible(false);
                speakerMenuItem.setVisible(false);
            } else {
                // Setup "Stream Station" menu item.
                if ((UserState.getInstance().inStreamingMode || NextRadioSDKWrapperProvider
                        .mStreamIsOn) && !station.isHdChannel()) {
                    if (AppPreferences.getInstance().getUserPriority()) {
                        streamMenuItem.setTitle(LISTEN_TO_FM);
                    }

                    styleMenuButton(streamMenuItem, station.isLocal && NextRadioApplication
                            .getInstance().isHeadphonesPluggedIn() ? ACTION_ACTIVE :
                            ACTION_DISABLED);
                } else if (station != null && ((station.getStreamType() == null) ||
                        station.isHdChannel()) || NextRadioApplication.getInstance()
                        .isFmOnlyModeEnabled()) {
                    styleMenuButton(streamMenuItem, ACTION_DISABLED);
                } else if (station != null && station.isLocal) {
                    styleMenuButton(streamMenuItem, ACTION_ACTIVE);
                }
            }

            // This check runs last, so it overrides the styling above: no network, or Wi-Fi-only
            // streaming without Wi-Fi, always disables the item.
            if (!NetworkUtils.isNetworkConnectionAvailable(
                    getActivity()) || (NextRadioApplication.getInstance()
                    .isStreamingOnlyUsingWifiEnabled() && !NetworkUtils.isWifiAvailable
                    (getActivity()))) {
                styleMenuButton(streamMenuItem, ACTION_DISABLED);
            }

            // In a disallowed country both the stream item and the playback settings item are
            // hidden.
            if (!CountryManager.getInstance().isAppAllowedForThisCountry()) {
                streamMenuItem.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setInitialFavoritedState() {
        if (station.isFavorited) {
            favoriteMenuItem.setIcon(R.drawable.ic_favorite_blue);
        } else {
            favoriteMenuItem.setIcon(R.drawable.ic_favorite_white);
        }
    }

    /**
     * With headphones in, the item is blue while output goes to the speaker and black otherwise.
     * Without headphones it is gray and disabled.
     */
    private void setToggleSpeakerState() {
        if (NextRadioApplication.getInstance().isHeadphonesPluggedIn()) {
            if (AppPreferences.getInstance().getOutPutSpeakerState()) {
                styleMenuButton(speakerMenuItem, ACTION_CURRENT);
            } else {
                styleMenuButton(speakerMenuItem, ACTION_ACTIVE);
            }
        } else {
            styleMenuButton(speakerMenuItem, ACTION_DISABLED);
        }
    }

    /**
     * Rebuilds the item's title with one colour span covering all of it. A null item, or a state
     * other than the three ACTION values, leaves it unchanged.
     */
    private void styleMenuButton(MenuItem view, int state) {
        if (view != null) {
            try {
                SpannableString title = new SpannableString(view
                        .getTitle());
                switch (state) {
                    case ACTION_CURRENT:
                        view.setEnabled(true);
                        title.setSpan(new ForegroundColorSpan(ContextCompat
                                .getColor(getActivity(), R.color.blue_3)), 0, title.length(), 0);
                        view.setTitle(title);
                        break;
                    case ACTION_ACTIVE:
                        view.setEnabled(true);
                        title.setSpan(new ForegroundColorSpan(ContextCompat
                                .getColor(getActivity(), R.color.black)), 0, title.length(), 0);
                        view.setTitle(title);
                        break;
                    case ACTION_DISABLED:
                        view.setEnabled(false);
                        title.setSpan(new ForegroundColorSpan(ContextCompat
                                .getColor(getActivity(), R.color.gray_1)), 0, title.length(), 0);
                        view.setTitle(title);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is consumed without action. On non-tablet devices the toolbar's navigation
            // listener from setUpToolBar handles the back press.
            case android.R.id.home:
                return true;
            case R.id.action_favorite:
                NextRadioApplication.getInstance().setLiveGuideUpdateFlag(false);
                if (station != null) {
                    // Passes the current state, so favoriteStation flips it.
                    favoriteStation(station.isFavorited);
                }
                return true;
            case R.id.action_playback_settings:
                // Sets the static openSettings flag. Non-tablet devices then finish this activity,
                // while tablets switch their navigation to fragment 4.
                NavigationBaseActivity.openSettings = true;
                if (!NextRadioApplication.isTablet)
                    getActivity().finish();
                else
                    ((NavigationBaseActivity) getActivity())
                            .displayFragment(4);
                return true;

            case R.id.action_toggle_speaker:
                // The preference is flipped first, so setToggleSpeakerState styles from the new
                // value before UserState toggles.
                updateSpeakerMode();
                setToggleSpeakerState();
                UserState.getInstance().toggleSpeaker();
                return true;

            case R.id.action_toggle_stream:
                //set player title to Listen to FM
                if (!item.getTitle().toString().contains(LISTEN_TO_FM)) {
                    AppPreferences.getInstance().setUserPriority(true);
                    UserState.getInstance().postNowPlayingActivityAction(
                            station, false);
                    item.setTitle(LISTEN_TO_FM);

                } else {
                    AppPreferences.getInstance().setUserPriority(false);
                    UserState.getInstance().postNowPlayingActivityAction(
                            station, true);
                    item.setTitle(START_STREAM);
                    setToggleSpeakerState();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Replaces the hard-coded defaults with resource strings. Needs the fragment attached for
     * getResources.
     */
    private void updateMenuTitles() {
        LISTEN_TO_FM = getResources().getString(R.string.listen_to_fm);
        START_STREAM = getResources().getString(R.string.stream_station);
    }

    /**
     * Updates speaker mode to speaker or user switches to headset.
     */
    private void updateSpeakerMode() {
        if (AppPreferences.getInstance().getOutPutSpeakerState()) {
            AppPreferences.getInstance().saveOutputToSpeaker(false);
        } else {
            AppPreferences.getInstance().saveOutputToSpeaker(true);
        }
    }


    /**
     * value is the current favourite state. False marks the station, shows the blue icon and
     * reports it with the current eventInfo; true unmarks it, shows the white icon and reports
     * without the event.
     */
    private void favoriteStation(boolean value) {
        if (!value) {
            favoriteMenuItem.setIcon(R.drawable.ic_favorite_blue);
            station.isFavorited = true;
            NextRadioAndroid.getInstance().updateFavoriteStatus(station, true, eventInfo);
        } else {
            favoriteMenuItem.setIcon(R.drawable.ic_favorite_white);
            station.isFavorited = false;
            NextRadioAndroid.getInstance().updateFavoriteStatus(station, false);
        }
    }

    // **************** BEGIN HEADSET AND BOTTOM SHEET UI ****************
    @ViewById(R.id.bottom_sheet_rc_view)
    RecyclerView btRecyclerView;

    @ViewById(R.id.bottom_sheet)
    RelativeLayout bottomSheet;

    @ViewById(R.id.bottom_sheet_background)
    View bottomSheetBackground;

    /**
     * Created in onCreateView. It drives the bottom sheet through the View contract methods below.
     */
    private BottomSheetBarPresenter bottomSheetBarPresenter;

    @Subscribe
    @UiThread
    public void displayHeadsetWarning(NRRadioAvailabilityEvent event) {
        HeadsetHelper.getInstance().displayHeadPhoneWarning(getActivity(), event);
    }

    @Subscribe
    @UiThread
    public void headsetDisconnected(NRHeadSetStateEvent event) {
        // Only compatible devices restyle, because incompatible ones hide the stream and speaker
        // items in setUpStreamMenuItem.
        if (AppPreferences.getInstance().isDeviceCompatible()) {
            setToggleSpeakerState();
            setUpStreamMenuItem();
        }
    }

    @Override
    public void setBottomSheetAdapter(RecyclerView.Adapter adapter) {
        btRecyclerView.setAdapter(adapter);
    }

    @Override
    public void displayBottomSheet() {
        bottomSheetBarPresenter.displayBottomSheet();
    }

    @Override
    @Click(R.id.bottom_sheet_background)
    public void hideBottomSheet() {
        bottomSheetBarPresenter.hideBottomSheet();
    }

    /**
     * Has a side effect: an open sheet is closed and true is returned, so the back press is
     * consumed; otherwise false lets it continue.
     */
    @Override
    public boolean isBottomSheetOpen() {
        if (bottomSheetBarPresenter.isBottomSheetOpened()) {
            hideBottomSheet();
            return true;
        }
        return false;
    }


    // **************** BEGIN WELCOME OVERLAY UI ****************
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void radioResult(NRRadioResult result) {
        // Sticky delivery hands over the last posted result as soon as onResume registers. The
        // action is saved before actions 1 and 3 trigger the overlay.
        AppPreferences.getInstance().saveRadioState(result.action);
        if (result.action == 3 || result.action == 1) {
            displayWelcomeOverlay();
        }
    }

    private void displayWelcomeOverlay() {
        if (AppPreferences.getInstance().isDeviceCompatible()) {
            // The Handler binds to the main looper, since ThreadMode.MAIN runs radioResult there.
            // The overlay appears after 1000 ms.
            new Handler().postDelayed(() -> {
                welcomeOverlay();
            }, 1000);
        }
    }

    /**
     * Priority 1 with a positive frequency shows the tutorial_nps layout, and priority 0 with a
     * streamable station shows tutorial_nps_fm. Anything else, including no station, shows
     * nothing. showOnce(TAG) limits it to one showing for this key.
     */
    final void welcomeOverlay() {
        StationInfo stationInfo = NextRadioApplication.getInstance().getStationInfo();

        int tutorialView;
        if (UserState.getInstance().getUserPriority() == 1 &&
                stationInfo != null && stationInfo.getFrequencyHz() > 0) {
            tutorialView = R.layout.tutorial_nps;
        } else if (UserState.getInstance().getUserPriority() == 0 &&
                stationInfo != null && stationInfo.isStreamable()) {
            tutorialView = R.layout.tutorial_nps_fm;
        } else {
            return;
        }
        try {
            TutoShowcase.from(getActivity()).setContentView(tutorialView)
                    .on(NRUtils.getOverflowMenuButton(getActivity()))
                    .addCircle(1.2f).withBorder().showOnce(TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // **************** BEGIN PERMISSION TO SHARE IMAGE UI ****************

    @Override
    public void onExternalStoragePermissionRequired() {
        // The flag marks this request as a share request; onStoragePermissionRequested clears it.
        PermissionUtil.isSharePermissionRequested = true;
        PermissionUtil.getInstance().requestStoragePermission(getActivity(), getResources()
                .getString(R.string.permission_store_share_msg));
    }

    @Override
    public String onLoadImageToShare(String imageUrl) {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionUtil, passing false as its last argument.
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions,
                grantResults, getActivity(), false);
    }

    @Override
    public void onStoragePermissionRequested(boolean isAccepted) {
        // The flag is cleared only when permission is accepted; a denial leaves it set.
        if (isAccepted && PermissionUtil.isSharePermissionRequested) {
            PermissionUtil.isSharePermissionRequested = false;
        }
    }

    @Override
    public void onLocationPermissionRequested(boolean isAccepted) {

    }

    @Override
    public void onAudioPermissionRequested(boolean isAccepted) {

    }

    @Override
    public RecyclerView getRecycleView() {
        return btRecyclerView;
    }

    @Override
    public RelativeLayout getBottomSheet() {
        return bottomSheet;
    }

    @Override
    public View getBottomSheetBackground() {
        return bottomSheetBackground;
    }

//Amazon Tablet Specific work

    private void getDeviceHeightAndWidth() {
        // Only Amazon devices are adjusted. A height under 570 px pulls the shadow up 30 px and
        // the tablet bar up 15 px; taller screens pull only the shadow up 20 px.
        if (NextRadioApplication.getInstance().isAmazonDevice()) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            if (displayMetrics.heightPixels < 570) {
                setMargins(playingBarShadow, -30);
                setMargins(nowPlayingBarTablet, -15);
            } else {
                setMargins(playingBarShadow, -20);
            }
        }
    }

    /**
     * The value becomes the top margin, and the other three margins are reset to 0. Views whose
     * layout params have no margins are left unchanged.
     */
    private void setMargins(View view, int padding) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams positionMarginParams = (ViewGroup.MarginLayoutParams) view
                    .getLayoutParams();
            positionMarginParams.setMargins(0, padding,
                    0, 0);
            view.requestLayout();
        }
    }

}
