/*
 * Abstract base activity for the app's main screens. It sets up a toolbar with a left navigation
 * drawer and a right filter drawer, a search view whose query changes are exposed as a shared Rx
 * stream, and filter and sort menu items. Subclasses supply the fragments through abstract hooks
 * such as displayFragment and navigate. The activity registers its broadcast receivers in onCreate
 * and unregisters them in onDestroy, and registers with the app bus in onStart and unregisters in
 * onStop. currentFragmentID decides which toolbar items show, and mPreviousFragmentID is where
 * back and toolbar navigation return to.
 */
package com.altelor.nextradio.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.SearchManager
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.design.widget.NavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView
import com.altelor.core.objects.DeviceRegistrationInfo
import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.NextRadioSDKWrapperProvider
import com.altelor.nextradio.R
import com.altelor.nextradio.UserState
import com.altelor.nextradio.fmrecord.RecordFmAudio
import com.altelor.nextradio.fragments.FiltersFragment
import com.altelor.nextradio.fragments.FindFavFragment
import com.altelor.nextradio.fragments.LiveGuideFragment
import com.altelor.nextradio.fragments.NowPlayingFragment
import com.altelor.nextradio.fragments.SearchFragment
import com.altelor.nextradio.listeners.OnHomeViewItemClickListener
import com.altelor.nextradio.listeners.RegistrationManager
import com.altelor.nextradio.nranalytics.AnalyticEvents
import com.altelor.nextradio.nranalytics.AnalyticHelper
import com.altelor.nextradio.nranalytics.GFbAnalytics
import com.altelor.nextradio.ottos.NRFilterCountUpdateEvent
import com.altelor.nextradio.ottos.NRNavigationEvent
import com.altelor.nextradio.ottos.SortLiveGuideEvent
import com.altelor.nextradio.presenters.NavigationViewPresenter
import com.altelor.nextradio.presenters.ToolBarMenuItemPresenter
import com.altelor.nextradio.receivers.BTReceiver
import com.altelor.nextradio.receivers.HeadsetStateReceiver
import com.altelor.nextradio.receivers.ScreenOnOffReceiver
import com.altelor.nextradio.views.IDisplaySettings
import com.altelor.nextradio.views.NavigationViewContract
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.sdk.androidSDK.actions.ShareEventAction
import com.altelor.sdk.androidSDK.interfaces.IStorageRequestPermission
import com.altelor.sdk.androidSDK.utils.AppRater
import com.altelor.utils.ActivityHelper
import com.altelor.utils.AnimUtils
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.HeadsetHelper
import com.altelor.utils.NetworkUtils
import com.altelor.utils.PermissionUtil
import com.altelor.utils.deeplink.DeepLinkHelper
import com.altelor.utils.deviceinfo.RegisterDeviceInfo
import com.altelor.utils.viewutils.ViewPressEffectHelper

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus

import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class NavigationBaseActivity : BaseActivity(),
        ActivityCompat.OnRequestPermissionsResultCallback,
        IStorageRequestPermission, PermissionUtil.OnPermissionRequestListener,
        NavigationView.OnNavigationItemSelectedListener,
        RegistrationManager, FiltersFragment.OnFilterCountUpdateListener,
        IDisplaySettings, DeepLinkHelper.DeepLinkPageListener, OnHomeViewItemClickListener, NavigationViewContract.View {
    private var headsetStateReceiver: HeadsetStateReceiver? = null
    protected var currentStation: StationInfo? = null
    var mCurrentEventInfo: NextRadioEventInfo? = null
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    /**
     * Stays -1 until setDeviceAddRegistrationInfo maps the registration ad group to 1, 2 or 3.
     */
    private var mDoubleClick = -1
    private var hideAds: Boolean = false
    /**
     * Bound again on every onPrepareOptionsMenu. It is null until the menu is first prepared, and
     * onFilterCountUpdate checks for that case.
     */
    private var filterCountTextView: TextView? = null
    /**
     * Created lazily by getAppFocusHandler. onDestroy clears its pending callbacks so a delayed
     * tutorial launch cannot run after teardown.
     */
    private var focusHandler: Handler? = null
    private var mNoDataMode: Boolean = false
    private var mDeviceRegistrationInfo: DeviceRegistrationInfo? = null
    private var mPublisherAdView: PublisherAdView? = null
    /**
     * Delays drawer-item navigation by DRAWER_CLOSE_DELAY_MS so the start drawer can close first.
     */
    private val mDrawerActionHandler = Handler()
    /**
     * Drives setUpHomeMenuItems and enableSearch: IDs 0 and 1 show search, and 13, 14 and 16 show
     * filter and sort.
     */
    var currentFragmentID: Int = 0
    var mMenuPreviousItem: MenuItem? = null
    /**
     * Stays null until onCreateOptionsMenu sets up search, and it is never set when the "other"
     * country is selected.
     */
    var searchViewObservable: Observable<String>? = null

    /**
     * The fragment that back navigation, backToPrevPage and the toolbar's NowPlaying branch return
     * to.
     */
    var mPreviousFragmentID: Int = 0

    private var screenOnOffReceiver: ScreenOnOffReceiver? = null
    private var btReceiver: BTReceiver? = null
    private var menuItemPresenter: ToolBarMenuItemPresenter? = null
    var navigationViewPresenter: NavigationViewPresenter? = null
    var isSearchOpened = false

    /**
     * True when the fragment in R.id.container is a NowPlayingFragment.
     */
    private val isNowPlayingFragment: Boolean
        get() {
            val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
            return currentFragment is NowPlayingFragment

        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that hardware volume keys adjust the music stream on this
        // screen.
        volumeControlStream = AudioManager.STREAM_MUSIC
        super.onCreate(savedInstanceState)
        menuItemPresenter = ToolBarMenuItemPresenter()
        checkPermissions()
        registerBtReceiver()
        registerScreenReceiver()
        NextRadioAndroid.getInstance().checkReportingData()
        ShareEventAction.setCallBack(this)
        registerHeadPhoneStateReceiver()
        GFbAnalytics.setUpFireBase(this)
    }

    /**
     * The ACTIVITY_KILLED preference is false while started and true after onStop, so other code
     * can tell whether the UI is visible.
     */
    override fun onStart() {
        super.onStart()
        NextRadioApplication.registerWithBus(this)
        AppPreferences.getInstance().saveValueAndKey(AppPreferences.ACTIVITY_KILLED, false)
    }

    override fun onStop() {
        super.onStop()
        NextRadioApplication.unregisterWithBus(this)
        AppPreferences.getInstance().saveValueAndKey(AppPreferences.ACTIVITY_KILLED, true)
    }

    /**
     * Pending focus-handler callbacks, such as the 1500 ms tutorial launch, are dropped before the
     * connections are torn down.
     */
    public override fun onDestroy() {
        focusHandler?.removeCallbacksAndMessages(null)
        destroyConnections()
        super.onDestroy()
    }

    /**
     * Stops location updates, clears the default preferences, unregisters the receivers, and then
     * releases singleton helpers: the analytics instances, the headset helper, the MQ connection,
     * device registration, the share callback and PermissionUtil. The notification is cleared only
     * when neither the radio nor a stream is on. Otherwise ACTIVITY_DESTROYED is stored so that
     * playback can outlive this activity.
     */
    private fun destroyConnections() {
        NextRadioSDKWrapperProvider.getInstance().setLocationUpdateInterval(false)
        AppPreferences.getInstance().clearDefaultPreferences()
        unRegisterReceivers()

        if (!NextRadioSDKWrapperProvider.mRadioIsOn && !NextRadioSDKWrapperProvider.mStreamIsOn) {
            NextRadioApplication.getInstance().clearNotification()
        } else {
            AppPreferences.getInstance().saveValueAndKey(AppPreferences.ACTIVITY_DESTROYED, true)
        }
        GFbAnalytics.killFbInstance()
        AnalyticHelper.killInstance()
        HeadsetHelper.getInstance().killInstance()
        AppUsageProperties.getInstance().closeMqConnection()
        RegisterDeviceInfo.killRegisterDeviceInstance()
        ShareEventAction.disableCallBack()
        PermissionUtil.getInstance().releasePermissionListener()
        PermissionUtil.killInstance()
    }

    /**
     * Exceptions are caught and printed so that destroyConnections carries on with its remaining
     * teardown. btReceiver is null when registerBtReceiver returned early, so it is unregistered
     * only when it exists.
     */
    private fun unRegisterReceivers() {
        try {
            unregisterReceiver(headsetStateReceiver)
            unregisterReceiver(screenOnOffReceiver)
            if (btReceiver != null) {
                unregisterReceiver(btReceiver)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The hardware menu key toggles the start drawer and consumes the event. Every other key goes
     * to the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (isDrawerOpen(GravityCompat.START)) {
                closeDrawer(GravityCompat.START)
            } else {
                openDrawer(GravityCompat.START)
            }
            return true
        } else {
            return super.onKeyUp(keyCode, event)
        }
    }

    /**
     * Syncs the hamburger/arrow indicator with the drawer state after any restored state has been
     * applied.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (mDrawerToggle != null) {
            mDrawerToggle!!.syncState()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (mDrawerToggle != null) {
            mDrawerToggle!!.onConfigurationChanged(newConfig)
        }
    }

    override fun onResume() {
        super.onResume()
        updateLocationState()
        displayReturnUserTutorial()
        AppUsageProperties.headSetDisconnectedFirstTimeChecked = false
        RecordFmAudio.getInstance().checkBtConnection()
    }

    /**
     * Search is hidden outright when the "other" country is selected. In every other case
     * setupSearchView also creates searchViewObservable.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_home, menu)
        menuItemPresenter?.setUpMenu(menu)
        setUpHomeMenuItems()
        if (NextRadioAndroid.getInstance().selectedOtherAsCountry()) {
            menuItemPresenter?.setSearchMenuItemVisibility(false)
        } else {
            setupSearchView()
        }
        return true
    }

    /**
     * Runs on every invalidateOptionsMenu. It rebinds the presenter to the menu and refreshes the
     * filter count view reference.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menuItemPresenter?.setUpMenu(menu)
        updateFilterMenu(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Every listed item returns true. Only unknown IDs fall through to super, and the result of
     * the drawer toggle for the home item is ignored.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = true
        when (item.itemId) {
            R.id.action_filter -> toggleRightSideNavigationBar()

            R.id.action_sort_freq -> {
                menuItemPresenter?.setToolBarMenuItemSelectable()
                postSortLiveGuideEvent(true)
            }

            R.id.action_sort_genre -> {
                menuItemPresenter?.setToolBarMenuItemSelectable()
                postSortLiveGuideEvent(false)
            }

            // No work is done here. Opening search is handled by the expand listener in
            // setupTabletSearchView.
            R.id.action_search -> { }

            android.R.id.home -> mDrawerToggle?.onOptionsItemSelected(item)

            else -> handled = super.onOptionsItemSelected(item)
        }

        return handled
    }

    /**
     * The flag is copied into sortByGenre of an anonymous SortLiveGuideEvent, which is posted on
     * the default EventBus rather than the app bus.
     */
    private fun postSortLiveGuideEvent(sortVal: Boolean) {
        EventBus.getDefault().post(object : SortLiveGuideEvent() {
            init {
                sortByGenre = sortVal
            }
        })
    }

    private fun setupSearchView() {
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchView = menuItemPresenter?.getSearchView()
        // An unlimited max width lets the expanded search view fill the toolbar.
        searchView?.maxWidth = Integer.MAX_VALUE
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView?.queryHint = getString(R.string.search_action_hint)
        setupTabletSearchView()
        createSearchViewObservable(searchView)
    }

    /**
     * Expanding search calls onSearchOpened and makes the navigation view opaque. On collapse,
     * isSearchFromFav works as a three-state flag: -1 swallows one collapse and resets to 0, and
     * otherwise doWhenSearchClosed runs.
     */
    private fun setupTabletSearchView() {
        val searchItem = menuItemPresenter?.getSearchMenuItem()
        if (searchItem != null) {
            searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                    onSearchOpened()
                    navigationViewPresenter?.setNavigationViewOpaque()
                    return true
                }

                override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                    if (AppUsageProperties.isSearchFromFav == -1) {
                        AppUsageProperties.isSearchFromFav = 0
                        return true
                    }
                    doWhenSearchClosed()
                    return true
                }
            })
        }
    }

    /**
     * When isSearchFromFav is 1, closing search shows FindFavFragment and sets the flag to -1, so
     * the next collapse only resets it to 0. With 0, onSearchClosed runs instead. The drawer
     * indicator and the normal navigation opacity are restored in both cases.
     */
    private fun doWhenSearchClosed() {
        setDrawerIndicatorEnabled()
        if (AppUsageProperties.isSearchFromFav == 1) {
            AppUsageProperties.isSearchFromFav = -1
            displayFindFavFragment()
        } else {
            onSearchClosed()
        }
        setNavigationViewOpaqueNormal()
    }

    /**
     * Does nothing if the view is missing or already iconified. When search is open, it collapses
     * the action view and marks it iconified.
     */
    internal fun closeSearchView() {
        val searchView = menuItemPresenter?.getSearchView()
        if (searchView != null && !searchView.isIconified()) {
            searchView.onActionViewCollapsed()
            searchView.isIconified = true
            setNavigationViewOpaqueNormal()
        }
    }

    fun closeSearchExpandView() {
        menuItemPresenter?.closeSearchExpandView()
    }

    fun setNavigationViewOpaqueNormal() {
        navigationViewPresenter?.setNavigationViewOpaqueNormal()
    }

    /**
     * The filter item uses a custom FrameLayout action view, which does not route clicks through
     * onOptionsItemSelected. Its own click listener therefore toggles the end drawer, and the cast
     * fails if the layout changes type.
     */
    private fun updateFilterMenu(menu: Menu) {
        val filterMenuItem = menu.findItem(R.id.action_filter)
        val actionLayout = filterMenuItem.actionView as FrameLayout
        ViewPressEffectHelper.attach(actionLayout)
        filterCountTextView = actionLayout.findViewById<TextView>(R.id.count_textView)
        actionLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                toggleRightSideNavigationBar()
            }
        })
    }

    private fun enableSearch(): Boolean {
        return currentFragmentID == 0 || currentFragmentID == 1
    }

    /**
     * Requires a non-null search view from the presenter. share() lets several subscribers use a
     * single query listener on the SearchView instead of each one installing its own.
     */
    private fun createSearchViewObservable(searchView: SearchView?) {
        searchViewObservable = RxSearchView.queryTextChanges(searchView!!)
                .map { charSequence -> charSequence.toString() }
                .share()
    }

    protected fun setUpActionBar() {
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
    }

    /**
     * Turns off the drawer indicator before showing the up arrow, so the toggle does not draw its
     * hamburger over the back icon.
     */
    @SuppressLint("PrivateResource")
    fun enableBackButtonOnToolBar() {
        mDrawerToggle?.isDrawerIndicatorEnabled = false
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material)
    }

    /**
     * Reverses enableBackButtonOnToolBar. syncState redraws the indicator to match whether the
     * drawer is open.
     */
    fun setDrawerIndicatorEnabled() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        mDrawerToggle?.isDrawerIndicatorEnabled = true
        mDrawerToggle?.syncState()
    }

    fun disableBackButton() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    protected fun retrieveMenuPreviousItemId() {
        // do nothing
    }

    /**
     * Besides setting the title, this animates the toolbar and records the title as the "screen"
     * analytics property. Nothing happens when there is no support action bar.
     */
    fun setActionBarTitle(titleId: String?) {
        if (supportActionBar != null) {
            supportActionBar?.title = titleId
            AnimUtils.animateToolbar(findViewById<View>(R.id.toolbar) as Toolbar, this)
            AnalyticHelper.getInstance().recordAnalyticsProperties("screen", titleId, AnalyticEvents.NAVIGATION_SELECTION)
        }
    }

    fun changeActionBarToBack() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        isNowPlayingFragment
    }

    fun changeActionBarToHome() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        isNowPlayingFragment
    }

    /**
     * A tap on the drawer header closes the start drawer if it is open.
     */
    fun setUpHeaderClick() {
        findViewById<NavigationView>(R.id.navView).getHeaderView(0)
                .findViewById<RelativeLayout>(R.id.navigation_header_layout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (isDrawerOpen(GravityCompat.START)) {
                            closeDrawer(GravityCompat.START)
                        }
                    }
                })
    }

    fun toggleRightSideNavigationBar() {
        if (isDrawerOpen(GravityCompat.END)) {
            closeDrawer(GravityCompat.END)
        } else {
            openDrawer(GravityCompat.END)
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    fun setUpDrawerToggle() {
        // The toggle is built from the DrawerLayout and Toolbar in the current layout, so those
        // views must already be inflated.
        mDrawerToggle = object : ActionBarDrawerToggle(this, findViewById<DrawerLayout>(R.id.drawerLayout), findViewById<Toolbar>(R.id.toolbar), R.string.stationsactivity_navigation_drawer_open, R.string.stationsactivity_navigation_drawer_close) {

            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
                Log.d(TAG, "onDrawerClosed")
            }

            // After opening, this hides the keyboard and passes offset 0 to the base slide
            // handler, so the icon goes back to the closed position that super.onDrawerOpened had
            // moved away from.
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                hideKeyBoard()
                super.onDrawerSlide(drawerView, 0f)
            }

            // Keeps the toggle icon fixed while the drawer slides
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, 0f)
            }
        }
        mDrawerToggle?.isDrawerSlideAnimationEnabled = true
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawerLayout?.addDrawerListener(mDrawerToggle!!)
        mDrawerToggle?.syncState()
        findViewById<NavigationView>(R.id.navView).setItemIconTintList(null)
        findViewById<NavigationView>(R.id.navView).setNavigationItemSelectedListener(this)

        // Set after the toggle is built, this listener replaces the toggle's own toolbar
        // navigation click handling. Search screens close search and go back. LiveGuideFragment
        // with isLocalFmStation == 2 goes to discover. NowPlayingFragment returns to
        // mPreviousFragmentID and posts a filter refresh 500 ms later. Any other screen opens the
        // start drawer.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val fragment = supportFragmentManager.findFragmentById(R.id.container)
                if (fragment is FindFavFragment || fragment is SearchFragment) {
                    closeSearchView()
                    backToPrevPage()
                } else if (fragment is LiveGuideFragment && AppUsageProperties.isLocalFmStation == 2) {
                    displayDiscoverFragment()
                } else if (fragment is NowPlayingFragment) {
                    displayFragment(mPreviousFragmentID)
                    Handler().postDelayed({ updateFilter() }, 500)
                } else {
                    openDrawer(GravityCompat.START)
                }
            }
        })
    }

    /**
     * Hides the soft keyboard only when the input method is taking text and some view has focus,
     * since it needs that view's window token.
     */
    private fun hideKeyBoard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (manager.isAcceptingText && currentFocus != null) {
            manager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
    }

    override fun performSearchButtonClick() {
        menuItemPresenter?.performSearchButtonClick()
    }

    /**
     * PermissionUtil turns the raw result into calls to the on*PermissionRequested callbacks
     * below.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this, false)

    }

    fun displaySearchMenu(value: Boolean) {
        menuItemPresenter?.displaySearchMenu(value)
    }

    /**
     * The phone search item shows only when enableSearch is true and the end drawer is closed.
     */
    fun updatePhoneSearchMenu() {
        menuItemPresenter?.updatePhoneSearchMenu(enableSearch(), !isDrawerOpen(GravityCompat.END))
    }

    fun removeSearchViewFocus() {
        menuItemPresenter?.removeSearchViewFocus(this)
    }

    fun setFilterEnable(value: Boolean) {
        updateFilter()
        menuItemPresenter?.setFilterEnable(value)
    }

    /**
     * Posts a non-fresh NRFilterCountUpdateEvent on the app bus.
     */
    internal fun updateFilter() {
        NextRadioApplication.postToBus(this, object : NRFilterCountUpdateEvent() {
            init {
                freshUpdate = false
            }
        })
    }

    protected fun thirdPartyDeepLinkSetup(deepLinkUri: String?) {
        try {
            if (deepLinkUri != null && deepLinkUri.isNotEmpty()) {
                val urlValues = deepLinkUri.split("://".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                val pageDetails = urlValues[1]
                if (pageDetails.contains("/")) {
                    DeepLinkHelper.openDeepLinkPage(pageDetails, this)
                } else {
                    openDeepLinkPage(pageDetails)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Closes the start drawer at once and posts navigate after DRAWER_CLOSE_DELAY_MS (500 ms), so
     * the close animation starts before the new screen is built.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        closeDrawer(GravityCompat.START)

        mDrawerActionHandler.postDelayed({ navigate(id, menuItem) }, DRAWER_CLOSE_DELAY_MS)

        return true
    }


    /**
     * These drawer helpers look up the DrawerLayout on each call and do nothing when it is absent
     * from the layout.
     */
    fun closeDrawer(gravityVal: Int) {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawerLayout?.closeDrawer(gravityVal)
    }

    internal fun openDrawer(gravityVal: Int) {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawerLayout?.openDrawer(gravityVal)
    }

    private fun isDrawerOpen(gravityVal: Int): Boolean {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        return drawerLayout != null && drawerLayout.isDrawerOpen(gravityVal)
    }

    /**
     * Only fragment IDs 13 and 14 unlock the end filter drawer. Any other ID locks it closed
     * against swipes, but openDrawer calls still open it.
     */
    fun disableFilterLayout(fragmentID: Int) {
        if (fragmentID == 14 || fragmentID == 13) {
            val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END)
        } else {
            val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END)
        }
    }

    /**
     * Locks or unlocks the start drawer against user swipes. Programmatic open and close still
     * work either way.
     */
    fun lockNavigationDrawer(lock: Boolean) {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        if (lock) {
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START)
        } else {
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START)
        }
    }


    /**
     * The share flag tells onStoragePermissionRequested that the grant came from sharing, so it
     * does not redisplay the fragment.
     */
    override fun onExternalStoragePermissionRequired() {
        PermissionUtil.isSharePermissionRequested = true
        PermissionUtil.getInstance().requestStoragePermission(this, resources.getString(R.string.permission_store_share_msg))
    }

    protected abstract fun onSearchClosed()

    protected abstract fun onSearchOpened()

    abstract fun displayFragment(currFragmentID: Int)

    protected abstract fun navigate(id: Int, menuItem: MenuItem)

    abstract fun displayLocationDialog(doRefreshData: Boolean)

    abstract fun displayFindFavFragment()

    protected abstract fun displayDiscoverFragment()

    protected abstract fun openDeepLinkPage(link: String?)

    /**
     * The location dialog is shown with a data refresh whether or not the permission was granted.
     */
    override fun onLocationPermissionRequested(isAccepted: Boolean) {
        displayLocationDialog(true)
    }

    /**
     * A denial does nothing. A grant from a share request only clears the flag, and any other
     * grant redisplays the current fragment.
     */
    override fun onStoragePermissionRequested(isAccepted: Boolean) {
        if (isAccepted) {
            if (PermissionUtil.isSharePermissionRequested) {
                PermissionUtil.isSharePermissionRequested = false
            } else {
                displayFragment(currentFragmentID)
            }
        }
    }

    /**
     * The refresh suppression flag is cleared first. Denying audio permission then finishes the
     * activity.
     */
    override fun onAudioPermissionRequested(isAccepted: Boolean) {
        PermissionUtil.getInstance().doNotRefreshIfPermissionDenied = false
        if (!isAccepted) {
            finish()
        }
    }

    protected open fun setPreviousItemSelected(itemId: Int) {
        navigationViewPresenter?.setPreviousItemSelected(itemId)
    }


    protected fun refreshSpeaker() {
        setPreviousItemSelected(R.id.nav_opt_speaker)
    }

    /**
     * Speaker output is turned off when it is already on or no headphones are plugged in, and
     * turned on only when headphones are in and it is off. With headphones in and the speaker off,
     * it switches on. With headphones out, it always ends off.
     */
    protected fun toggleSpeakerPressed() {
        val headPhonePluggedIn = AppUsageProperties.getInstance().isHeadphonesPluggedIn()
        val isOutPutSpeakerOn = AppPreferences.getInstance().getOutPutSpeakerState()
        if (isOutPutSpeakerOn || !headPhonePluggedIn) {
            turnOffOutToSpeaker()
        } else {
            turnOnOutputToSpeaker()
        }
    }

    /**
     * Also stores the state, so getOutPutSpeakerState reports it on the next toggle.
     */
    private fun turnOnOutputToSpeaker() {
        AppUsageProperties.getInstance().getAudioManager().setSpeakerphoneOn(true)
        AppUsageProperties.getInstance().getAudioManager().setWiredHeadsetOn(false)
        AppPreferences.getInstance().saveOutputToSpeaker(true)
    }

    private fun turnOffOutToSpeaker() {
        AppUsageProperties.getInstance().getAudioManager().setSpeakerphoneOn(false)
        AppPreferences.getInstance().saveOutputToSpeaker(false)
    }

    /**
     * The first run only stores the language code. Later, a change, for example from stored "en"
     * to current "fr", stores "fr" and posts an NRNavigationEvent with chosenView 5. An unchanged
     * code does nothing.
     */
    protected fun checkLanguageUpdate() {
        val currentPhoneLanguageCode = Locale.getDefault().language
        val existingPhoneLanguageCode = AppPreferences.getInstance().getCurrentPhoneLanguageCode()
        if (existingPhoneLanguageCode.isEmpty()) {
            AppPreferences.getInstance().saveCurrentPhoneLanguageCode(currentPhoneLanguageCode)
        } else if (currentPhoneLanguageCode != AppPreferences.getInstance().getCurrentPhoneLanguageCode()) {
            AppPreferences.getInstance().saveCurrentPhoneLanguageCode(currentPhoneLanguageCode)
            NextRadioApplication.postToBus(this, object : NRNavigationEvent() {
                init {
                    chosenView = 5
                }
            })
        }
    }

    private fun getAppFocusHandler(): Handler? {
        if (focusHandler == null) {
            focusHandler = Handler()
        }
        return focusHandler

    }

    /**
     * Location updates resume only when fine location is granted. destroyConnections turns them
     * off again.
     */
    private fun updateLocationState() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            NextRadioSDKWrapperProvider.getInstance().resumeLocationUpdates()
        }
    }

    /**
     * Back handling is checked in this order: close expanded search, close the end drawer, leave
     * NowPlayingFragment for mPreviousFragmentID, and only otherwise use the default behaviour. An
     * open start drawer is not checked here.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        val searchView = menuItemPresenter?.getSearchView()
        if (searchView != null && !searchView.isIconified) {
            searchView.isIconified = true
            setNavigationViewOpaqueNormal()
        } else if (isDrawerOpen(GravityCompat.END)) {
            closeDrawer(GravityCompat.END)
        } else if (currentFragment is NowPlayingFragment) {
            displayFragment(mPreviousFragmentID)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The drawer indicator is restored before the previous fragment is shown, so the up arrow from
     * search screens is removed.
     */
    internal fun backToPrevPage() {
        setDrawerIndicatorEnabled()
        displayFragment(mPreviousFragmentID)
    }

    @Synchronized
    protected fun enableAdBanner() {
    }

    /**
     * Stores the flag first so that enableAdBanner sees the new value.
     */
    fun hideBottomBarAds(value: Boolean) {
        hideAds = value
        enableAdBanner()
    }

    /**
     * "Default" maps to 1 and the other named group maps to 3. Any other value, including a
     * missing registration or a null adGroup, maps to 2.
     */
    protected fun setDeviceAddRegistrationInfo() {
        mDeviceRegistrationInfo = NextRadioSDKWrapperProvider.getInstance().getDeviceRegistrationInfo()
        val adGroup = mDeviceRegistrationInfo?.adGroup
        when (adGroup) {
            "Default" -> mDoubleClick = 1
            "ATT" -> mDoubleClick = 3
            else -> mDoubleClick = 2
        }
    }

    /**
     * Runs on each resume while the user is not new and the tutorial has not been shown. The
     * launch is posted 1500 ms later on the focus handler, which onDestroy clears.
     */
    private fun displayReturnUserTutorial() {
        if (!AppPreferences.getInstance().getValueWithKey(AppPreferences.IS_NEW_USER) && !AppPreferences.getInstance().getValueWithKey(AppPreferences.HAS_TUTORIAL_DISPLAYED)) {
            getAppFocusHandler()!!.postDelayed({ ActivityHelper.openReturnIntroActivity(this@NavigationBaseActivity) }, 1500)
        }
    }

    /**
     * If the menu has not yet bound the count view, one update is retried 5 seconds later on the
     * main thread. If the view is still null then, the null-safe calls in updateFilterCount make
     * it do nothing.
     */
    @SuppressLint("CheckResult")
    override fun onFilterCountUpdate(count: Int) {
        if (filterCountTextView == null) {
            Completable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe { updateFilterCount(count) }
        } else {
            updateFilterCount(count)
        }
    }

    /**
     * A count of 3 shows the badge with "3". A count of 0 or less hides it.
     */
    private fun updateFilterCount(count: Int) {
        if (count > 0) {
            filterCountTextView?.visibility = View.VISIBLE
            filterCountTextView?.text = count.toString() + ""

        } else {
            filterCountTextView?.visibility = View.GONE
        }
    }

    /**
     * Headset plug events and airplane mode changes both go to the same HeadsetStateReceiver.
     */
    private fun registerHeadPhoneStateReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
        headsetStateReceiver = HeadsetStateReceiver()
        registerReceiver(headsetStateReceiver, intentFilter)
    }

    /**
     * Returns early unless isCurrentOSAndroidM is true, which leaves btReceiver null. The receiver
     * hears ACL connect and disconnect events.
     */
    private fun registerBtReceiver() {
        if (AppUsageProperties.getInstance().isCurrentOSAndroidM() == false) {
            return
        }

        btReceiver = BTReceiver()

        val intentFilter = IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        registerReceiver(btReceiver, intentFilter)
    }

    /**
     * Only screen-off broadcasts are registered.
     */
    private fun registerScreenReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        screenOnOffReceiver = ScreenOnOffReceiver()
        registerReceiver(screenOnOffReceiver, intentFilter)
    }

    @SuppressLint("CommitPrefEdits")
    private fun checkPermissions() {
        AppRater.app_launched(this)
        AppRater.showRateDialog(this, getSharedPreferences("apprater", Context.MODE_PRIVATE).edit())
        if (AppPreferences.getInstance().getStoragePermissionCount() == 0) {
            AppPreferences.getInstance().saveStoragePermissionCount(1)
        }
    }

    /**
     * Unlike closeSearchView, this also makes the view unfocusable and clears its focus, so the
     * keyboard does not stay attached.
     */
    private fun closeSearchViewTablet() {
        val searchView = menuItemPresenter?.getSearchView()
        if (searchView != null && !searchView.isIconified) {
            searchView.isFocusable = false
            searchView.isIconified = true
            searchView.clearFocus()
            setNavigationViewOpaqueNormal()
        }
    }

    /**
     * Search IDs (0 and 1) are checked first. IDs 13, 14 and 16 get filter and sort, and any other
     * ID hides every toolbar item.
     */
    fun setUpHomeMenuItems() {

        when {
            enableSearch() -> menuItemPresenter?.displayOnlySearch()
            currentFragmentID == 13 || currentFragmentID == 14 || currentFragmentID == 16 -> menuItemPresenter?.displayFilterAndSort()
            else -> hideAllMenuItems()
        }

    }

    fun hideAllMenuItems() {
        menuItemPresenter?.hideAllMenuItems()
    }

    /**
     * Stops the stream only when all three hold: no Wi-Fi, streaming mode is active, and the
     * Wi-Fi-only streaming preference is on.
     */
    fun stopStreamingStationIfNoWifi() {
        if (!NetworkUtils.isWifiAvailable(this) && UserState.getInstance().inStreamingMode && AppPreferences.getInstance().isStreamingOnlyUsingWifiEnabled) {
            UserState.getInstance().stopStream()
        }
    }

    override fun openDeepLink(deepLinkPage: String?) {
        openDeepLinkPage(deepLinkPage)
    }

    /**
     * stationId must parse as a decimal integer. toInt throws otherwise, and nothing here catches
     * it.
     */
    override fun openDeepLinkStation(stationId: String) {
        val deepLinkHelper = DeepLinkHelper
        deepLinkHelper.searchForDeepLinkStation(stationId.toInt(), this)
    }

    companion object {

        private val TAG = "NavigationBaseActivity"

        /**
         * Matches the 500 ms delay used by onNavigationItemSelected before navigating.
         */
        protected val DRAWER_CLOSE_DELAY_MS: Long = 500
    }
}
