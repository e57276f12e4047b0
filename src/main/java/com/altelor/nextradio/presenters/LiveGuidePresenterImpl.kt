/*
 * Receives station list events and filter events for the live guide and decides whether to show an
 * empty list, ask for location, request hot stations, or load the stations into the shared
 * StationManager. Loaded stations are filtered according to displayLocalStations, sorted, and
 * turned into list elements for the view. After that, secondary event subscriptions restart for
 * the shown stations unless NextRadioCore reports they are already running. updateStationsData and
 * updateFilterData share one CompositeDisposable, and each clears it, so a newer call cancels a
 * delivery still pending from an older one.
 */
package com.altelor.nextradio.presenters

import com.altelor.core.NextRadioCore
import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.NextRadioSDKWrapperProvider
import com.altelor.nextradio.data.ListElement
import com.altelor.nextradio.data.StationManager
import com.altelor.nextradio.ottos.NRFilterChangeEvent
import com.altelor.nextradio.ottos.NRFilterDataUpdate
import com.altelor.nextradio.ottos.NRStationListEvent
import com.altelor.nextradio.views.ILiveGuidePresenter
import com.altelor.nextradio.views.ILiveGuideView
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class LiveGuidePresenterImpl(private val liveGuideView: ILiveGuideView) : ILiveGuidePresenter {


    private val disposable = CompositeDisposable()
    /**
     * Holds the display mode, which is set on each updateStationsData call. setUpStationList
     * treats 0 as local, 1 as local streaming and any other value as hot stations, and
     * getListElement compares it with the saved sort header.
     */
    private var displayLocalStations: Int = 0


    companion object {
        private val TAG: String = LiveGuidePresenterImpl::class.java.simpleName
    }

    /**
     * The filter runs on the main thread, so the view calls inside it happen there, and a false
     * result drops the event before it is debounced.
     */
    override fun updateStationsData(newStationList: NRStationListEvent, isLocationPermissionGranted: Boolean, localStations: Int) {
        displayLocalStations = localStations
        disposable.clear()
        disposable.add(
                Observable
                        .just(newStationList)
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter { nrStationList ->
                            if (isLocationPermissionGranted) {
                                // Showing this alert does not end the filter, so the same event is
                                // still judged by the checks below.
                                if (newStationList.errorCode == 2 &&
                                        (nrStationList.stationList == null || nrStationList.stationList.size == 0)) {
                                    //Have to Display the location alert
                                    liveGuideView.displayAndHideProgressLayout(false, false)
                                    liveGuideView.requestForLocationPermission()
                                }
                            }

                            // For error code 4 or an empty list, the event passes only if
                            // StationManager already holds stations and it is not the case that
                            // there are no local stations in mode 0 or 1. For example, with error
                            // code 4, a null list, cached stations including local ones and mode
                            // 0, the event passes and reaches the null branch in subscribe.
                            return@filter if (newStationList.errorCode == 4 ||
                                    newStationList.stationList == null || newStationList.stationList.size == 0) {
                                if (!StationManager.isEmpty()) {
                                    if (StationManager.isNoLocalStations() && (localStations == 0 || localStations == 1)) {
                                        liveGuideView.displayEmptyList()
                                        false
                                    } else {
                                        true
                                    }
                                } else {
                                    // When nothing is cached, hot stations are requested and the
                                    // list stays empty until later data arrives.
                                    requestForHotStations()
                                    liveGuideView.displayEmptyList()
                                    false
                                }
                            } else if (StationManager.isNoLocalStations() && (localStations == 0 || localStations == 1)) {
                                liveGuideView.displayEmptyList()
                                //Local stations is empty
                                false
                            } else {
                                true
                            }

                        }
                        .debounce(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .subscribe({ nrStationList ->
                            val stationsList: ArrayList<StationInfo>? = nrStationList.stationList
                            // A null list can only get here through the cached-stations branch
                            // above, so the adapter is redrawn from the current StationManager
                            // contents.
                            if (stationsList != null) {
                                updateDataAndDisplayOnUi(stationsList)
                            } else {
                                liveGuideView.displayAndHideProgressLayout(false, false)
                                updateAdapter()
                            }
                        }, { e ->
                            e.printStackTrace()

                        }))

    }

    /**
     * Null or empty filter results show the empty view and stop there, so stationList is non-null
     * by the time subscribe runs.
     */
    override fun updateFilterData(nrFilterDataUpdate: NRFilterDataUpdate) {
        disposable.clear()

        disposable.add(
                Observable.just(nrFilterDataUpdate)
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter { nrStationList ->
                            if (nrStationList.stationList == null || nrStationList.stationList.size == 0) {
                                liveGuideView.displayEmptyList()
                                false
                            } else {
                                true
                            }
                        }
                        .debounce(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .subscribe({ nrStationList ->
                            val stationsList: ArrayList<StationInfo>? = nrStationList.stationList
                            updateDataAndDisplayOnUi(stationsList!!)
                        }, { e ->
                            e.printStackTrace()

                        }))

    }

    /**
     * The filter list is updated before routing. Checking the local filter goes through the
     * location permission flow. Checking hot stations before the top 40 list has loaded closes the
     * side navigation and shows a loading dialog. Every other case, including any uncheck,
     * requests filter data.
     */
    override fun updateFilterToggle(event: NRFilterChangeEvent, isLocationPermissionGranted: Boolean) {
        val checkedName = event.selectedName
        addAndRemoveFilter(checkedName, event.checked)
        if (event.checked && event.selectedName.equals(NextRadioApplication.getInstance().localString, ignoreCase = true)) {
            requestForLocalStationsPermission(event, isLocationPermissionGranted)
        } else if (event.checked && event.selectedName.equals(NextRadioApplication.getInstance().hotStationsString, ignoreCase = true) &&
                !AppPreferences.getInstance().getValueWithKey(AppPreferences.IS_TOP_40_LOADED)) {
            liveGuideView.toggleRightSideNavigationBar()
            liveGuideView.showDataLoadingDialog()
        } else {
            requestForFilterData(event)
        }
    }

    override fun updateStationsListWithCurrentEvent(info: NextRadioEventInfo) {
        StationManager.updateStationsListWithCurrentEvent(info)
    }

    /**
     * Before returning true, this resets the search page and live guide update flags and restarts
     * the secondary subscriptions.
     */
    override fun noNeedToUpdate(): Boolean {
        if (AppUsageProperties.getInstance().stopUpdatingLiveGuide()) {
            AppUsageProperties.getInstance().setFromSearchPage(false)
            AppUsageProperties.getInstance().setLiveGuideUpdateFlag(false)
            setSecondaryEventSubscription()
            return true
        }
        return false
    }


    /**
     * The filter UI and progress layout are updated before the list is built and handed to the
     * adapter.
     */
    private fun updateDataAndDisplayOnUi(stationList: ArrayList<StationInfo>) {
        liveGuideView.updateFilter(false, true)
        liveGuideView.displayAndHideProgressLayout(false, false)
        setUpStationList(stationList)
    }

    /**
     * In mode 2 the general filterStationList pass is skipped and only the hot station filter
     * runs. For example, mode 1 runs filterStationList, then filterLocalStreamStations, then the
     * genre and frequency sort.
     */
    override fun setUpStationList(newList: MutableList<StationInfo>) {
        liveGuideView.displayRecycleView()
        StationManager.setKnownStationsFromList(newList)
        if (displayLocalStations != 2) {
            StationManager.filterStationList(newList)
        }
        when (displayLocalStations) {
            0 -> StationManager.filterLocalStations()
            1 -> StationManager.filterLocalStreamStations()
            else -> StationManager.filterHotStations()
        }
        StationManager.sortByGenreAndFrequency()
        updateAdapter()
    }

    override fun updateAdapter() {
        createAndUpdateStationItems()
        setSecondaryEventSubscription()
    }

    override fun setSecondaryEventSubscription() {
        // The live updates of the shown stations start only when none run already.
        if (!NextRadioCore.startSecondaryEventUpdate) {
            // The running subscription is stopped before a new one starts, so the new one covers
            // exactly the stations StationManager holds after filtering.
            NextRadioSDKWrapperProvider.getInstance().stopSecondaryEventSubscription()
            NextRadioSDKWrapperProvider.getInstance().startSecondarySubscriptions(StationManager.getStations())
        }
    }

    override fun removeCallBack() {
    }

    override fun isFragmentCreated(fragmentCreated: Boolean) {
    }

    private fun requestForHotStations() {
        NextRadioAndroid.getInstance().makeRequestForHotStations()
    }

    private fun secondEventUpdate() {

    }


    //endregion
    private fun createAndUpdateStationItems() {
        // If filtering left no stations, the empty view is shown instead of an empty adapter.
        if (StationManager.getStations(). size != 0) {
            liveGuideView.setListElements(getListElement())
        } else {
            liveGuideView.displayEmptyList()
        }
    }

    private fun getListElement(): List<ListElement> {
        // Frequency elements are used only when live guide sorting is on and the saved sort header
        // equals the current mode as a string, for example mode 1 with header "1". Otherwise the
        // stations are grouped by genre with subheaders.
        return if (AppPreferences.getInstance().getValueWithKey(AppPreferences.SORT_LIVE_GUIDE) &&
                AppPreferences.getInstance().getStrValueWithKey(AppPreferences.SORT_HEADER) == Integer.toString(displayLocalStations)) {
            StationManager.createStationElementsWithFrequency(true)
        } else {
            StationManager.createStationElementsWithGenre(ListElement.VIEWTYPE_SUBHEADER)
        }
    }

    private fun addAndRemoveFilter(selectedName: String, isChecked: Boolean) {
        val filtersList = StationManager.filtersList
        // The add step is skipped when filtersList is null. Removal is attempted only when the
        // list has entries, and the list is then written back to StationManager.
        if (isChecked) {
            filtersList?.add(selectedName)
        } else {
            if (filtersList!!.size > 0) {
                filtersList.remove(selectedName)
            }
        }
        StationManager.filtersList = filtersList
    }

    private fun requestForLocalStationsPermission(event: NRFilterChangeEvent, isLocationPermissionGranted: Boolean) {
        // Without permission and without a saved local flag, the prompt dialog opens and the side
        // navigation closes. With permission on an OS before Android M and no local flag, the
        // location dialog is shown. Otherwise filter data is requested.
        if (!isLocationPermissionGranted && !AppPreferences.getInstance().getValueWithKey(AppPreferences.DO_WE_HAVE_LOCAL)) {
            liveGuideView.displayLocationPromptDialog()
            liveGuideView.toggleRightSideNavigationBar()
        } else {
            if (!AppUsageProperties.getInstance().isCurrentOSAndroidM && !AppPreferences.getInstance().getValueWithKey(AppPreferences.DO_WE_HAVE_LOCAL)) {
                liveGuideView.displayLocationDialog(true)
            } else {
                requestForFilterData(event)
            }
        }
    }

    private fun requestForFilterData(event: NRFilterChangeEvent) {
        // The filter UI is switched into its updating state before StationManager applies the
        // filters for this event.
        liveGuideView.updateFilter(true, false)
        StationManager.updateStationsWithFilters(event)
    }

    override fun tearDown() {
        // Clearing the disposable stops any pending debounced delivery, so no view calls happen
        // after teardown.
        disposable.clear()
    }


}
