/*
 * Runs the station search screen. Each query string from the host activity's observable is
 * debounced and passed to a SearchPresenter, which calls back through SearchView to show or hide
 * the list, prompt, no-results, loading and Done views. setup runs from onActivityCreated: it
 * builds the adapter, asks the presenter for favourites, then attaches the view, subscribes to
 * queries and wires the Done button. onDestroyView reverses this by detaching and dropping the
 * presenter, clearing subscriptions and reporting one last search. Bus registration follows
 * onResume and onPause, and isFrom equal to 1 keeps the Done layout visible.
 */
package com.altelor.nextradio.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.activities.NavigationBaseActivity
import com.altelor.nextradio.activities.SearchActivity
import com.altelor.nextradio.activities.StationsActivity
import com.altelor.nextradio.adapters.SearchListAdapter
import com.altelor.nextradio.adapters.viewholders.SearchViewHolder
import com.altelor.nextradio.data.PersonalizeElement
import com.altelor.nextradio.nranalytics.AnalyticEvents
import com.altelor.nextradio.nranalytics.AnalyticHelper
import com.altelor.nextradio.ottos.NRHeadSetStateEvent
import com.altelor.nextradio.presenters.SearchPresenter
import com.altelor.nextradio.views.SearchView
import com.altelor.utils.ActivityHelper
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.NRUtils
import com.altelor.utils.deviceinfo.CountryManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

class SearchFragment : BaseFragment(), SearchView, SearchViewHolder.ReportSearchItem {
    private var adapter: SearchListAdapter? = null
    /**
     * Created eagerly, set to null in detachView and recreated in setup when null, so a view
     * rebuilt after onDestroyView gets a fresh presenter.
     */
    private var presenter: SearchPresenter? = SearchPresenter()
    private val compositeDisposable = CompositeDisposable()
    /**
     * True from detachView until the next attachView; the query filter in setupSearchObservable
     * drops every string while it is true.
     */
    private var hasPaused = false  // has the search screen paused
    /**
     * A value of 1 marks the onboarding flow; any other value hides the Done layout and makes
     * fromOnBoarding return false.
     */
    private var isFrom = 0

    /**
     * On create view load
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState bundle obj
     * @return the view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fetching from stationsActivity for add favorite/Accept and continue
        isFrom = AppUsageProperties.isSearchFromFav
    }

    /**
     * All UI fetching code to be placed here
     *
     * @param savedInstanceState
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setup()
        // Outside the US-only case the prompt text from the layout is replaced with the
        // outside-country wording.
        if (!CountryManager.isCountryCodeOnlyUs()) {
            val promptText = requireView().findViewById<TextView>(R.id.searchPromptTextView)
            promptText.text = getString(R.string.discover_stations_outside)
        }
    }

    /**
     * SetUp method to initialize adapter and set it to listview.
     */
    fun setup() {
        if (presenter == null) presenter = SearchPresenter()
        try {
            // With no context this returns from setup itself, so attachView and doneButtonClicked
            // below are skipped as well.
            val context = context ?: return
            adapter = SearchListAdapter(context, this, isFrom)
            requireView().findViewById<RecyclerView>(R.id.search_list)?.adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.search_list)?.layoutManager = LinearLayoutManager(activity)
            presenter?.pullFavStationsList()
            isFromInitialFlow()
            setUpAnalytics()
            // A touch on the list clears search focus or closes the keyboard on the host;
            // returning false lets the RecyclerView still scroll and handle taps.
            requireView().findViewById<RecyclerView>(R.id.search_list)?.setOnTouchListener { _, _ ->
                if (activity is NavigationBaseActivity) {
                    (activity as NavigationBaseActivity).removeSearchViewFocus()
                    (activity as NavigationBaseActivity).setNavigationViewOpaqueNormal()
                } else if (activity is SearchActivity) {
                    (activity as SearchActivity).closeKeyboard()
                }
                false
            }
        } catch (e: java.lang.Exception) {
            // Any exception inside the block is only printed, and attachView and the Done wiring
            // still run afterwards.
            e.printStackTrace()
        }
        attachView()
        doneButtonClicked()
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means headset events reach this fragment
        // only while it is resumed.
        NextRadioApplication.registerWithBus(this)
    }

    override fun onPause() {
        super.onPause()
        NextRadioApplication.unregisterWithBus(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun headsetDisconnected(event: NRHeadSetStateEvent) {
        // The adapter re-reads the headphone state first, then every row is rebound so they all
        // show it.
        adapter?.updateHeadPhonesState()
        adapter?.notifyDataSetChanged()
    }

    private fun setUpAnalytics() {
        // The user attribute is recorded only when the stored HAS_SEARCHED value is false, and the
        // flag is saved first so later searches skip this.
        if (!AppPreferences.getInstance().getValueWithKey(AnalyticEvents.HAS_SEARCHED)) {
            AppPreferences.getInstance().saveValueAndKey(AnalyticEvents.HAS_SEARCHED, true)
            AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.HAS_SEARCHED, true)
        }
    }

    private fun setupSearchObservable() {
        // The host activity must implement SearchViewObserverProvider; the cast throws otherwise,
        // and a null observable leaves search unsubscribed.
        val activity = activity as SearchViewObserverProvider
        val appSearchViewObservable = activity.getAppSearchViewObservable()
        if (appSearchViewObservable != null) {
            // A string goes through only after 500 ms without newer text, so typing "kis" quickly
            // gives one onSearchChange("kis"). Strings are then filtered on hasPaused and
            // delivered on the main thread because the presenter updates views. An error is
            // printed and ends the subscription.
            val appSearchViewDisposable = appSearchViewObservable
                .debounce(500, TimeUnit.MILLISECONDS)
                .filter { !hasPaused }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { searchString -> presenter?.onSearchChange(searchString) },
                    { error -> error.printStackTrace() })
            // Kept so detachView can cancel the subscription with compositeDisposable.clear().
            compositeDisposable.add(appSearchViewDisposable)
        }
    }

    override fun setLists(stationList: HashMap<String, List<PersonalizeElement>>?) {
        adapter?.setLists(stationList)
        displayList()
    }

    override fun displayList() {
        if (requireView().findViewById<View>(R.id.search_list) != null)
            requireView().findViewById<View>(R.id.search_list)?.visibility = View.VISIBLE
    }

    override fun hideList() {
        if (requireView().findViewById<View>(R.id.search_list) != null)
            requireView().findViewById<View>(R.id.search_list)?.visibility = View.INVISIBLE
    }

    override fun displayNoResultsView(search: String) {
        if (isAdded) {
            // Formatting with Locale.US puts the query into the no-results string; the isAdded
            // guard is there because getString and requireView need an attached fragment.
            val noResults = String.format(Locale.US, getString(R.string.search_no_results), search)
            requireView().findViewById<View>(R.id.search_no_results)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.search_no_results_text)?.text = noResults
        }
    }

    override fun hideNoResultsView() {
        requireView().findViewById<View>(R.id.search_no_results)?.visibility = View.INVISIBLE
    }

    override fun displaySearchPrompt() {
        requireView().findViewById<View>(R.id.search_prompt)?.visibility = View.VISIBLE
    }

    override fun hideSearchPrompt() {
        requireView().findViewById<View>(R.id.search_prompt)?.visibility = View.INVISIBLE
    }

    override fun hideLoadingView() {
        requireView().findViewById<View>(R.id.search_progress_bar)?.visibility = View.GONE
    }

    override fun displayLoadingView() {
        requireView().findViewById<View>(R.id.search_progress_bar)?.visibility = View.VISIBLE
    }

    override fun hideDoneLayout() {
        requireView().findViewById<View>(R.id.search_done_button_layout)?.visibility = View.GONE
    }

    override fun showDoneLayout() {
        requireView().findViewById<View>(R.id.search_done_button_layout)?.visibility = View.VISIBLE
    }

    override fun fromOnBoarding(): Boolean {
        return isFrom == 1
    }

    /**
     * Opens the find-favorites screen when the Done button is tapped.
     */
    private fun doneButtonClicked() {
        // The cast assumes StationsActivity hosts the fragment; the Done layout is only left
        // visible when isFrom is 1.
        requireView().findViewById<TextView>(R.id.search_done_button).setOnClickListener {
            val activity = activity as StationsActivity
            activity.displayFindFavFragment()
        }
    }

    /**
     * Hide Done Button if not from the initial flow.
     */
    private fun isFromInitialFlow() {
        if (isFrom != 1)
            hideDoneLayout()
    }

    private fun attachView() {
        presenter?.setView(this)
        // Reset before subscribing so the hasPaused filter lets queries through again.
        hasPaused = false
        setupSearchObservable()
        updateFilters(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching in onDestroyView stops presenter callbacks, which call requireView, from
        // reaching a fragment whose view is gone.
        detachView()
        NRUtils.hideSoftKeyboard(activity)
    }

    private fun detachView() {
        presenter?.setView(null)
        presenter?.teardown()
        // clear disposes the subscriptions but keeps the CompositeDisposable usable for the next
        // attachView.
        compositeDisposable.clear()
        hasPaused = true
        // Marks the did-favorite-or-selection flag and reports the current search with station ID
        // 0 when the screen is left.
        reportSearchString(0)
        updateFilters(true)

        (activity as? NavigationBaseActivity)?.closeSearchExpandView()
        // Forces setup to build a new presenter if this fragment's view is created again.
        presenter = null
    }

    /**
     * Always flags the search page in AppUsageProperties and clears the live guide update flag. On
     * a NavigationBaseActivity, a current fragment ID of 13 or 14 sets the filter enabled to
     * updateValue (false from attachView, true from detachView). An ID of 3 hides the search menu,
     * and any other ID changes nothing there.
     */
    private fun updateFilters(updateValue: Boolean) {
        AppUsageProperties.getInstance().setFromSearchPage(true)
        AppUsageProperties.getInstance().setLiveGuideUpdateFlag(false)
        if (activity is NavigationBaseActivity) {
            var id = (activity as NavigationBaseActivity).currentFragmentID
            if (id != 13 && id != 14) {
                id = (activity as NavigationBaseActivity).currentFragmentID
                if (id == 3) {
                    (activity as NavigationBaseActivity).displaySearchMenu(false)
                }
            } else
                (activity as NavigationBaseActivity).setFilterEnable(updateValue)
        }
    }

    /**
     * Called by adapter rows through ReportSearchItem and by detachView; it does nothing once the
     * presenter has been set to null.
     */
    override fun reportSearchString(stationID: Int) {
        presenter?.setDidFavoriteOrSelectionStation(true)
        presenter?.reportSearchString(stationID)
    }

    interface SearchViewObserverProvider {
        fun getAppSearchViewObservable(): Observable<String>?
    }

    companion object {
        /**
         * Creates a new instance of SearchFragment
         *
         * @param isFrom this is from initial installation flow or not?. 0 - not from, 1 - from
         */
        fun newInstance(isFrom: Int): SearchFragment {
            val searchFragment = SearchFragment()
            val args = Bundle()
            args.putInt(ActivityHelper.IS_FROM_ADD_FAV, isFrom)
            searchFragment.arguments = args
            return searchFragment
        }
    }
}
