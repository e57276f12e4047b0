/*
 * Runs the main stations screen. It chooses the page shown in the container and keeps the drawer,
 * action bar and now playing bar in step with it, and it handles EventBus events, deep links and
 * activity results. onCreate reads the launch flags from the intent and starts the SDK device
 * setup. afterViews then builds the drawer and shows a first page chosen from those flags or from
 * the last viewed page saved in AppPreferences. Page changes go through generateFragment or
 * displayFragment, which write currentFragmentID and mPreviousFragmentID; closing search,
 * finishing a favorites selection and some events return to mPreviousFragmentID. Station list
 * events load the station data and can open the location dialog, at most once per 23 hours unless
 * the event was forced.
 */
package com.altelor.nextradio.activities

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout

import com.github.florent37.tutoshowcase.TutoShowcase
import com.altelor.core.objects.StationInfo
import com.altelor.core.reporting.ReportingTracker
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.NextRadioSDKWrapperProvider
import com.altelor.nextradio.R
import com.altelor.nextradio.fragments.AlertDialogUtil
import com.altelor.nextradio.fragments.BasicTunerFragment
import com.altelor.nextradio.fragments.DiscoverViewFragment
import com.altelor.nextradio.fragments.FavoritesListFragment
import com.altelor.nextradio.fragments.FiltersFragment
import com.altelor.nextradio.fragments.FindFavFragment
import com.altelor.nextradio.fragments.LocationDialogFragment
import com.altelor.nextradio.fragments.NoStationsFoundDialogFragment
import com.altelor.nextradio.fragments.NowPlayingFragment
import com.altelor.nextradio.fragments.SearchFragment
import com.altelor.nextradio.ottos.FavSelectionDoneEvent
import com.altelor.nextradio.ottos.NRDeepLinkStationInfoEvent
import com.altelor.nextradio.ottos.NRDialogCloseEvent
import com.altelor.nextradio.ottos.NRDialogEvent
import com.altelor.nextradio.ottos.NRHeadSetStateEvent
import com.altelor.nextradio.ottos.NRInitCompleted
import com.altelor.nextradio.ottos.NRNavigationEvent
import com.altelor.nextradio.ottos.NRNoStationsFoundEvent
import com.altelor.nextradio.ottos.NRRadioAction
import com.altelor.nextradio.ottos.NRRadioAvailabilityEvent
import com.altelor.nextradio.ottos.NRRadioResult
import com.altelor.nextradio.ottos.NRStationListEvent
import com.altelor.nextradio.ottos.NRStationListenEvent
import com.altelor.nextradio.ottos.NetworkStateEvent
import com.altelor.nextradio.ottos.RecommendedStationsEvent
import com.altelor.nextradio.ottos.RefreshStationListEvent
import com.altelor.nextradio.ottos.UpdateBasicTunerTitleEvent
import com.altelor.nextradio.presenters.NavigationViewPresenter
import com.altelor.nextradio.presenters.StationActivityPresenter
import com.altelor.nextradio.views.BottomSheetView
import com.altelor.nextradio.views.NavigationViewContract
import com.altelor.nextradio.widgets.NowPlayingBar
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.sdk.androidSDK.fragments.ActionsDialogFragment
import com.altelor.utils.ActivityHelper
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.HeadsetHelper
import com.altelor.utils.LocationUtil
import com.altelor.utils.NRUtils
import com.altelor.utils.PermissionUtil
import com.altelor.utils.dateutils.NRDateUtils
import com.altelor.utils.deeplink.DeepLinkHelper
import com.altelor.utils.deeplink.Referrer
import com.altelor.utils.deviceinfo.RegisterDeviceInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the location dialog, basic tuner, search observable and bottom sheet callbacks; the
 * bottom sheet callbacks have empty bodies.
 */
class StationsActivity : NavigationBaseActivity(), LocationDialogFragment.OnLocationDialogListener,
    BasicTunerFragment.BasicTunerController, SearchFragment.SearchViewObserverProvider, BottomSheetView {

    private val TAG = "StationsActivity"


    /**
     * Set from the launch intent and cleared in navigateToNowPlayingWithDeepLinkURi, so the web
     * deep link of the launch intent is opened only once.
     */
    private var isReferrerAvailable: Boolean = false
    /**
     * While true, displayLocationDialog returns early. navigate clears it, and onActivityResult
     * sets it again from the result data.
     */
    private var bShowBasicTuner: Boolean = false
    private var showSearchPage: Boolean = false
    private var isFromFav: Boolean = false
    /**
     * Set together with lastCampaignId when a campaign id is first recorded; onNewIntent clears it
     * so that a later intent can record a different id.
     */
    private var isCampaignSaved: Boolean = false
    private var lastCampaignId = ""
    /**
     * True when the activity is rebuilt from saved state; defaultFragmentId then maps a last
     * viewed page of 12 to page 1.
     */
    private var isRestored: Boolean = false
    /**
     * Holds the UTC time subscription made in setUpUTCTimeUpdates; it is cleared in onDestroy.
     */
    private val disposable = CompositeDisposable()
    /**
     * While true, the next listen event that has a current event is ignored and the flag goes back
     * to false.
     */
    private var donNotUpdateEventFromSearch = false

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stations)
        // Hardware volume keys then change the music stream while this screen is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
        NRUtils.setUpOrientation(this)
        if (savedInstanceState != null) {
            isRestored = true
        }
        bShowBasicTuner = intent.getBooleanExtra(ActivityHelper.SHOW_BASIC_TUNER, false)
        showSearchPage = intent.getBooleanExtra(ActivityHelper.SHOW_SEARCH_PAGE, false)
        isReferrerAvailable = intent.getBooleanExtra(ActivityHelper.SHOW_REFERRER_LINK, false)
        // isFromFav is only overwritten when the extra is present; otherwise it keeps its false
        // starting value.
        if (intent.hasExtra(ActivityHelper.SHOW_FAV_AVAILABLE)) {
            isFromFav = intent.getBooleanExtra(ActivityHelper.SHOW_FAV_AVAILABLE, false)
        }
        setUpStatusBarColor()
        // A link, a widget or a notification can open this screen in a new process: the SDK is
        // started as the launcher does before afterViews uses it (no repeat once started).
        RegisterDeviceInfo.initDevice()
        // Runs after the status bar and the intent flags are set, because displayDefaultFragment
        // inside it reads those flags.
        afterViews()
    }

    /**
     * The order matters: the nav view is given to the presenter and the previous menu item is
     * restored before the drawer toggle, the filter panel and the first page rely on them.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun afterViews() {
        setUpActionBar()
        navPresenter().setNavView(findViewById<NavigationView>(R.id.navView))
        retrieveMenuPreviousItemId()
        //Set default title
        setActionBarTitle(getString(R.string.stationsactivity_live_view))
        setUpDrawerToggle()
        setUpHeaderClick()
        navPresenter().disableNavigationViewScrollbars()
        displayFilterFragment()
        setNavigationViewOpaqueNormal()
        displayDefaultFragment()
        findViewById<NowPlayingBar>(R.id.nowPlayingBar)?.setOnClickListener { onNowPlayingBarClick() }

        // When the radio is off, the saved choice of speaker output is reset to false.
        if (!NextRadioSDKWrapperProvider.isRadioOn()) {
            AppPreferences.getInstance().saveOutputToSpeaker(false)
        }
    }

    override fun onStart() {
        super.onStart()
        // Starts the SDK initialization in the background on every start.
        checkRegister()

        // Extras are processed on every start. Repeat starts do not reopen the same link, because
        // openShareEvent nulls the VIEW action and blanks the "link" extra after handling them.
        intent?.let {
            if (intent.extras != null) {
                openShareEvent(intent)
            }
        }
    }

    override fun checkRegister() {
        RegisterDeviceInfo.doSDKInitInBackground()
    }

    /**
     * Chooses the first page when no launch flag picks one. With the basic tuner flag it returns
     * 3, the id that showBasicTuner uses, on a compatible device and 15 otherwise. Without the
     * flag it uses the last viewed id: 10, 13, 14, 16, 1, 2 and 6 fall back to 0; 7 is kept only
     * if favorites exist; 12 becomes 1 after a restore. For example, a last viewed id of 14 opens
     * page 0.
     */
    private fun defaultFragmentId(): Int {
        val fragmentId = AppPreferences.getInstance().fragmentAsLastViewed
        return if (bShowBasicTuner) {
            if (AppPreferences.getInstance().isDeviceCompatible) {
                3
            } else {
                15
            }
        } else when (fragmentId) {
            10, 13, 14, 16, 1, 2, 6 -> 0

            7 -> if (AppPreferences.getInstance().hasFavorites) fragmentId else 0
            12 -> if (isRestored) 1 else fragmentId
            else -> fragmentId
        }
    }

    /**
     * Creates the presenter lazily. onDestroy sets it to null, so the next call builds a new one.
     * The cast throws if this activity is not a NavigationViewContract.View.
     */
    private fun navPresenter(): NavigationViewPresenter {
        if (navigationViewPresenter == null) {
            navigationViewPresenter = NavigationViewPresenter(this as NavigationViewContract.View, this)
        }
        return navigationViewPresenter as NavigationViewPresenter
    }

    private fun setNavMenuItemIcon(navMenuItem: MenuItem, isSelected: Boolean) {
        navPresenter().setNavMenuItemIcon(navMenuItem, isSelected)
    }

    override fun generateFragment(fragment: Fragment, fragmentId: Int, resId: String?) {

        // Page 14 is refused while FM-only mode is on: a dialog is shown, and the title, the saved
        // page and the fragment all stay unchanged.
        if (fragmentId == 14 && AppPreferences.getInstance().isFmOnlyModeEnabled) {
            displayDialog(getString(R.string.app_name), getString(R.string.disable_fm_option))
            return
        }

        setUpActionBarTitle(resId)
        // Page 15 is never saved as last viewed, so a relaunch does not return to it.
        if (fragmentId != 15) {
            AppPreferences.getInstance().saveFragmentAsLastViewed(fragmentId)
        }
        currentFragmentID = fragmentId
        // Pages 16 and 12 do not become the previous page, so returning to mPreviousFragmentID
        // goes back past them to the page before.
        if (fragmentId != 16 && fragmentId != 12) {
            mPreviousFragmentID = fragmentId
        }

        // The fragment is replaced first; then the menu selection is reset, the home menu items
        // are rebuilt and the filter layout is updated for the new id.
        replaceWithFragment(fragment)
        setPreviousItemSelected(0)
        setUpHomeMenuItems()
        disableFilterLayout(fragmentId)
    }

    override fun showBasicTuner() {
        // Does nothing on an incompatible device, and that includes calls made from
        // onNoStationFound and onActivityResult.
        if (!AppPreferences.getInstance().isDeviceCompatible)
            return
        // When the tuner was requested by flag, the drawer is closed and the location request time
        // is stamped. This restarts the 23 hour wait that onStationsAutoUpdating checks before it
        // prompts again.
        if (bShowBasicTuner) {
            closeDrawer(Gravity.START)
            val currentTimeMillis = System.currentTimeMillis()
            AppPreferences.getInstance().saveLocationTimeInMillis(currentTimeMillis)
        }
        refreshSpeaker()
        generateFragment(BasicTunerFragment(), 3, getString(R.string.stationsactivity_basic_tuner))
    }

    override fun showBasicTunerFromDialog() {
        closeDrawer(Gravity.START)
        // Setting the flag first makes showBasicTuner close the drawer and stamp the time, and it
        // also stops later location dialogs until navigate clears the flag.
        bShowBasicTuner = true
        showBasicTuner()
    }

    override fun toggleSpeaker() {
        toggleSpeakerPressed()
        navPresenter().toggleOutputToSpeakerIcon()
    }


    override fun updateStations() {
        // Once the referrer has been shown, station updates no longer open the location dialog.
        if (Referrer.hasBeenDisplayed(this)) return
        displayLocationDialog(true)
    }

    override fun displayLocationDialog(doRefreshData: Boolean) {

        // Returns while the search page overlay is still due, so two overlays do not compete.
        if (AppPreferences.getInstance().displaySearchPageOverlay()) return
        if (Referrer.hasBeenDisplayed(this)) return
        // Update the last location request time to the current time
        val currentTimeMillis = System.currentTimeMillis()
        // The time is saved before the checks for a dialog that is already open. Even when no new
        // dialog is shown, the 23 hour wait starts again.
        AppPreferences.getInstance().saveLocationTimeInMillis(currentTimeMillis)

        //Avoid  stacking dialogs
        val fragmentList = supportFragmentManager.findFragmentByTag("locationDialog")
        // An existing dialog with the same tag stops a new one if it is visible or if the SDK is
        // in no-data mode; a hidden dialog in normal mode lets a new one be shown.
        fragmentList?.let {
            when {
                fragmentList.isVisible -> return
                NextRadioSDKWrapperProvider.getInstance().getNoDataMode() ->
                    return
            }
        }

        if (isFinishing || bShowBasicTuner) return
        try {
            // Uses showAllowingStateLoss, so showing the dialog after the state is saved does not
            // throw; any exception is only printed.
            LocationDialogFragment.getInstance(doRefreshData).showAllowingStateLoss(supportFragmentManager, "locationDialog")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads the station data for each list event. A null event or error code 4 returns without
     * loading. Error code 0 goes straight to loading. Any other error code can first open the
     * location dialog, as worked out below.
     */
    private fun onStationsAutoUpdating(stationListEvent: NRStationListEvent?) {
        if (stationListEvent == null) {
            return
        }

        if (stationListEvent.errorCode == 4) {
            return
        }

        if (stationListEvent.errorCode != 0) {
            //Don't spam Location request, only request it once every 23 hours.
            val currentDateTimeMillis = System.currentTimeMillis()
            // 23 * 60 * 60 * 1000 = 82,800,000 ms. The product fits in an Int before it is widened
            // to Long.
            val minIntervalMillis: Long = 23 * 60 * 60 * 1000 // 23 hours

            val lastTimeMillis = AppPreferences.getInstance().locationTimeInMillis
            val wasForced = stationListEvent.wasForced

            // Example: an unforced event 5 hours after the last request gives 5 h < 23 h, so the
            // existing data is loaded and no dialog is shown. After 30 hours the permission and
            // GPS check below decides. The !! throws if no time is stored.
            if (!wasForced && (currentDateTimeMillis - lastTimeMillis!!) < minIntervalMillis) {
                StationActivityPresenter.loadCvsData(stationListEvent)
                return
            }

            // The dialog needs the location permission, and on a device flagged as Lollipop it
            // also needs GPS to be on. Other devices skip the GPS check.
            if (PermissionUtil.getInstance().isLocationPermissionGranted(this) && (AppUsageProperties.getInstance().isCurrentOSLollipop && LocationUtil.isGpsEnabled(this) || !AppUsageProperties.getInstance().isCurrentOSLollipop)) {
                // After the dialog is shown, control falls through to the load below, so the
                // existing data still loads.
                displayLocationDialog(true)
            } else {
                //Lollipop with GPS off or no location permission: load the existing data.
                StationActivityPresenter.loadCvsData(stationListEvent)
                return
            }
        }
        StationActivityPresenter.loadCvsData(stationListEvent)

    }

    override fun onLocationStationsLoaded() {
    }

    private fun displayNowPlayingBarArtImage() {
        if (findViewById<NowPlayingBar>(R.id.nowPlayingBar) != null) {
            // Called from onResume, so the bar art is refreshed each time the screen comes back.
            findViewById<NowPlayingBar>(R.id.nowPlayingBar)?.showArtImage(0)
        }
    }

    override fun onResume() {
        super.onResume()
        StationActivityPresenter.onResumeUpdates(this)
        // The activity registers itself again as the permission listener on every resume.
        PermissionUtil.getInstance().setPermissionListener(this as PermissionUtil.OnPermissionRequestListener)

        checkLanguageUpdate()

        // Pushes the event last received in onEventChanged, so other screens read the current
        // event after a return.
        AppUsageProperties.getInstance().setEventInfo(mCurrentEventInfo)
        displayNowPlayingBarArtImage()


        enableAdBanner()
        setUpUTCTimeUpdates()
        updateSettingsPage()

        //notify navigation view to toggle the speaker icon
        if (AppPreferences.getInstance().isSpeakerIconToggled) {
            // The stored flag is cleared before the icon is toggled, so a toggle request is
            // applied once.
            AppPreferences.getInstance().saveSpeakerIconToggleState(false)
            navPresenter().toggleOutputToSpeakerIcon()
        }
    }

    /**
     * Runs at most once per day. When the saved date differs from today, it reads the UTC offset
     * and hands it to UtcTimeUpdateConsumer, which saves today's date and reports that offset.
     */
    private fun setUpUTCTimeUpdates() {
        val savedUTCTime = AppPreferences.getInstance().utcDateTime
        val currentDate = NRDateUtils.getCurrentDate()
        if (savedUTCTime != currentDate) { //if same day no need to update
            val savedOffSet = NRDateUtils.getUtcTime()
            disposable.add(Observable.just(NRDateUtils.getUtcTime())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(UtcTimeUpdateConsumer(savedOffSet)))
        }
    }

    private fun updateSettingsPage() {
        // A one-time request: the flag is cleared before page 4 is shown, the same page that
        // displaySettingsFragment opens.
        if (AppUsageProperties.openSettings) {
            AppUsageProperties.openSettings = false
            displayFragment(4)
        }
    }

    override fun onPause() {
        super.onPause()
        // Sets a flag on ReportingTracker on every pause; nothing in this activity sets it back.
        ReportingTracker.stopVisualReport = true
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.clear()
        // Dropping the presenter makes navPresenter build a fresh one if it is called later.
        navigationViewPresenter = null
    }

    /**
     * The filter layout is set before the presenter switches the page, so both follow the same id.
     */
    override fun displayFragment(currFragmentID: Int) {
        disableFilterLayout(currFragmentID)
        displayNavFragment(currFragmentID)
    }

    override fun setCurrentFragmentId(fragmentID: Int) {
        currentFragmentID = fragmentID
    }

    private fun displayNavFragment(currFragmentID: Int) {
        navPresenter().displayFragment(currFragmentID)
    }

    /**
     * Uses commitAllowingStateLoss, so a replace after onSaveInstanceState does not throw, but the
     * change may be lost if the activity is rebuilt.
     */
    private fun replaceWithFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            replace(R.id.container, fragment)
        }.commitAllowingStateLoss()
    }

    private fun setUpActionBarTitle(resId: String?) {
        resId?.let {
            setActionBarTitle(resId)
        }
    }

    private fun displaySearchFragment(isFrom: Int) {
        replaceWithFragment(SearchFragment.newInstance(isFrom))
    }

    private fun displayFilterFragment() {
        // The filter panel lives in its own container, apart from the page container that
        // replaceWithFragment changes.
        supportFragmentManager.beginTransaction()
            .replace(R.id.filterContent, FiltersFragment())
            .commitAllowingStateLoss()
    }

    /**
     * Unlike generateFragment, this does not change currentFragmentID, the last viewed page or the
     * previous page; displayDiscoverFragment works the same way.
     */
    override fun displayFindFavFragment() {
        setUpActionBarTitle(getString(R.string.find_faves))
        hideAllMenuItems()
        replaceWithFragment(FindFavFragment())
    }

    override fun displayDiscoverFragment() {
        setNavMenuItemChecked(R.id.nav_discover)
        setUpActionBarTitle(getString(R.string.discover_more))
        hideAllMenuItems()
        replaceWithFragment(DiscoverViewFragment())
    }

    fun setNavMenuItemChecked(i: Int) {
        findViewById<NavigationView>(R.id.navView)?.setCheckedItem(i)

    }

    /**
     * Shows a tutorial that circles the search action. A tap on the content or on the circle opens
     * the search page. Any exception is printed and the tutorial is skipped.
     */
    private fun displaySearchOverlay() {
        try {
            val tutoShowcase = TutoShowcase.from(this)
            tutoShowcase.setContentView(R.layout.tutorial_serach)
                .onClickContentView(R.id.root_view_tutorial) { openSearchPage(tutoShowcase) }
                .on(R.id.action_search)
                .addCircle()
                .withBorder()
                .onClick { openSearchPage(tutoShowcase) }
            tutoShowcase.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openSearchPage(tutoShowcase: TutoShowcase) {
        // The tutorial is dismissed before page 11 is shown.
        tutoShowcase.dismiss()
        displayNavFragment(11)
        setPreviousItemSelected(0)
    }

    /**
     * Order of priority: referrer link, then favorites, then search overlay, then the saved or
     * flagged default page.
     */
    private fun displayDefaultFragment() {
        if (isReferrerAvailable) {
            displayNavFragment(0)
            navigateToNowPlayingWithDeepLinkURi()
        } else if (isFromFav) {
            // Cleared so the favorites page is not opened again from this flag.
            isFromFav = false
            displayNavFragment(1)
            setPreviousItemSelected(0)
        } else if (showSearchPage) {
            // This branch only schedules the tutorial, which is posted to run 1000 ms later.
            Handler().postDelayed({ displaySearchOverlay() }, 1000L)
        } else {
            val defaultFragmentId = defaultFragmentId()
            // The id is stored before displayFragment, so handlers called during the switch see
            // the new page.
            currentFragmentID = defaultFragmentId
            displayFragment(defaultFragmentId)
            setPreviousItemSelected(0)
        }
    }

    private fun navigateToNowPlayingWithDeepLinkURi() {
        if (isReferrerAvailable) {
            // Cleared before the link is opened, so the same intent is not handled twice.
            isReferrerAvailable = false
            webDeepLink(intent)
        }
    }

    private fun showNoStations() {
        val noStationsFoundDialogFragment = NoStationsFoundDialogFragment()
        // Back and outside taps cannot close this dialog.
        noStationsFoundDialogFragment.isCancelable = false
        noStationsFoundDialogFragment.show(supportFragmentManager.beginTransaction(), "NoStationsFoundDialogFragment")
    }

    override fun onNoStationFound(isNoStationsAtAll: Boolean) {
        // The argument is ignored; showBasicTuner still does nothing on an incompatible device.
        showBasicTuner()
    }

    fun openLiveGuideWithHotStations() {
        displayFragment(16)
    }

    fun resetNavigationView() {

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val what = intent.getStringExtra("what")
        // A "what" extra of mp3search or share, in any letter case, goes to the presenter. Any
        // other intent resets the campaign flag and takes the share and deep link path.
        if (what != null && (what.equals("mp3search", true) || what.equals("share", true))) {
            navPresenter().openMediaSearchEvent(intent)
        } else {
            isCampaignSaved = false
            openShareEvent(intent)
        }
    }

    /**
     * Handles an intent in one of two ways. A VIEW action is opened as a web deep link. Otherwise
     * pending LeanPlum data is applied, a campaign id is recorded, and a "link" extra opens its
     * page.
     */
    override fun openShareEvent(intent: Intent?) {
        if (intent != null) {
            //Handle a VIEW action deep link.
            if (getIntent() != null && intent.action != null && intent.action == Intent.ACTION_VIEW) {
                // The action is cleared so that the same intent is not treated as a deep link
                // again on the next onStart.
                intent.action = null

                // Stored LeanPlum link data is dropped, so it cannot send the user to a second
                // page after this link.
                AppUsageProperties.getInstance().setLeanPlumDeepLinkData(null)
                webDeepLink(intent)
                return
            }

            readLeanPlumDeepLinkData()
            val id = intent.getStringExtra("campaign_id")
            val dataString = intent.getStringExtra("link")
            if (!id.isNullOrEmpty()) {

                // A campaign id that matches the last one is ignored. A new id is stored only
                // while no campaign is marked as saved, and the flag is reset only by onNewIntent.
                if (lastCampaignId != id && !isCampaignSaved) {
                    isCampaignSaved = true
                    lastCampaignId = id
                }
            }

            if (!dataString.isNullOrEmpty()) {
                // Blanks the link on the activity's own intent, so the next onStart finds an empty
                // string and does not reopen the page.
                getIntent().putExtra("link", "")
                openDeepLinkPage(dataString)
            }
        } else {
            Log.d(TAG, "onNewIntent intent:NULL")
        }
    }

    private fun webDeepLink(intent: Intent) {
        DeepLinkHelper.openDeepLinkPage(intent, this as DeepLinkHelper.DeepLinkPageListener)

    }

    /**
     * The stored data is used once: it is read, passed on for setup and then cleared.
     */
    private fun readLeanPlumDeepLinkData() {
        val deepLinkData = AppUsageProperties.getInstance().getLeanPlumDeepLinkData()
        thirdPartyDeepLinkSetup(deepLinkData)
        AppUsageProperties.getInstance().setLeanPlumDeepLinkData(null)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun navigate(state: Int, navMenuItem: MenuItem) {
        // Any drawer navigation ends basic tuner mode, so location dialogs can appear again.
        bShowBasicTuner = false
        navPresenter().navigate(state, navMenuItem)

        // The speaker toggle item is not remembered as the previous item, so the selection stays
        // on the page being shown.
        if (state != R.id.nav_opt_speaker)
            mMenuPreviousItem = navMenuItem
    }


    override fun setPreviousItemSelected(id: Int) {
        super.setPreviousItemSelected(id)
    }

    override fun getAppSearchViewObservable(): Observable<String>? {
        return searchViewObservable
    }

    /**
     * Marks search as open and swaps the search menu and the search page in place of the current
     * page.
     */
    override fun onSearchOpened() {
        isSearchOpened = true
        displaySearchMenu(true)
        displaySearchFragment(0)
    }

    override fun onSearchClosed() {
        isSearchOpened = false
        if (!isDestroyed) {
            updatePhoneSearchMenu()
            // Returns to the last page that counted as previous, skipping pages 12 and 16, and
            // only while the activity is not destroyed.
            displayFragment(mPreviousFragmentID)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun displaySettingsFragment() {
        displayFragment(4)
    }

    override fun displayFMOnlyDialog() {
        try {
            val title = getString(R.string.alert_fm_only)
            val message = getString(R.string.alert_fm_only_message)
            displayDialog(title, message)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun displayStreamWifiDialog() {
        try {
            val title = getString(R.string.alert_wifi_only)
            val message = getString(R.string.alert_wifi_onlymessage)
            displayDialog(title, message)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun stopNowPlayingBar() {
        NextRadioApplication.postStickyToBus(this, StopNowPlayingResult())
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setUpStatusBarColor() {
        val window: Window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
    }

    fun displayDialog(title: String, message: String) {
        // The dialog's settings action routes to page 4 through displaySettingsFragment.
        AlertDialogUtil.displayDialog(this@StationsActivity, title, message, object : AlertDialogUtil.CloseDialogListener {
            override fun onDialogSettingsClick() {
                displaySettingsFragment()//use navigation View methods
            }
        })
    }

    /**
     * States 1 and 2 check the matching drawer item and open page 13 or 14. State 3 opens discover
     * and state 4 opens find favorites. Any other state does nothing, and a missing nav view makes
     * the !! throw.
     */
    override fun onHomeViewItemClicked(state: Int) {
        when (state) {
            1 -> {
                val navView = findViewById<NavigationView>(R.id.navView)
                navView!!.setCheckedItem(R.id.nav_local_radio)
                displayFragment(13)

            }

            2 -> {
                val navView = findViewById<NavigationView>(R.id.navView)
                navView!!.setCheckedItem(R.id.nav_local_stream)
                displayFragment(14)

            }

            3 -> displayDiscoverFragment()

            4 -> displayFindFavFragment()

        }
    }

    override fun displayHomeLocationDialog() {
        // On M and later without the location permission, the permission is asked for again unless
        // it was denied today. If it was denied today, the location dialog opens directly.
        if (AppUsageProperties.getInstance().isCurrentOSAndroidM && !PermissionUtil.getInstance().isLocationPermissionGranted(this)) {
            val locationPermissionDeniedDate = AppPreferences.getInstance().locationPermissionDeniedDate
            try {
                //ask for the permission again only if it was not denied today
                if (NRDateUtils.getCurrentDate() != locationPermissionDeniedDate) {
                    PermissionUtil.getInstance().requestLocationPermission(this)
                } else {
                    displayLocationDialog(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            displayLocationDialog(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The flag is reset from the result data for every request and result code, so the tuner
        // opens only when the returning screen asks for it.
        bShowBasicTuner = false
        if (data != null) {
            bShowBasicTuner = data.getBooleanExtra(ActivityHelper.SHOW_BASIC_TUNER, false)
        }
        if (bShowBasicTuner) {
            showBasicTuner()
        }
        // Request 200 is the now playing screen started in onNowPlayingBarClick; 10013 starts the
        // location flow again.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> intent.removeExtra("link")
                200 -> displaySettingsFragment()
                10013 -> displayHomeLocationDialog()
            }
        }
    }

    /**
     * A sticky subscriber, so the last listen event is also delivered when this subscriber
     * registers. It updates the current event and station and shows or hides the now playing bar.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventChanged(event: NRStationListenEvent?) {

        if (event?.currentEvent != null && !donNotUpdateEventFromSearch) {
            mCurrentEventInfo = event.currentEvent
            currentStation = mCurrentEventInfo?.stationInfo
            // The station is fetched again from the SDK by its public id; the !! throws if the
            // event has no station or the station has no id.
            currentStation = NextRadioAndroid.getInstance().getCurrentStationInfo(currentStation?.publicStationID!!)
            AppUsageProperties.getInstance().setStationInfo(currentStation)
            AppUsageProperties.getInstance().setEventInfo(mCurrentEventInfo)

            val currentFragment =
                supportFragmentManager.findFragmentById(R.id.container)

            // The bar shows only while listening and while the container does not already hold
            // NowPlayingFragment, so the same page does not appear twice.
            if (AppPreferences.getInstance().appListenState && currentFragment !is NowPlayingFragment) {
                findViewById<RelativeLayout>(R.id.nowPlayingContainer)?.visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.nowPlayingContainer)?.visibility = View.GONE
            }

        } else {
            donNotUpdateEventFromSearch = false
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventChanged(event: FavSelectionDoneEvent) {
        // Returns to the page saved before the favorites selection.
        displayFragment(mPreviousFragmentID)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun NRStationsAvailable(event: NRStationListEvent) {

        // The loading dialog is closed before the list is processed.
        ActivityHelper.dismissLoadingDialog(this@StationsActivity)
        onStationsAutoUpdating(event)

        // A null list leaves hasFavorites unchanged.
        val stationInfos: ArrayList<StationInfo>? = event.stationList
        stationInfos?.let {
            // Example: with three stations where the second is a favorite, the flag is set true
            // after two checks and the method returns; with none, it is set false.
            for (info in stationInfos) {
                if (info.isFavorited) {
                    AppPreferences.getInstance().setHasFavorites(true)
                    return //prevent loop enterance once we get true
                }
            }
            AppPreferences.getInstance().setHasFavorites(false)
        }
    }


    override fun displayBottomSheet() {

    }

    override fun hideBottomSheet() {
    }

    override fun updateNavigationIcons(navMenuItem: MenuItem?) {

    }

    override fun setBottomSheetAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) {

    }

    fun displayNowPlayingPage() {
        replaceWithFragment(NowPlayingFragment())
    }

    /**
     * The branches differ only by device type: tablets show Now Playing in the page container,
     * while phones open a separate activity.
     */
    override fun onNowPlayingBarClick() {
        // Tablets show Now Playing in the page container; phones open it over this screen, which
        // opens the settings page when it finishes with RESULT_OK (request 200).
        if (AppUsageProperties.isTablet) {
            displayNowPlayingPage()
        } else {
            startActivityForResult(Intent(this, NowPlayingActivity::class.java), 200)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openFavRecommendedFragment(event: RecommendedStationsEvent) {
        // navigateToFav opens favorites through generateFragment with id 1, so it becomes both the
        // last viewed and the previous page; otherwise the previous page is shown again.
        if (event.navigateToFav) {
            val menuItem: MenuItem? = findViewById<NavigationView>(R.id.navView)?.menu?.findItem(R.id.nav_favorite)
            updateNavigationIcons(menuItem)
            generateFragment(FavoritesListFragment(), 1, getString(R.string.stationsactivity_my_favorites))
        } else {
            displayFragment(mPreviousFragmentID)
        }
    }

    /**
     * No thread mode is given, so EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    fun onNrCloseDialog(event: NRDialogCloseEvent) {
        if (event.isDialogClosed)
            // Clears the shared flag that renderDialogFragment sets.
            AlertDialogUtil.isAnyDialogDisplaying = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun radioResult(result: NRRadioResult) {
        // The action is saved as the radio state before it is passed to the SDK's focus tracking.
        AppPreferences.getInstance().saveRadioState(result.action)
        NextRadioAndroid.getInstance().recordFocusChanges(result.action)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInitCompleted(action: NRInitCompleted) {
        // Ad registration and the banner are set up only on a successful init.
        if (action.statusCode == NRInitCompleted.STATUS_CODE_SUCCESS) {
            setDeviceAddRegistrationInfo()
            enableAdBanner()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateStations(event: NRNavigationEvent) {
        displayFragment(5)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshStationList(event: RefreshStationListEvent) {
        // Permission is requested only when GPS is on, the permission is missing and the prompt is
        // due; otherwise the station update path runs, and that path skips once the referrer has
        // been shown.
        if (LocationUtil.isGpsEnabled(this) && !PermissionUtil.getInstance()
                .isLocationPermissionGranted(this) && PermissionUtil.getInstance().isLocationPromptRequiredToShow) {
            PermissionUtil.getInstance().requestLocationPermission(this)
        } else {
            updateStations()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun headsetDisconnected(event: NRHeadSetStateEvent) {
        // Every headset state event resets the output to speaker to false, whatever state it
        // carries.
        AppPreferences.getInstance().saveOutputToSpeaker(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun renderDialogFragment(dialogEvent: NRDialogEvent) {
        // The shared flag is set before the actions dialog opens, and a close event clears it.
        AlertDialogUtil.isAnyDialogDisplaying = true
        ReportingTracker.FROM_WHERE = "Recently Played"
        val dialog = ActionsDialogFragment.newInstance(dialogEvent)
        dialog.show(supportFragmentManager, "event")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun displayHeadsetWarning(event: NRRadioAvailabilityEvent) {
        HeadsetHelper.getInstance().displayHeadPhoneWarning(this, event)
        // The speaker state is refreshed after the warning for each availability event.
        refreshSpeaker()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateBasicTunerTitle(event: UpdateBasicTunerTitleEvent) {
        if (findViewById<NowPlayingBar>(R.id.nowPlayingBar) != null) {
            findViewById<NowPlayingBar>(R.id.nowPlayingBar)?.setFmSubTitle(event.title)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun radioAction(action: NRRadioAction) {
        // Only action 8 refreshes the speaker; other actions are ignored here.
        if (action.action == 8) {
            refreshSpeaker()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showNoStations(event: NRNoStationsFoundEvent) {
        showNoStations()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun NRDeepLinkStationEventAvailable(event: NRDeepLinkStationInfoEvent) {
        // played once: a later onStart does not replay it
        EventBus.getDefault().removeStickyEvent(event)
        DeepLinkHelper.playDeepLinkSearchedStation(event.data)
    }

    @Subscribe
    fun onNetworkStateReceived(event: NetworkStateEvent) {
        // No thread mode is given, so this runs on the posting thread.
        stopStreamingStationIfNoWifi()
    }

    override fun getAppNavigationMenu(): NavigationView? {
        return findViewById(R.id.navView)
    }

    override fun getAppNowPlayingContainer(): RelativeLayout? {
        return findViewById(R.id.nowPlayingContainer)
    }

    override fun openDeepLinkPage(link: String?) {
        navPresenter().openDeepLinkPage(link)
    }

}
