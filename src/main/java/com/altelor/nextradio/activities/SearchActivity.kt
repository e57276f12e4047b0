/*
 * Hosts a search screen that returns a chosen station to its caller. onCreateOptionsMenu builds an
 * already expanded SearchView and wraps its query text in a shared Observable. It then adds
 * SearchFragment, which reaches that stream through getAppSearchViewObservable and reports back
 * via playStation and closeKeyboard. Choosing a station stores it in AppUsageProperties and
 * finishes with RESULT_OK and an isFromSearchPage flag. Clearing or detaching the search view, the
 * toolbar arrow or home all finish the activity. isActivityActive is set in onCreate and onResume
 * and cleared in onStop and onDestroy, which gates the fragment transaction. Event-bus
 * registration follows onResume and onPause so headset warnings arrive only while in the
 * foreground.
 */
package com.altelor.nextradio.activities

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView
import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.adapters.viewholders.SearchViewHolder
import com.altelor.nextradio.fragments.SearchFragment
import com.altelor.nextradio.ottos.NRRadioAvailabilityEvent
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.HeadsetHelper
import com.altelor.utils.NRUtils

import io.reactivex.Observable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Handle search related logic
 */
open class SearchActivity : BaseActivity(), SearchFragment.SearchViewObserverProvider,
    SearchViewHolder.OnSearchItemClicked {

    /**
     * Checked by displaySearchFragment so no fragment transaction is committed while the activity
     * is stopped or destroyed, when a commit after state saving would throw IllegalStateException.
     */
    private var isActivityActive: Boolean = false

    /**
     * Stays null until the options menu is created, so fragments asking earlier receive null.
     */
    private var searchObservable: Observable<String>? = null

    /**
     * Ensures hideSoftKeyboard runs at most once per activity instance, however often
     * closeKeyboard is called.
     */
    private var didDismissKeyboard: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_fav)

        this.isActivityActive = true
        NRUtils.setUpOrientation(this)
        defaultToolbar()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.fragment_add_favorites, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItem = menu.findItem(R.id.action_search)

        val searchView = searchItem.actionView as SearchView

        // Set maximum available width for the expanded widget.
        searchView.maxWidth = Integer.MAX_VALUE

        // Assumes current activity is the searchable activity
        val searchableInfo = searchManager.getSearchableInfo(componentName)
        searchView.setSearchableInfo(searchableInfo)
        searchView.queryHint = getString(R.string.search_action_hint)

        // Expanding at once shows the text field without a tap on the search icon.
        searchItem.expandActionView()

        searchViewTextChangeListener(searchView)
        // The observable is built before the fragment is added, so it is already non-null by the
        // time the fragment can request it.
        createSearchViewObservable(searchView)
        displaySearchFragment()

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home finishes and consumes the event; every other item goes to the superclass.
            android.R.id.home ->
                finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Notify search fragment of text change
     */
    private fun createSearchViewObservable(searchView: SearchView) {
        // share lets every subscriber use one listener on the SearchView instead of each adding
        // its own.
        this.searchObservable = RxSearchView.queryTextChanges(searchView).map { it.toString() }.share()
    }

    /**
     * Provide fragments with access to searchview observables
     */
    override fun getAppSearchViewObservable(): Observable<String>? {
        return searchObservable
    }

    private fun defaultToolbar() {
        val toolbar = findViewById(R.id.toolbar) as Toolbar?
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        toolBarBack()
    }

    /**
     * Handle toolbar back button actions
     */
    private fun toolBarBack() {
        // The toolbar may be null, in which case the safe call leaves back navigation unhandled
        // here.
        val toolbar = findViewById(R.id.toolbar) as Toolbar?
        toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    private fun displaySearchFragment() {
        if(!isActivityActive || isDestroyed){
            return
        }
        // A missing fromFavoriteStation extra falls back to 0, which is passed to the fragment
        // unchanged.
        val addFav = SearchFragment.newInstance(intent.getIntExtra("fromFavoriteStation", 0))
        // replace keeps a single search fragment in the container even if the menu is built again.
        supportFragmentManager.beginTransaction().replace(R.id.container, addFav).commit()
    }

    public override fun onResume() {
        super.onResume()
        this.isActivityActive = true
        // Registration happens only while resumed, so headset events reach this screen only in the
        // foreground.
        NextRadioApplication.registerWithBus(this)
    }

    override fun onPause() {
        super.onPause()
        NextRadioApplication.unregisterWithBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        this.isActivityActive = false
    }

    /**
     * MAIN delivery runs the warning on the UI thread, so it can show views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun displayHeadsetWarning(event: NRRadioAvailabilityEvent) {
        HeadsetHelper.getInstance().displayHeadPhoneWarning(this, event)
    }

    override fun onStop() {
        super.onStop()
        this.isActivityActive = false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Provide proper exit from search activity and fragment
     */
    private fun searchViewTextChangeListener(searchView: SearchView) {
        // Collapsing the search view detaches it, so leaving search mode by any route also closes
        // the activity.
        searchView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                finish()
            }
        })
        // Tapping the clear button closes the whole screen instead of only emptying the query.
        searchView.findViewById<View>(R.id.search_close_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * The station travels through the AppUsageProperties singleton; the result intent carries only
     * the isFromSearchPage flag.
     */
    override fun playStation(stationInfo: StationInfo?) {
        val appUsageProp = AppUsageProperties.getInstance()
        appUsageProp.setSearchStationInfo(stationInfo)
        val intent = Intent()
        intent.putExtra("isFromSearchPage", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun closeKeyboard() {
        if(!didDismissKeyboard) {
            NRUtils.hideSoftKeyboard(this)
            didDismissKeyboard = true
        }
    }

    companion object {

        private val TAG = "SearchActivity"
    }


}
