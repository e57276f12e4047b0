/*
 * Drives the now-playing screen on both phones, hosted by NowPlayingActivity, and tablets, hosted
 * by StationsActivity. It builds a pager with a detail page and a station-info page, plus a bottom
 * sheet run by BottomSheetBarPresenter. On each resume it registers with the event bus and
 * subscribes to the radio event observable on the main thread. Every event that carries a station
 * passes through setStation, which updates the toolbar title, the options menu and the optional
 * recently-played tab. Pager scrolling drives the playing bar's image animation and closes the
 * bottom sheet. The subscription and bus registration last from onResume to onPause, and the
 * disposable container lasts from afterViews to onDestroyView.
 */
package com.altelor.nextradio.fragments

import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.github.florent37.tutoshowcase.TutoShowcase
import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.core.objects.StationInfo
import com.altelor.core.reporting.ReportingTracker
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.NextRadioSDKWrapperProvider
import com.altelor.nextradio.R
import com.altelor.nextradio.UserState
import com.altelor.nextradio.activities.NavigationBaseActivity
import com.altelor.nextradio.activities.NowPlayingActivity
import com.altelor.nextradio.activities.StationsActivity
import com.altelor.nextradio.adapters.FragmentListPagerAdapter
import com.altelor.nextradio.imageloaders.transformation.CustomPageTransformer
import com.altelor.nextradio.ottos.NRHeadSetStateEvent
import com.altelor.nextradio.ottos.NRRadioAvailabilityEvent
import com.altelor.nextradio.ottos.NRRadioResult
import com.altelor.nextradio.ottos.NetworkStateEvent
import com.altelor.nextradio.presenters.BottomSheetBarPresenter
import com.altelor.nextradio.views.BottomSheetContract
import com.altelor.nextradio.views.NowPlayingBarView
import com.altelor.nextradio.widgets.NowPlayingBarTablet
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.sdk.androidSDK.actions.ShareEventAction
import com.altelor.sdk.androidSDK.interfaces.IStorageRequestPermission
import com.altelor.utils.AnimUtils
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.HeadsetHelper
import com.altelor.utils.NRUtils
import com.altelor.utils.NetworkUtils
import com.altelor.utils.PermissionUtil
import com.altelor.utils.deeplink.Referrer
import com.altelor.utils.deviceinfo.CountryManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import android.support.design.widget.TabLayout
import com.altelor.nextradio.widgets.NowPlayingBar

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The implemented interfaces give the host a back-press hook, give the presenter access to the
 * sheet's views, receive share and permission callbacks, and handle taps on the playing bars and
 * the sheet backdrop.
 */
class NowPlayingFragment : BaseFragment(), BottomSheetContract.View, IStorageRequestPermission, PermissionUtil.OnPermissionRequestListener, NowPlayingActivity.OnBackPressedCheck, View.OnClickListener {

    /**
     * Latest station from the event stream, compared by reference in setStation. It is null until
     * the first event and is reset to null on network reconnect and in onDestroyView, so the next
     * event takes the full update path.
     */
    private var station: StationInfo? = null

    /**
     * Non-null exactly while setupRecentlyPlayedTab has added the recently-played page to the
     * adapter, which keeps the page from being added twice.
     */
    private var recentFragment: RecentlyPlayedFragment? = null
    private var adapter: FragmentListPagerAdapter? = null

    private var favoriteMenuItem: MenuItem? = null
    private var streamMenuItem: MenuItem? = null
    private var speakerMenuItem: MenuItem? = null
    private var playBackSettingMenuItem: MenuItem? = null

    private var nowPlayingBarView: NowPlayingBarView? = null
    /**
     * These defaults are replaced from string resources in updateMenuTitles. The stream item's
     * title doubles as its state, because onOptionsItemSelected branches on whether the title
     * contains listenToFm.
     */
    private var listenToFm = "Listen To FM"
    private var streamStation = "Stream Station"

    private var bottomSheetBarPresenter: BottomSheetBarPresenter? = null
    /**
     * Created in afterViews and cleared and nulled in onDestroyView. setupRadioEventSubscription
     * does nothing while it is null.
     */
    private var compositeDisposable: CompositeDisposable? = null

    private var nowPlayingDetailFragment: NowPlayingDetailDetailFragment? = null
    /**
     * Event that last updated the station. It is passed to the favorite update when a station is
     * favorited.
     */
    private var eventInfo: NextRadioEventInfo? = null

    private val isTablet: Boolean
        get() = AppUsageProperties.isTablet

    /**
     * Each getter runs findViewById on every access, so it returns null before the view exists,
     * after it is destroyed, or when the layout lacks that id, such as the phone bar on tablets.
     */
    private val nowPlayingBar get() = view?.findViewById<NowPlayingBar>(R.id.nowPlayingBar)
    private val nowPlayingBarTablet get() = view?.findViewById<NowPlayingBarTablet>(R.id.nowPlayingBarTablet)
    private val playingBarShadow get() = view?.findViewById<View>(R.id.playingBarShadow)
    private val bottomSheetBackgroundView get() = view?.findViewById<View>(R.id.bottomSheetBackgroundView)
    private val pager get() = view?.findViewById<ViewPager>(R.id.pager)
    private val tabs get() = view?.findViewById<TabLayout>(R.id.tabs)
    private val toolbar get() = view?.findViewById<Toolbar>(R.id.toolbar)
    private val appBarLayout get() = view?.findViewById<AppBarLayout>(R.id.appBarLayout)
    private val btRecyclerView get() = view?.findViewById<RecyclerView>(R.id.btRecyclerView)
    private val bottomSheetLayout get() = view?.findViewById<RelativeLayout>(R.id.bottomSheetLayout)

    /**
     * Back-press hook: when the sheet is open it closes the sheet and returns true. Otherwise it
     * returns false, so the back press is left to the caller.
     */
    override fun isBottomSheetOpen(): Boolean {
        if (bottomSheetBarPresenter!!.isBottomSheetOpened) {
            hideBottomSheet()
            return true
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_now_playing, container, false)
        setHasOptionsMenu(true)
        // The presenter is created here, before onViewCreated, because afterViews calls
        // setupBottomSheet on it.
        bottomSheetBarPresenter = BottomSheetBarPresenter(this, activity)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        afterViews()
    }

    private fun afterViews() {
        // The host activity must be StationsActivity on tablets and NowPlayingActivity on phones,
        // or these casts throw. nowPlayingBarView then points at whichever bar the layout
        // provides.
        if (isTablet) {
            (activity as StationsActivity).appNowPlayingContainer?.visibility = View.GONE
            (activity as StationsActivity).changeActionBarToBack()
            nowPlayingBarTablet?.setBottomSheetManager(activity?.getSupportFragmentManager())
            nowPlayingBarView = nowPlayingBarTablet
        } else {
            (activity as NowPlayingActivity).showBackButton()
            (activity as NowPlayingActivity)
                .setOnBackPressedCheck(this)
            nowPlayingBarView = nowPlayingBar
            setUpToolBar()
        }

        playingBarShadow?.visibility = View.INVISIBLE

        // Created before the first onResume, so the subscription set up there has a container.
        compositeDisposable = CompositeDisposable()
        ShareEventAction.setCallBack(this)
        PermissionUtil.getInstance().setPermissionListener(this)
        // Loads the real menu labels before any menu title is set, since every later title
        // comparison uses these strings.
        updateMenuTitles()
        setupViewPager()
        bottomSheetBarPresenter?.setupBottomSheet()
        getDeviceHeightAndWidth()
        setUpClickListeners()
    }

    override fun onResume() {
        super.onResume()
        // Requires the fragment to be attached, because the !! throws if activity is null.
        Referrer.setDisplayed(activity!!, true)
        NextRadioApplication.registerWithBus(this)
        // While this screen is shown, the hardware volume keys adjust the music stream.
        activity?.volumeControlStream = AudioManager.STREAM_MUSIC
        getStationsForAmazonTablet()

        // Set to false while resumed and back to true in onPause.
        ReportingTracker.stopVisualReport = false
        setupRadioEventSubscription()
        updateRecordFocusData()

        if (isTablet) {
            updateToolBarElevation(0f)
            (activity as StationsActivity).resetNavigationView()
        }
    }

    @Subscribe
    fun onNetworkStateReceived(event: NetworkStateEvent) {
        // On reconnect the station is cleared and the subscription is rebuilt, so the next event
        // refreshes the title, menu and recently-played tab even if it carries the same station
        // object. The Wi-Fi check runs for every network event, connected or not.
        if (event.networkState) {
            station = null
            setupRadioEventSubscription()
        }
        stopStreamingStationIfNoWifi()
    }

    private fun updateRecordFocusData() {
        if (!isTablet) {
            // Phones only. It passes the radio state that radioResult last saved to the SDK.
            NextRadioAndroid.getInstance().recordFocusChanges(AppPreferences.getInstance().getRadioState())
        }
    }

    private fun setupRadioEventSubscription() {
        // Only subscribes while compositeDisposable exists, i.e. between afterViews and
        // onDestroyView. Each call (every onResume and every network reconnect) replaces the
        // previous subscription in the same container.
        if (compositeDisposable != null) {
            // Clearing first leaves at most one live subscription, even though this runs on every
            // resume and every reconnect.
            compositeDisposable!!.clear()
            compositeDisposable!!.add(NextRadioSDKWrapperProvider
                .getInstance()
                .radioEventObservable
                .observeOn(AndroidSchedulers.mainThread())
                .filter { nextRadioEvent -> nextRadioEvent.hasAttachedStation() }
                .map { nextRadioEvent ->
                    makeEventRequestAgain(nextRadioEvent.currentEvent)
                    // Stored before the station moves downstream, so a favorite made after this
                    // event sends this event's info. If the observable signals an error, the error
                    // is printed and, by Rx rules, the subscription ends until the next resume or
                    // reconnect.
                    eventInfo = nextRadioEvent.currentEvent
                    nextRadioEvent.currentEvent.stationInfo
                }
                .subscribe({ stationInfo -> setStation(stationInfo) }, { e -> e.printStackTrace() }))
        }
    }


    private fun stopStreamingStationIfNoWifi() {
        // A stream is stopped only when Wi-Fi is missing, the user is in streaming mode, the
        // Wi-Fi-only preference is on and the device is a phone. Tablets keep streaming.
        if (!NetworkUtils.isWifiAvailable(activity) && UserState.getInstance().inStreamingMode) {
            if (AppPreferences.getInstance().isStreamingOnlyUsingWifiEnabled() && !isTablet) {
                UserState.getInstance().stopStream()
            }
        }
    }

    private fun setUpClickListeners() {
        nowPlayingBar?.setOnClickListener(this)
        nowPlayingBarTablet?.setOnClickListener(this)
        bottomSheetBackgroundView?.setOnClickListener(this)
    }

    override fun onClick(clickView: View?) {
        when (clickView?.id) {
            // A tap on either playing bar scrolls back to page 0 with animation, and a tap on the
            // dimmed backdrop closes the sheet.
            R.id.layoutPlayingBar, R.id.nowPlayingBarTablet -> pager?.setCurrentItem(0, true)
            R.id.bottomSheetBackgroundView -> hideBottomSheet()
        }
    }

    private fun setStation(station: StationInfo) {
        // The same object arriving again only refreshes the stream item's title and style. A new
        // station also rebuilds the recently-played tab, the menu state, the shared stationId and
        // the title.
        if (this.station === station) {
            updateMenuItemValues()
            return
        }
        this.station = station
        updateMenuItemValues()
        setupRecentlyPlayedTab()

        // The menu may not be inflated yet. In that case onCreateOptionsMenu applies the state
        // once it has the items.
        if (null != favoriteMenuItem) {
            setMenuState()
        }
        // Stored in the companion object, so it outlives this fragment instance.
        stationId = station.publicStationID.toString()
        setToolBarTitle()
    }

    private fun setToolBarTitle() {
        if (isTablet) {
            (activity as StationsActivity).setActionBarTitle(station?.frequencyAndCallLetters())
        } else {
            toolbar?.title = station?.frequencyAndCallLetters()
            AnimUtils.animateToolbar(toolbar, activity)
        }
    }

    /**
     * Once the activity has been destroyed, pushes the current event's metadata to the stream
     * or tunes the radio to the event's station again.
     */
    private fun makeEventRequestAgain(nextRadioEventInfo: NextRadioEventInfo?) {
        if (AppPreferences.getInstance().getValueWithKey(AppPreferences.ACTIVITY_DESTROYED)) {
            // The flag is consumed here, so only the first event after it was set resends metadata
            // or retunes. When both are on, streaming is handled and the radio branch is skipped.
            AppPreferences.getInstance().saveValueAndKey(AppPreferences.ACTIVITY_DESTROYED, false)
            // Condition for streaming station
            if (NextRadioSDKWrapperProvider.mStreamIsOn && nextRadioEventInfo != null) {
                NextRadioSDKWrapperProvider.getInstance()
                    .updateStreamMetadata(AppUsageProperties.getInstance().stationInfo,
                        nextRadioEventInfo.artist, nextRadioEventInfo.title)
            }
            // Condition for Radio station only
            else if (NextRadioSDKWrapperProvider.mRadioIsOn && nextRadioEventInfo != null) {
                val stationInfo = nextRadioEventInfo.stationInfo
                NextRadioSDKWrapperProvider.getInstance().startListeningToStation(stationInfo.getFrequencyHz(), 0)
            }
        }
    }

    private fun setupRecentlyPlayedTab() {
        // Adds the page only when the station has a recently-played list, there is no such page
        // yet and a network connection exists. The page is removed when a later station has no
        // list. With a list but no network, nothing changes. This relies on station being
        // non-null, which setStation guarantees.
        if (null != adapter && station!!.hasRecentlyPlayedList
            && null == recentFragment && NetworkUtils.isNetworkConnectionAvailable(activity)) {
            recentFragment = RecentlyPlayedFragment.newInstance()
            adapter?.addFragment(recentFragment as PagerFragment)
            adapter?.notifyDataSetChanged()
        } else if (null != adapter && !station?.hasRecentlyPlayedList!!
            && null != recentFragment) {
            // After removal recentFragment is nulled, so a later station with a list can add the
            // page again.
            adapter?.removeFragment(recentFragment as PagerFragment)
            recentFragment = null
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing stops visual reporting, leaves the bus and drops the radio subscription.
        ReportingTracker.stopVisualReport = true
        NextRadioApplication.unregisterWithBus(this)
        // onResume subscribes again.
        compositeDisposable?.clear()
    }

    override fun onDestroy() {
        // Tablet teardown undoes afterViews and onResume: it shows the host's now-playing
        // container again, restores the home action bar, refreshes the tablet bar's actions and
        // sets elevation back to 8 from the 0 set in onResume.
        if (isTablet) {
            (activity as StationsActivity).appNowPlayingContainer?.visibility = View.VISIBLE
            (activity as StationsActivity).changeActionBarToHome()
            if ((activity as StationsActivity).findViewById<NowPlayingBarTablet>(R.id.nowPlayingBarTablet) != null) {
                (activity as StationsActivity).findViewById<NowPlayingBarTablet>(R.id.nowPlayingBarTablet)?.tabletPresenter?.updatedCtaActions()
            }
            // Runs before super.onDestroy, while activity is still reachable.
            updateToolBarElevation(8f)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ShareEventAction.disableCallBack()
        // Nulling the container makes later calls to setupRadioEventSubscription no-ops for this
        // view. The share callback is released, and station and event state are dropped with the
        // view.
        if (compositeDisposable != null) {
            compositeDisposable!!.clear()
            compositeDisposable = null
        }
        adapter = null
        station = null
        bottomSheetBarPresenter = null
        eventInfo = null
    }

    private fun setUpToolBar() {
        // Phones only. The layout's toolbar becomes the support action bar, and its navigation
        // icon acts like the system back button, which goes through isBottomSheetOpen first.
        val activity = getActivity() as NowPlayingActivity?
        activity?.setSupportActionBar(toolbar)
        toolbar?.setNavigationOnClickListener { activity?.onBackPressed() }
        activity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity?.supportActionBar?.setDisplayShowTitleEnabled(true)
        activity?.supportActionBar?.setDisplayUseLogoEnabled(false)
    }

    private fun updateToolBarElevation(updateVal: Float) {
        // View elevation needs API level 21 (LOLLIPOP) or higher. On older versions nothing
        // changes. Both this fragment's app bar and the host's toolbar and app bar get the same
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (activity?.findViewById<AppBarLayout>(R.id.appBarLayout) != null) {
                appBarLayout?.elevation = updateVal
                (activity as StationsActivity).findViewById<Toolbar>(R.id.toolbar).elevation = updateVal
                (activity as StationsActivity).findViewById<AppBarLayout>(R.id.appBarLayout)?.elevation = updateVal
            }
        }
    }

    private fun setupViewPager() {
        // The adapter must exist before it is attached. The tabs then take their titles and count
        // from the pager.
        createAdapter()
        pager?.setAdapter(adapter)
        tabs?.setupWithViewPager(pager)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Skipped when the fragment is detached, because the menu inflater comes from the
        // activity.
        if (!isAdded || activity == null) {
            return
        }

        val inflater = getActivity()?.getMenuInflater()
        inflater?.inflate(R.menu.now_playing, menu)
        // Cached items are null until the menu is created, and every styling method tolerates
        // that.
        favoriteMenuItem = menu?.findItem(R.id.action_favorite)
        streamMenuItem = menu?.findItem(R.id.action_toggle_stream)
        speakerMenuItem = menu?.findItem(R.id.action_toggle_speaker)
        playBackSettingMenuItem = menu?.findItem(R.id.action_playback_settings)

        // The station may arrive before the menu. In that case the state is applied here instead
        // of in setStation.
        if (null != station) {
            setMenuState()
        }
    }

    private fun setMenuState() {
        setInitialFavoritedState()
        setUpStreamMenuItem()
        setToggleSpeakerState()
    }

    private fun updateMenuItemValues() {
        // Requires station to be set. For a streamable station, user priority false shows "Stream
        // Station" and true shows "Listen To FM". setUpStreamMenuItem then recolours the plain
        // title.
        if (streamMenuItem != null && station!!.isStreamable) {
            if (!AppPreferences.getInstance().getUserPriority()) {
                streamMenuItem?.setTitle(streamStation)
            } else {
                streamMenuItem?.setTitle(listenToFm)
            }
            setUpStreamMenuItem()
        }
    }

    private fun setUpStreamMenuItem() {
        try {
            // In a country where the app is not allowed, the playback settings item is hidden.
            if (!CountryManager.isAppAllowedForThisCountry()) {
                playBackSettingMenuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                playBackSettingMenuItem?.setVisible(false)
            }
            // An incompatible device has no tuner controls, so the stream and speaker items are
            // hidden and favorites pin to the bar.
            if (!AppPreferences.getInstance().isDeviceCompatible()) {
                favoriteMenuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                speakerMenuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                streamMenuItem?.setVisible(false)
                speakerMenuItem?.setVisible(false)
            } else if ((UserState.getInstance().inStreamingMode || NextRadioSDKWrapperProvider.mStreamIsOn) && !station!!.isHdChannel) {
                if (AppPreferences.getInstance().getUserPriority()) {
                    streamMenuItem?.setTitle(listenToFm)
                }
                styleMenuButton(streamMenuItem, if (station!!.isLocal && AppUsageProperties.getInstance().isHeadphonesPluggedIn()) ACTION_ACTIVE else ACTION_DISABLED)
            } else if (station != null && station!!.streamType == null || (station != null && station!!.isHdChannel)) {
                styleMenuButton(streamMenuItem, ACTION_DISABLED)
            } else if (!AppPreferences.getInstance().isFmOnlyModeEnabled()) {
                if (station != null && station!!.isLocal) {
                    styleMenuButton(streamMenuItem, ACTION_ACTIVE)
                }
            } else {
                styleMenuButton(streamMenuItem, ACTION_DISABLED)
            }
            // The network check always runs last. Without any connection, or with only mobile data
            // while the Wi-Fi-only preference is on, the item is disabled.
            if (NetworkUtils.isNetworkConnectionAvailable(getActivity())) {
                if (AppPreferences.getInstance().isStreamingOnlyUsingWifiEnabled() && !NetworkUtils.isWifiAvailable(activity)) {
                    styleMenuButton(streamMenuItem, ACTION_DISABLED)
                }
            } else {
                styleMenuButton(streamMenuItem, ACTION_DISABLED)
            }
            // Checked after the styling, so in a disallowed country the stream item is hidden
            // whatever its style.
            if (!CountryManager.isAppAllowedForThisCountry()) {
                streamMenuItem?.setVisible(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Sets the favorite icon's state from the station's favorited flag.
     */
    private fun setInitialFavoritedState() {
        // Throws if station or its favorited flag is null. setMenuState is called only after
        // station is set.
        val isFavorite = station!!.isFavorited!!

        if (isFavorite) {
            favoriteMenuItem?.setIcon(R.drawable.ic_favorite_blue)
        } else {
            favoriteMenuItem?.setIcon(R.drawable.ic_favorite_white)
        }
    }

    /**
     * Sets the speaker/headphone detector icon to its corresponding action
     * state and the functionality/state of the using speaker.
     */
    private fun setToggleSpeakerState() {
        // With headphones plugged in, active speaker output gives the highlighted CURRENT style
        // and headphone output gives ACTIVE. Unplugged, the item is disabled.
        if (AppUsageProperties.getInstance().isHeadphonesPluggedIn()) {
            if (AppPreferences.getInstance().getOutPutSpeakerState()) {
                styleMenuButton(speakerMenuItem, ACTION_CURRENT)
            } else {
                styleMenuButton(speakerMenuItem, ACTION_ACTIVE)
            }
        } else {
            styleMenuButton(speakerMenuItem, ACTION_DISABLED)
        }
    }

    /**
     * Colours the whole current title with a span from 0 to its length. CURRENT is blue, ACTIVE
     * black and DISABLED gray with the item disabled. Any other value leaves the item untouched,
     * and errors such as a detached activity are only printed.
     */
    private fun styleMenuButton(view: MenuItem?, state: Int) {
        if (view == null) {
            return
        }


        try {
            val spannable = SpannableString(view.getTitle())

            if (state == ACTION_CURRENT) {
                view.isEnabled = true
                spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity!!, R.color.blue_3)), 0, spannable.length, 0)
                view.setTitle(spannable)
            } else if (state == ACTION_ACTIVE) {
                view.isEnabled = true
                spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity!!, R.color.black)), 0, spannable.length, 0)
                view.setTitle(spannable)
            } else if (state == ACTION_DISABLED) {
                view.isEnabled = false
                spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity!!, R.color.gray_1)), 0, spannable.length, 0)
                view.setTitle(spannable)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Throws if item is null. Every handled id returns true, and unknown ids go to the
        // superclass.
        when (item!!.itemId) {
            android.R.id.home -> return true
            R.id.action_favorite -> {
                AppUsageProperties.getInstance().setLiveGuideUpdateFlag(false)
                if (null != station) {
                    // Passes the current favorited state, and favoriteStation inverts it.
                    favoriteStation(station!!.isFavorited!!)
                }
                return true
            }
            R.id.action_playback_settings -> {
                // Phones finish the activity with the openSettings flag raised. Tablets switch the
                // navigation activity's fragment instead.
                AppUsageProperties.openSettings = true
                if (!isTablet) {
                    getActivity()!!.finish()
                } else {
                    (getActivity() as NavigationBaseActivity).displayFragment(4)
                }
                return true
            }
            R.id.action_toggle_speaker -> {
                // Flips the saved output first, so setToggleSpeakerState styles the item from the
                // new value before UserState toggles the speaker.
                updateSpeakerMode()
                setToggleSpeakerState()
                AppPreferences.getInstance().saveSpeakerIconToggleState(true)
                UserState.getInstance().toggleSpeaker()
                return true
            }
            R.id.action_toggle_stream -> {
                // "Listen To FM" in the title sets priority false, posts the action with true and
                // relabels to "Stream Station". Otherwise priority becomes true and the label
                // becomes "Listen To FM". Either way the new title is plain and unstyled.
                if (item.getTitle().toString().contains(listenToFm)) {
                    AppPreferences.getInstance().setUserPriority(false)
                    UserState.getInstance().postNowPlayingActivityAction(station, true)
                    item.setTitle(streamStation)
                    setToggleSpeakerState()
                } else {
                    AppPreferences.getInstance().setUserPriority(true)
                    UserState.getInstance().postNowPlayingActivityAction(station, false)
                    item.setTitle(listenToFm)
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun updateMenuTitles() {
        // Needs the fragment attached, since resources is read. It runs in afterViews, before the
        // menu or any station event uses these labels.
        listenToFm = resources.getString(R.string.listen_to_fm)
        streamStation = resources.getString(R.string.stream_station)
    }

    private fun updateSpeakerMode() {
        // Flips the saved output-to-speaker preference.
        if (AppPreferences.getInstance().getOutPutSpeakerState()) {
            AppPreferences.getInstance().saveOutputToSpeaker(false)
        } else {
            AppPreferences.getInstance().saveOutputToSpeaker(true)
        }
    }

    private fun favoriteStation(isFavourite: Boolean) {
        // The argument is the state before the tap. Favoriting sets the blue icon and sends the
        // latest event info, while unfavoriting sets the white icon and sends no event.
        if (!isFavourite) {
            favoriteMenuItem?.setIcon(R.drawable.ic_favorite_blue)
            station?.isFavorited = true
            NextRadioAndroid.getInstance().updateFavoriteStatus(station, true, eventInfo)
        } else {
            favoriteMenuItem?.setIcon(R.drawable.ic_favorite_white)
            station?.isFavorited = false
            NextRadioAndroid.getInstance().updateFavoriteStatus(station, false)
        }
    }

    private fun createAdapter() {
        // Page 0 is the detail page, which POSITION_NOW_PLAYING and the scroll handling rely on,
        // and page 1 is station info. A recently-played page may be appended later.
        adapter = FragmentListPagerAdapter(childFragmentManager)
        nowPlayingDetailFragment = NowPlayingDetailDetailFragment.newInstance()
        adapter?.addFragment(nowPlayingDetailFragment as PagerFragment)
        adapter?.addFragment(StationInfoFragment.newInstance() as PagerFragment)
        setViewPagerListener()
    }


    private fun setViewPagerListener() {

        pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            // This state belongs to the listener. mPreviousPosition is the page selected before
            // the current one, so the idle handler can replay a finished scroll.
            private var mCurrentPosition = 0
            private var initialImageX: Int? = null
            private var mPreviousPosition = 0

            override fun onPageSelected(position: Int) {
                mPreviousPosition = mCurrentPosition
                mCurrentPosition = position
            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {

                if (position == 0) {
                    if (isTablet) {
                        // Rounds the offset scaled to 60 to the nearest integer. For example, 0.5
                        // × 60 + 0.5 = 30.5, which gives 30, and an offset of 1.0 gives 60.
                        var leftPadding = (positionOffset * 60 + 0.5f).toInt()
                        nowPlayingBarTablet?.setBarPadding(leftPadding)
                    }
                    // An offset of exactly 0 means page 0 is fully shown, so the bar hides its
                    // image and the detail page finishes its slide-in. Any other offset starts the
                    // slide-out.
                    if (positionOffset == START_OFFSET) {
                        nowPlayingBarView?.hideImage()
                        nowPlayingDetailFragment?.onSlideInFinish()
                    } else {
                        nowPlayingBarView?.displayImage()
                        nowPlayingDetailFragment?.onSlideOutStart()
                    }
                    // The marquee runs and the shadow stays hidden only while page 0 is the
                    // pager's current item.
                    if (pager != null && pager?.getCurrentItem() == 0) {
                        nowPlayingBarView?.updateMarquee(true)
                        playingBarShadow?.visibility = View.INVISIBLE
                    } else {
                        nowPlayingBarView?.updateMarquee(false)
                        playingBarShadow?.visibility = View.VISIBLE
                    }
                    nowPlayingBarView?.setPageAnimationState(positionOffset)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

                // Any scroll state change, including drag start and settling, closes the bottom
                // sheet.
                hideBottomSheet()

                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> {
                        if (mCurrentPosition == POSITION_NOW_PLAYING) {
                            return
                        } else {
                            // Replays a completed scroll from the previous page at offset 1.0. For
                            // example, after moving from page 0 to page 1, position 0 runs with
                            // offset 1, so the image shows and tablet padding becomes 60. A
                            // previous page other than 0 does nothing, since onPageScrolled only
                            // handles position 0.
                            onPageScrolled(mPreviousPosition, FINISHED_SCROLLING, 0)
                        }
                    }
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        // At drag start the bar receives the detail image's size and screen
                        // position. Both sizes are required non-null, which fails if the detail
                        // fragment has not measured its image.
                        val imageWidth: Int? = nowPlayingDetailFragment?.measuredImageWidth
                        val imageHeight: Int? = nowPlayingDetailFragment?.measuredImageHeight
                        val imageLoc = nowPlayingDetailFragment?.imageLocationOnScreen

                        // Keep the image's first horizontal position for all later drags
                        if (initialImageX == null) {
                            initialImageX = imageLoc?.get(0)
                        } else {
                            imageLoc?.set(0, initialImageX!!)
                        }

                        nowPlayingBarView?.setAnimationImageDimensions(imageWidth!!, imageHeight!!)
                        nowPlayingBarView?.setAnimationImagePosition(imageLoc)
                    }
                }
            }
        })

        // The true flag draws pages in reverse order while CustomPageTransformer applies its
        // effect.
        pager?.setPageTransformer(true, CustomPageTransformer())
    }

    override fun getRecycleView(): RecyclerView? {
        return btRecyclerView
    }

    override fun getBottomSheet(): RelativeLayout? {
        return bottomSheetLayout
    }

    override fun getBottomSheetBackground(): View? {
        return bottomSheetBackgroundView
    }


    @Subscribe
    fun displayHeadsetWarning(event: NRRadioAvailabilityEvent) {
        HeadsetHelper.getInstance().displayHeadPhoneWarning(activity, event)
    }

    @Subscribe
    fun headsetDisconnected(event: NRHeadSetStateEvent) {
        if (AppPreferences.getInstance().isDeviceCompatible()) {
            setToggleSpeakerState()
            setUpStreamMenuItem()
        }
    }

    override fun displayBottomSheet() {
        bottomSheetBarPresenter?.displayBottomSheet()
    }

    override fun hideBottomSheet() {
        bottomSheetBarPresenter?.hideBottomSheet()
    }

    override fun setBottomSheetAdapter(adapter: RecyclerView.Adapter<*>) {
        btRecyclerView?.setAdapter(adapter)
    }

    /**
     * A sticky subscription receives the last posted result as soon as onResume registers, on the
     * main thread. The action is saved for updateRecordFocusData, and actions 1 and 3 trigger the
     * welcome overlay.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun radioResult(result: NRRadioResult) {
        AppPreferences.getInstance().saveRadioState(result.action)
        if (result.action == 3 || result.action == 1) {
            displayWelcomeOverlay()
        }
    }

    private fun displayWelcomeOverlay() {
        if (AppPreferences.getInstance().isDeviceCompatible()) {
            val handler = Handler()
            // The Handler is bound to the main thread's looper, since radioResult runs there. The
            // overlay appears one second later and only on compatible devices.
            handler.postDelayed({ welcomeOverlay() }, 1000)
        }
    }

    private fun welcomeOverlay() {

        val stationInfo = AppUsageProperties.getInstance().stationInfo

        // Priority 1 with a station tuned above 0 Hz shows the tutorial_nps layout. Priority 0
        // with a streamable station shows tutorial_nps_fm. A missing station shows nothing.
        if (UserState.getInstance().getUserPriority() == 1 &&
            stationInfo != null && stationInfo.frequencyHz > 0) {
            displayOverlay(R.layout.tutorial_nps)
        } else if (UserState.getInstance().getUserPriority() == 0 &&
            stationInfo != null && stationInfo.isStreamable) {
            displayOverlay(R.layout.tutorial_nps_fm)
        }
    }

    private fun displayOverlay(layoutId: Int) {

        try {
            // Circles the overflow menu button. showOnce with TAG means both layouts share one
            // key, so after one overlay has shown, the other does not.
            TutoShowcase.from(activity!!).setContentView(layoutId)
                .on(NRUtils.getOverflowMenuButton(getActivity()))
                .addCircle(1.2f)
                .withBorder()
                .showOnce(TAG)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onExternalStoragePermissionRequired() {
        // The flag marks that this storage request came from sharing, and
        // onStoragePermissionRequested clears it when access is granted.
        PermissionUtil.isSharePermissionRequested = true
        PermissionUtil.getInstance().requestStoragePermission(getActivity(), resources.getString
            (R.string.permission_store_share_msg))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to PermissionUtil, which reports back through the listener set in
        // afterViews.
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions,
            grantResults, activity, false)
    }

    override fun onStoragePermissionRequested(isAccepted: Boolean) {
        if (isAccepted && PermissionUtil.isSharePermissionRequested) {
            PermissionUtil.isSharePermissionRequested = false
        }
    }

    override fun onAudioPermissionRequested(isAccepted: Boolean) {

    }

    override fun onLocationPermissionRequested(isAccepted: Boolean) {}


    private fun getDeviceHeightAndWidth() {
        // Only on devices that AppUsageProperties flags with isAmazonDevice. Screens under 570
        // pixels tall shift the shadow up by 30 and the tablet bar by 15, and taller ones shift
        // the shadow up by 20. Both views must exist, or the !! throws.
        if (AppUsageProperties.getInstance().isAmazonDevice()) {
            val deviceHeight = getResources().getDisplayMetrics().heightPixels
            if (deviceHeight < 570) {
                setMargins(playingBarShadow!!, -30)
                setMargins(nowPlayingBarTablet!!, -15)
            } else {
                setMargins(playingBarShadow!!, -20)
            }
        }

    }

    private fun setMargins(view: View, top: Int) {
        // Views without margin params are left unchanged. Otherwise left, right and bottom margins
        // are set to 0 along with the new top.
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(0, top, 0, 0)
            view.requestLayout()
        }

    }

    private fun getStationsForAmazonTablet() {

    }

    /**
     * FINISHED_SCROLLING is the offset replayed after a settled swipe. The ACTION_ constants
     * select the styles in styleMenuButton.
     */
    companion object {
        const val FINISHED_SCROLLING = 1.0f
        private const val START_OFFSET = 0.0f
        private const val POSITION_NOW_PLAYING = 0
        private const val TAG = "NowPlayingFragment"
        //todo below constants belong to UI element should move to view
        private const val ACTION_CURRENT = 0
        private const val ACTION_ACTIVE = 1
        private const val ACTION_DISABLED = 2
        /**
         * Public station id of the last new station given to setStation. It is shared across
         * instances and is never cleared in this file.
         */
        var stationId: String? = null
    }
}
