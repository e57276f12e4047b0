/*
 * Shows radio stations in a grid in one of three modes (LOCAL, STREAMING or HOT_STATIONS), chosen
 * by an int argument that is read again on every resume. It hands data work to a presenter it
 * creates itself, and the presenter reports back through the ILiveGuideView methods such as
 * setListElements, displayRecycleView and displayEmptyList. Event bus subscriptions only receive
 * events between onResume and onPause, and sticky station and secondary events arrive as soon as
 * the fragment registers. The display type is shared with the rest of the app through
 * AppUsageProperties.isLocalFmStation, which holds the mode while the fragment runs and is reset
 * to -1 on stop.
 */
package com.altelor.nextradio.fragments

import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.design.widget.Snackbar
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout

import com.altelor.core.reporting.ReportingTracker
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.NextRadioSDKWrapperProvider
import com.altelor.nextradio.R
import com.altelor.nextradio.UserState
import com.altelor.nextradio.activities.NavigationBaseActivity
import com.altelor.nextradio.activities.StationsActivity
import com.altelor.nextradio.adapters.BaseListAdapter
import com.altelor.nextradio.adapters.StationsGridRecycleAdapter
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder
import com.altelor.nextradio.data.ListElement
import com.altelor.nextradio.data.StationElement
import com.altelor.nextradio.data.StationManager
import com.altelor.nextradio.nranalytics.AnalyticEvents
import com.altelor.nextradio.nranalytics.AnalyticHelper
import com.altelor.nextradio.ottos.NRFilterChangeEvent
import com.altelor.nextradio.ottos.NRFilterCountUpdateEvent
import com.altelor.nextradio.ottos.NRFilterDataUpdate
import com.altelor.nextradio.ottos.NRHeadSetStateEvent
import com.altelor.nextradio.ottos.NRNavigationEvent
import com.altelor.nextradio.ottos.NRRadioAction
import com.altelor.nextradio.ottos.NRSecondaryEvent
import com.altelor.nextradio.ottos.NRStationListEvent
import com.altelor.nextradio.ottos.SortLiveGuideEvent
import com.altelor.nextradio.presenters.LiveGuidePresenterImpl
import com.altelor.nextradio.views.ILiveGuidePresenter
import com.altelor.nextradio.views.ILiveGuideView
import com.altelor.utils.ActivityHelper
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.NetworkUtils
import com.altelor.utils.PermissionUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveGuideFragment : BaseFragment(), ILiveGuideView {
    /**
     * Created in onCreate, cleared in onDestroyView and created again in onViewCreated if it was
     * cleared, so one presenter lives for each view.
     */
    private var liveGuidePresenter: ILiveGuidePresenter? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var snackBar: Snackbar? = null
    /**
     * Set true when the location snack bar is first shown and reset only in onCreate, so each
     * fragment instance shows the prompt at most once, even after it is dismissed.
     */
    private var isSnackBarDisplaying: Boolean = false
    /**
     * Holds the display type: 0 for LOCAL, 1 for STREAMING, 2 for HOT_STATIONS. It stays 0 until
     * getArgs runs in onResume, so onViewCreated on a new instance still sees LOCAL.
     */
    private var displayLocalStations: Int = 0
    /**
     * Kept across view recreation, because initAdapter builds it only when it is null. It is
     * released in onDestroy, not in onDestroyView.
     */
    private var gridAdapter: StationsGridRecycleAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        liveGuidePresenter = LiveGuidePresenterImpl(this)
        isSnackBarDisplaying = false
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_stations_grid, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (liveGuidePresenter == null) {
            liveGuidePresenter = LiveGuidePresenterImpl(this)
        }
        // The grid and adapter must exist before the click listener is attached to the adapter.
        // The empty layout stays shown until the presenter calls displayRecycleView. The filter
        // list is built before updateFilter posts its count event.
        setUpRecycleView()
        setUpItemClickListener()
        displayEmptyList()
        StationManager.createFilterList()
        updateFilter(true, true)
    }

    override fun onPause() {
        super.onPause()
        // Clears the flag that checkPermissions sets, so it stays set only while this fragment is
        // resumed.
        PermissionUtil.getInstance().askOnlyFromLiveGuide = false
        NextRadioApplication.unregisterWithBus(this)
        // Stops secondary event delivery together with the bus registration; onResume registers
        // again but does not restart this subscription here.
        NextRadioSDKWrapperProvider.getInstance().stopSecondaryEventSubscription()
        if (liveGuidePresenter != null) {
            liveGuidePresenter!!.removeCallBack()
        }
    }

    override fun onResume() {
        super.onResume()
        // Must run before registerWithBus, because the sticky subscribers run as soon as the
        // fragment registers and pass displayLocalStations to the presenter.
        getArgs()
        if (liveGuidePresenter != null) {
            liveGuidePresenter!!.isFragmentCreated(true)
        }
        NextRadioApplication.registerWithBus(this)
        checkPermissions()
        // In hot stations mode the toolbar shows a back arrow and filters are disabled; onStop
        // restores the drawer indicator and removes the back button.
        if (displayLocalStations == HOT_STATIONS && activity != null) {
            (activity as NavigationBaseActivity).enableBackButtonOnToolBar()
            enableFilters(false)
        }
    }


    private fun getArgs() {
        val bundle = arguments
        if (bundle != null) {
            // Bundle.getInt returns 0, which is LOCAL, when the key is absent.
            displayLocalStations = bundle.getInt(DISPLAY_TYPE)
            AppUsageProperties.isLocalFmStation = displayLocalStations
        }
    }

    override fun onStop() {
        super.onStop()
        // Resets the shared mode value so no display type stays recorded while the fragment is
        // stopped.
        AppUsageProperties.isLocalFmStation = -1
        if (displayLocalStations == HOT_STATIONS && activity != null) {
            (activity as NavigationBaseActivity).setDrawerIndicatorEnabled()
            (activity as NavigationBaseActivity).disableBackButton()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (liveGuidePresenter != null) {
            liveGuidePresenter!!.tearDown()
        }

        liveGuidePresenter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        if (gridAdapter != null) {
            gridAdapter!!.unBindAdViewListener()
        }
    }

    @Subscribe
    fun radioAction(action: NRRadioAction) {
        // Every NRRadioAction sets the shared default source type to 5, whatever the event holds.
        ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT = 5
    }

    /**
     * doNotRefreshIfPermissionDenied works as a one-shot skip: when it is set, this resume asks
     * for nothing and clears it. Otherwise the audio permission is requested when isMotoM is true
     * and audio is not granted, and the storage permission prompt is shown in every other case.
     */
    private fun checkPermissions() {
        PermissionUtil.getInstance().askOnlyFromLiveGuide = true
        if (PermissionUtil.getInstance().doNotRefreshIfPermissionDenied) {
            PermissionUtil.getInstance().doNotRefreshIfPermissionDenied = false
            return
        } else if (AppUsageProperties.getInstance().isMotoM && !PermissionUtil.getInstance()
                        .isAudioPermissionGranted(activity)) {
            PermissionUtil.getInstance().displayAudioPermission(activity)
        } else {
            PermissionUtil.getInstance().showStoragePermission(activity)
        }

    }

    private fun setUpRecycleView() {
        // initAdapter is called even when there is no view, so the adapter exists before
        // setUpItemClickListener uses it.
        getView()?.let {
            val recycleView: RecyclerView =
                    it.findViewById(R.id.gridRecycleView)
            if (recycleView != null) {
                recycleView.setHasFixedSize(true)
                setUpGridManager()
                recycleView.layoutManager = gridLayoutManager
                recycleView.itemAnimator = DefaultItemAnimator()
            }
        }
        initAdapter()
    }

    private fun setUpGridManager() {
        if (AppUsageProperties.isTablet) {
            gridLayoutManager = GridLayoutManager(activity, 3)
        } else {
            gridLayoutManager = GridLayoutManager(activity, 2)
        }
        // Headers fill a whole row and stations fill one cell each. On a phone with 2 columns, a
        // header takes 2 spans and the stations below it sit two per row; on a tablet they sit
        // three per row.
        gridLayoutManager?.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (gridAdapter!!.isHeader(position)) {
                    gridLayoutManager!!.spanCount
                } else {
                    1
                }
            }
        })
    }

    private fun initAdapter() {
        if (gridAdapter == null) {
            gridAdapter = StationsGridRecycleAdapter(activity)
        }
        getView()?.let {
            val recycleView: RecyclerView =
                    it.findViewById(R.id.gridRecycleView)
            if (recycleView != null) {
                // The same adapter instance is attached to each new RecyclerView after the view is
                // recreated.
                recycleView.adapter = gridAdapter
            }
        }
    }

    private fun setUpItemClickListener() {
        gridAdapter?.setOnElementClickListener(object : BaseListAdapter.OnElementClickListener() {
            override fun onElementClicked(
                holder: BaseViewHolder<*>, item: ListElement, position: Int,
                actionSource: Int
            ) {
                // Only action sources 5, 10 and 11 start playback; clicks from any other source
                // are ignored. The listen source is set to 5 before playback starts.
                if (actionSource == 5 || actionSource == 11
                    || actionSource == 10
                ) {
                    // update listen source
                    try {
                        UserState.getInstance().updateListenSource(5)
                        // LOCAL and HOT_STATIONS start the station through startRadio; STREAMING
                        // uses startStreamingOnlyRadio.
                        if (displayLocalStations == LOCAL || displayLocalStations == HOT_STATIONS) {
                            UserState.getInstance()
                                    .startRadio((item as StationElement).station, true)
                        } else {
                            UserState.getInstance().startStreamingOnlyRadio((item as StationElement).station)
                        }
                    } catch (e: Exception) {
                        // Any failure, including an item that is not a StationElement, is printed
                        // and swallowed, so a bad click leaves playback unchanged.
                        e.printStackTrace()
                    }

                }

            }
        })
        getView()?.let {
            val recycleView: RecyclerView =
                    it.findViewById(R.id.gridRecycleView)
            if (recycleView != null) {
                recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // canScrollVertically(1) is true while more rows lie below. The prompt is
                        // offered while the user scrolls in the middle of the list and closed once
                        // the bottom is reached.
                        displayLocationSnackBar(recyclerView.canScrollVertically(1))
                    }
                })
            }
        }
    }

    override fun displayEmptyList() {
        if (isAdded) {
            // Passing isEmptyView = true hides the progress layout without showing the grid, which
            // is hidden next anyway.
            displayAndHideProgressLayout(false, true)
            getView()?.let {
                val layout_empty: RelativeLayout =
                        it.findViewById(R.id.layout_empty)
                layout_empty?.visibility = View.VISIBLE
            }
            getView()?.let {
                val gridRecycleView: RecyclerView =
                        it.findViewById(R.id.gridRecycleView)
                gridRecycleView?.visibility = View.GONE
            }
        }

        // The retry button listener is attached whenever a view exists, even if the fragment is
        // not added. It posts NRNavigationEvent(5).
        if (view != null) {
            getView()?.let {
                val button_empty_list: Button = it.findViewById(R.id.button_empty_list)
                button_empty_list.setOnClickListener(object : android.view.View.OnClickListener {
                    override fun onClick(v: View?) {
                        NextRadioApplication.postToBus(
                            this@LiveGuideFragment,
                            NRNavigationEvent(5)
                        )
                    }

                })
            }
        }
    }

    private fun enableFilters(enable: Boolean) {
        if (activity != null) {
            (activity as NavigationBaseActivity).setFilterEnable(enable)
        }
    }

    override fun displayAndHideProgressLayout(
        visibility: Boolean,
        isEmptyView: Boolean
    ) {
        // Cases: visibility true shows progress and hides the grid; false with isEmptyView true
        // hides progress and leaves the grid as it is; false with isEmptyView false hides progress
        // and shows the grid. Nothing happens while the fragment is not added.
        if (isAdded) {
            if (visibility) {
                // show layout
                getView()?.let {
                    val progress_layout: RelativeLayout =
                            it.findViewById(R.id.progress_layout)
                    progress_layout?.visibility = View.VISIBLE
                }
                getView()?.let {
                    val gridRecycleView: RecyclerView =
                            it.findViewById(R.id.gridRecycleView)
                    gridRecycleView?.visibility = View.GONE
                }
            } else {
                getView()?.let {
                    val progress_layout: RelativeLayout =
                            it.findViewById(R.id.progress_layout)
                    progress_layout?.visibility = View.GONE
                }
                if (!isEmptyView) {
                    getView()?.let {
                        val gridRecycleView: RecyclerView =
                                it.findViewById(R.id.gridRecycleView)
                        gridRecycleView?.visibility = View.VISIBLE
                    }
                }

            }
        }
    }

    override fun requestForLocationPermission() {
        PermissionUtil.getInstance().requestLocationPermission(activity)
    }

    override fun isNetworkConnectionAvail(): Boolean {
        return NetworkUtils.isNetworkConnectionAvailable(activity)
    }

    /**
     * Sticky, so the last posted station list is delivered at once when onResume registers the
     * fragment, and again each time a new list is posted.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun NRStationsAvailable(newStationList: NRStationListEvent) {
        if (!isAdded) {
            return
        }
        // When the presenter reports nothing to update, the progress is hidden and the grid is
        // shown with its current items.
        if (liveGuidePresenter!!.noNeedToUpdate()) {
            // do not update
            displayAndHideProgressLayout(false, false)
            return
        }
        // Progress stays visible until the presenter replies through the view callbacks.
        displayAndHideProgressLayout(true, false)
        val isPermissionGranted =
                PermissionUtil.getInstance().isLocationPermissionGranted(activity)
        liveGuidePresenter?.updateStationsData(
            newStationList,
            isPermissionGranted,
            displayLocalStations
        )

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFilterData(nrFilterDataUpdate: NRFilterDataUpdate) {
        // Filter data is forwarded only when isThereAnyData allows it.
        if (isThereAnyData()) {
            liveGuidePresenter?.updateFilterData(nrFilterDataUpdate)
        }

    }

    /**
     * Has no thread mode, so it runs on whichever thread posts the event, which is EventBus's
     * default.
     */
    @Subscribe
    fun updateFilterToggle(nrFilterChangeEvent: NRFilterChangeEvent) {
        if (isThereAnyData()) {
            val isPermissionGranted =
                    PermissionUtil.getInstance().isLocationPermissionGranted(activity)
            liveGuidePresenter?.updateFilterToggle(nrFilterChangeEvent, isPermissionGranted)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun headsetDisconnected(headSetStateEvent: NRHeadSetStateEvent) {
        // Every cell is rebound so each one reflects the new headphone state.
        if (gridAdapter != null) {
            gridAdapter!!.updateHeadPhonesState()
            gridAdapter!!.notifyDataSetChanged()
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun NRSecondaryEventAvailable(nrSecondaryEvent: NRSecondaryEvent) {
        // The current event is applied both to the presenter's station list and to the cells the
        // adapter shows.
        liveGuidePresenter?.updateStationsListWithCurrentEvent(nrSecondaryEvent.data)
        gridAdapter?.updateEvent(nrSecondaryEvent.data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sortLiveGuide(sortLiveGuideEvent: SortLiveGuideEvent) {
        // every time when user sort live-guide sorting type is save.
        AppPreferences.getInstance()
                .saveValueAndKey(
                    AppPreferences.SORT_LIVE_GUIDE,
                    sortLiveGuideEvent.sortByGenre
                )
        // The current display type is saved as a string, for example "2" in hot stations mode.
        AppPreferences.getInstance().saveStrValueAndKey(
            AppPreferences.SORT_HEADER, displayLocalStations.toString()
        )
        if (isThereAnyData()) {
            // The list is rebuilt from StationManager's full list so the new sort order takes
            // effect.
            liveGuidePresenter?.setUpStationList(StationManager.getStationList())
        }

    }


    /**
     * False only when StationManager reports no local stations and the mode is not HOT_STATIONS,
     * so hot stations mode always handles filter and sort events.
     */
    private fun isThereAnyData(): Boolean {
        return if (StationManager.isNoLocalStations() && displayLocalStations != HOT_STATIONS) {
            false
        } else {
            true
        }
    }

    override fun showDataLoadingDialog() {
        ActivityHelper.showLoadingDialog(activity)
    }

    override fun setListElements(liveElements: List<ListElement>) {
        gridAdapter?.setListElements(liveElements)
    }

    override fun removeItem(listElement: ListElement) {
        gridAdapter?.removeItem(listElement)
    }

    override fun updateFilter(fresh: Boolean, updateGenreFilter: Boolean) {
        // Posts an anonymous subclass whose init block copies the two flags into the event's
        // fields.
        NextRadioApplication.postToBus(this, object : NRFilterCountUpdateEvent() {
            init {
                freshUpdate = fresh
                updateGenreFilters = updateGenreFilter
            }
        })
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    override fun displayLocationPromptDialog() {
        // Assumes the host is a StationsActivity; the cast runs only while the fragment is added.
        if (isAdded) {
            (activity as StationsActivity).displayHomeLocationDialog()
        }
    }

    override fun toggleRightSideNavigationBar() {
        if (isAdded) {
            (activity as NavigationBaseActivity).toggleRightSideNavigationBar()
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    override fun displayLocationDialog(displayFullDialog: Boolean) {
        if (isAdded) {
            (activity as StationsActivity).displayLocationDialog(displayFullDialog)
        }
    }

    override fun displayRecycleView() {
        if (isAdded) {
            getView()?.let {
                val layout_empty: RelativeLayout =
                        it.findViewById(R.id.layout_empty)
                layout_empty?.visibility = View.GONE
            }
            getView()?.let {
                val gridRecycleView: RecyclerView =
                        it.findViewById(R.id.gridRecycleView)
                gridRecycleView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows an indefinite prompt only if displaySnackBar is true, the fragment is added, location
     * permission is missing, DO_WE_HAVE_LOCAL is false and no prompt was shown before. When
     * displaySnackBar is true but another check fails, nothing changes; only displaySnackBar false
     * closes an open prompt.
     */
    fun displayLocationSnackBar(displaySnackBar: Boolean) {
        if (displaySnackBar && isAdded) {
            if (activity != null && !PermissionUtil.getInstance()
                            .isLocationPermissionGranted(activity)
                    && !AppPreferences.getInstance().getValueWithKey(AppPreferences.DO_WE_HAVE_LOCAL)
                    && !isSnackBarDisplaying
            ) {
                isSnackBarDisplaying = true
                var locationMessage: String? = getString(R.string.want_to_see_more)
                // Newlines are removed so the message appears on one line in the snack bar.
                locationMessage = locationMessage!!.replace("\n", "")
                // Anchored to the activity's rootLayout, not to the fragment's own view.
                val rootLayout: View = activity!!.findViewById(R.id.rootLayout)

                snackBar = Snackbar.make(rootLayout, locationMessage, Snackbar.LENGTH_INDEFINITE)
                snackBar?.setAction(
                        R.string.okay,
                        object : android.view.View.OnClickListener {
                            // Tapping OK records an analytics event, requests location permission
                            // and closes the prompt.
                            override fun onClick(v: View?) {
                                AnalyticHelper.getInstance()
                                        .recordAnalyticsEvent(AnalyticEvents.onboardingLiveGuideLocationAsk)

                                PermissionUtil.getInstance().requestLocationPermission(activity)
                                closeSnackBar()
                            }
                        }
                    )?.show()
            }
        } else {
            closeSnackBar()
        }


    }

    /**
     * Dismisses the prompt only if it is showing. The reference and isSnackBarDisplaying are left
     * as they are, so the prompt is not offered again.
     */
    private fun closeSnackBar() {
        if (snackBar == null) {
            return
        }
        if (snackBar!!.isShown) {
            snackBar!!.dismiss()
        }
    }

    companion object {
        private const val TAG = "LiveGuideFragment"

        const val STREAMING = 1
        const val HOT_STATIONS = 2
        const val LOCAL = 0
        private const val DISPLAY_TYPE = "local_stations"

        /**
         * Stores the mode under DISPLAY_TYPE; getArgs reads it on each resume. Callers pass LOCAL,
         * STREAMING or HOT_STATIONS.
         */
        fun newInstance(displayStreamingOnly: Int): LiveGuideFragment {
            val fragment: LiveGuideFragment = LiveGuideFragment()
            val args: Bundle = Bundle()
            args.putInt(DISPLAY_TYPE, displayStreamingOnly)
            fragment.setArguments(args)
            return fragment
        }
    }

}
