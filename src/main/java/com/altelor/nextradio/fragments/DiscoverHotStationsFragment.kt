/*
 * Shows the stations flagged as top-40 in a detail layout that has a list, a progress view and an
 * error view. onViewCreated sets up the views and starts the fetch. The fetched stations are
 * stored in StationManager and HD-filtered there. The manager's list is then reduced to top-40
 * stations and wrapped as PersonalizeElement items for the adapter. Both subscriptions share one
 * CompositeDisposable, which is cleared when the view is destroyed.
 */
package com.altelor.nextradio.fragments

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.R
import com.altelor.nextradio.data.ListElement
import com.altelor.nextradio.data.PersonalizeElement
import com.altelor.nextradio.data.StationManager
import com.altelor.sdk.androidSDK.NextRadioAndroid

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class DiscoverHotStationsFragment : DiscoverDetailsBaseFragment() {

    /**
     * Clearing disposes the current subscriptions but leaves the container usable, so a recreated
     * view can add new ones.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    companion object {
        fun newInstance(): DiscoverHotStationsFragment = DiscoverHotStationsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_personalize_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        getHotStations()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun recyclerViewBase(): RecyclerView {
        // The `view!!` lookups throw if called before onCreateView has returned a view or after
        // the view is destroyed.
        return view!!.findViewById(R.id.recyclerView)
    }
    override fun errorLayoutBase(): LinearLayout {
        return view!!.findViewById(R.id.errorLayout)
    }
    override fun progressLayoutBase(): LinearLayout {
        return view!!.findViewById(R.id.progressLayout)
    }
    private fun getHotStations() {
        showProgressBar()
        disposables.add(
                NextRadioAndroid.getInstance()
                        .fetchStations(null)
                        .subscribe(
                                { stationInfoList -> updateView(stationInfoList) },
                                { throwable -> showError(throwable) })
        )
    }
    /**
     * The stations are written into StationManager first, so the list passed on is the manager's
     * filtered list rather than the raw fetched one.
     */
    private fun updateView(stationList: ArrayList<StationInfo>) {
        StationManager.setKnownStationsFromList(stationList)
        StationManager.filterHdStations()
        stationsUpdated(StationManager.getStationList())
        hideProgressBar()
        displayRecycleView(true)
    }

    private fun stationsUpdated(stations: List<StationInfo>) {
        // Given 10 stations with 3 flagged top-40, toList emits one list of 3 PersonalizeElement
        // items; if none match, it emits an empty list.
        var disposable: Disposable = Observable.fromIterable(stations)
                .filter ({
                    t: StationInfo ->
                    t.isTop40Station })
                .map ({
                    t: StationInfo ->
                    PersonalizeElement(t)
                } )
                .toList()
                .subscribe(
                        {listItem -> createAndUpdateStationItems(listItem)
                            hideProgressBar()},
                        { throwable -> showError(throwable) }
                )

        disposables.add(disposable)
    }
    private fun createAndUpdateStationItems(elements: List<ListElement>) {
        // The adapter is updated only when the manager holds at least one station; otherwise the
        // elements are dropped and the view is left unchanged.
        if (StationManager.getStationList().size > 0) {
            hideProgressBar()
            displayRecycleView(true);
            updateAdapter(elements)
        }
    }
    /**
     * Both the fetch and the list-building subscription report failures here.
     */
    private fun showError(throwable: Throwable) {
        throwable.printStackTrace()
        showErrorLayout()
    }



}
