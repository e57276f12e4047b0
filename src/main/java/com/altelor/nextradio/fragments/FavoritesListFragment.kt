/*
 * Shows the user's favorite and recommended stations in a list, with a loading view while they are
 * fetched and an empty-state panel when none come back. onStart resets the loaded flag and starts
 * a one-second timer that either fetches the stations or, if they have already arrived, hides the
 * loading view. A fetch result flows through onFavoritesLoaded into the adapter, sorted by
 * frequency. Event-bus handlers, registered between onResume and onPause, keep the adapter's
 * playing-station marker and headphone state current. Long-pressing a station asks to remove it,
 * then refetches and offers an undo snackbar.
 */
package com.altelor.nextradio.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.altelor.core.objects.StationInfo
import com.altelor.core.reporting.ReportingTracker
import com.altelor.core.util.StringUtil
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.UserState
import com.altelor.nextradio.activities.StationsActivity
import com.altelor.nextradio.adapters.BaseListAdapter
import com.altelor.nextradio.adapters.FavoritesListAdapter
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder
import com.altelor.nextradio.data.ListElement
import com.altelor.nextradio.data.StationElement
import com.altelor.nextradio.data.StationManager
import com.altelor.nextradio.nranalytics.AnalyticEvents
import com.altelor.nextradio.nranalytics.AnalyticHelper
import com.altelor.nextradio.ottos.NRHeadSetStateEvent
import com.altelor.nextradio.ottos.NRNoStationsFoundEvent
import com.altelor.nextradio.ottos.NRRadioResult
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.LocationUtil
import com.altelor.utils.NetworkUtils

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FavoritesListFragment : PagerFragment() {

    private var stationsListAdapter: FavoritesListAdapter? = null
    /**
     * Holds the timer and the fetch subscription together. displayFavList clears it before
     * subscribing, so an earlier fetch is cancelled and only the newest result reaches the list.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Set by onFavoritesLoaded and reset in onViewCreated and onStart. checkFavLoadedOrNot reads
     * it after its delay to decide whether a fetch is still needed.
     */
    private var isFavsLoaded: Boolean = false

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favorites_list, container, false)
    }

    /**
     * setupList and createAdapter look up the RecyclerView through view!!, so they can only run
     * once onCreateView has returned the inflated layout. The layout manager is set before the
     * adapter is attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
        createAdapter()
        isFavsLoaded = false
        onEmptyListButtonClicked()
    }

    private fun displayFavList() {
        compositeDisposable.clear()
        // The error path passes null, so the screen still leaves the loading state and shows the
        // empty panel instead of loading forever.
        compositeDisposable.add(NextRadioAndroid.getInstance().fetchFavAndRecStations("recommended")
                .subscribe({
                    onFavoritesLoaded(it)
                }, {
                    it.printStackTrace()
                    onFavoritesLoaded(null)
                }))
    }

    @SuppressLint("CheckResult")
    private fun checkFavLoadedOrNot() {
        // Shows the loading view at once. After one second it starts a fetch if nothing has
        // loaded; otherwise it hides the loading view through view.post. The inner null check
        // there skips the update if the view was destroyed in the meantime.
        updateView(true)
        val disposable = Observable.timer(1, TimeUnit.SECONDS)
                .subscribe {
                    if (!isFavsLoaded) {
                        displayFavList()
                    } else {
                        view?.post { if (view != null) updateView(false) }
                    }
                }
        compositeDisposable.add(disposable)
    }

    /**
     * true shows the loading view and hides the main content, false does the reverse; the two are
     * always switched together.
     */
    private fun updateView(setVisible: Boolean) {
        if (setVisible) {
            view!!.findViewById<RelativeLayout>(R.id.loadingView)?.visibility = RelativeLayout.VISIBLE
            view!!.findViewById<FrameLayout>(R.id.mainLayout)?.visibility = FrameLayout.GONE
        } else {
            view!!.findViewById<RelativeLayout>(R.id.loadingView)?.visibility = RelativeLayout.GONE
            view!!.findViewById<FrameLayout>(R.id.mainLayout)?.visibility = FrameLayout.VISIBLE
        }
    }

    /**
     * Marks the data as loaded first, so a pending timer check will not refetch. A null or empty
     * list goes straight to the empty panel. Otherwise the sorted list is handed to the adapter,
     * and the empty-or-list choice is made on the adapter's item count after setList.
     */
    private fun onFavoritesLoaded(stationList: List<StationInfo>?) {
        isFavsLoaded = true
        updateView(false)
        view!!.findViewById<RelativeLayout>(R.id.layoutEmpty)?.visibility = RelativeLayout.GONE
        if (stationList == null || stationList.isEmpty()) {
            displayEmptyList()
        } else {
            stationsListAdapter?.setList(StationManager.sortByFrequency(stationList.toMutableList()))
            // Throws NullPointerException if onDestroyView has already set the adapter to null.
            if ((stationsListAdapter?.itemCount ?: throw NullPointerException()) <= 0) {
                displayEmptyList()
            } else {
                // The preference works as a once-only guard, so the HAS_FAVORITES user attribute
                // is recorded only the first time favorites are seen.
                if (!AppPreferences.getInstance().didUserHaveFavs()) {
                    AppPreferences.getInstance().setIfUserHaveFavs(true)
                    AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.HAS_FAVORITES, true)
                }
                displayList()
            }
        }
    }

    private fun displayEmptyList() {
        // The isAdded check skips the view changes when the fragment is not attached. displayList
        // below uses the same check.
        if (isAdded) {
            view!!.findViewById<RelativeLayout>(R.id.layoutEmpty)?.visibility = RelativeLayout.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.recycleView)?.visibility = RecyclerView.GONE
            view!!.findViewById<RelativeLayout>(R.id.layout_tuner_mode)?.visibility = RelativeLayout.GONE
        }
    }

    private fun displayList() {
        if (isAdded) {
            view!!.findViewById<RelativeLayout>(R.id.layoutEmpty)?.visibility = RelativeLayout.GONE
            view!!.findViewById<RelativeLayout>(R.id.layout_tuner_mode)?.visibility = RelativeLayout.GONE
            view!!.findViewById<RecyclerView>(R.id.recycleView)?.visibility = RecyclerView.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun headsetDisconnected(event: NRHeadSetStateEvent) {
        // Redraws every row after the adapter refreshes its headphone state.
        if (stationsListAdapter != null) {
            stationsListAdapter?.updateHeadPhonesState()
            stationsListAdapter?.notifyDataSetChanged()
        }
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun radioResult(result: NRRadioResult) {
        if (!isAdded) return
        ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT = 9
        when {
            result.action == 2 -> stationsListAdapter?.removeCurrentlyPlayingStation()
            result.action == 3 -> stationsListAdapter?.setCurrentlyPlayingFrequency(result.frequencyHz)
            result.action == 1 -> stationsListAdapter?.setCurrentlyPlayingFrequency(result.frequencyHz)
        }
    }

    private fun setupList() {
        view!!.findViewById<RecyclerView>(R.id.recycleView)?.setHasFixedSize(true)
        // Tablets get a three-column grid. GridLayoutManager extends LinearLayoutManager, so both
        // fit the declared type.
        val manager: LinearLayoutManager = if (AppUsageProperties.isTablet) {
            GridLayoutManager(activity, 3)
        } else {
            LinearLayoutManager(activity)
        }
        view!!.findViewById<RecyclerView>(R.id.recycleView)?.layoutManager = manager
    }

    /**
     * A recommended station that is not yet favorited goes through updateRecommendedStations;
     * every other station goes through updateFavoriteStatus. shouldBeFavoured true adds the
     * station, false removes it.
     */
    private fun favoriteStation(station: StationInfo, shouldBeFavoured: Boolean) {
        if (station.isRecommendedStation && !station.isFavorited) {
            NextRadioAndroid.getInstance().updateRecommendedStations(station, shouldBeFavoured)
        } else {
            NextRadioAndroid.getInstance().updateFavoriteStatus(station, shouldBeFavoured)
        }
    }

    private fun createReFavoriteSnackBar(station: StationInfo) {
        // Refetches right away so the removed station disappears. The undo action favorites the
        // station again and refetches once more. The call throws if the coordinator view is not
        // found.
        displayFavList()
        view!!.findViewById<CoordinatorLayout>(R.id.coordinator)?.
                let {
                    Snackbar.make(it, R.string.favorites_removed_from_favorites, Snackbar.LENGTH_LONG)
                            .setAction(R.string.undo) {
                                favoriteStation(station, true)
                                displayFavList()
                            }.show()
                } ?: throw NullPointerException()
    }

    private fun createAdapter() {
        stationsListAdapter = FavoritesListAdapter(activity)
        stationsListAdapter?.setOnElementClickListener(object : BaseListAdapter.OnElementClickListener() {
            override fun onElementClicked(holder: BaseViewHolder<*>, item: ListElement, position: Int, type: Int) {
                // 3: "add favorites" element, 5: station element
                when (type) {
                    3 -> launchAddFavoritesActivity()
                    5 -> {
                        // Sets listen source 9 before starting playback of the tapped station.
                        UserState.getInstance().updateListenSource(9)
                        val station = (item as StationElement).station
                        UserState.getInstance().startRadio(station,true)
                    }
                }
            }

            override fun onElementLongClicked(holder: BaseViewHolder<*>, item: ListElement, position: Int, type: Int) {
                // Every long-pressed element is cast to StationElement and opens the removal
                // dialog.
                showAlertMessage((item as StationElement).station)
            }
        })
        view!!.findViewById<RecyclerView>(R.id.recycleView)?.adapter = stationsListAdapter
    }

    private fun onEmptyListButtonClicked() {
        // GPS off with a network connection opens add-favorites. GPS off without a network posts
        // NRNoStationsFoundEvent. GPS on opens add-favorites whether or not a network is
        // available.
        view!!.findViewById<Button>(R.id.buttonEmptyList).setOnClickListener {
            val gpsEnabled = LocationUtil.isGpsEnabled(activity)
            if(!gpsEnabled && NetworkUtils.isNetworkConnectionAvailable(activity)) {
                launchAddFavoritesActivity()
            } else if (!gpsEnabled){
                NextRadioApplication.postToBus(this@FavoritesListFragment,NRNoStationsFoundEvent())
            } else{
                launchAddFavoritesActivity()
            }
        }
    }

    protected fun launchAddFavoritesActivity() {
        // With no local stations, the host shows the home-location dialog and the loading view is
        // turned back on. Otherwise the find-favorites fragment is shown. Both branches cast the
        // activity, so this fragment must be hosted by StationsActivity.
        if (StationManager.isNoLocalStations()) {
            (activity as StationsActivity).displayHomeLocationDialog()
            updateView(true)
        } else {
            (activity as StationsActivity).displayFindFavFragment()
        }
    }

    override fun onStart() {
        super.onStart()
        // Every start forces a fresh load check, so changes made elsewhere show up when the user
        // comes back.
        isFavsLoaded = false
        checkFavLoadedOrNot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes the pending timer and fetch so their callbacks do not touch the destroyed view.
        // The adapter is then set to null, so later ?. calls on it do nothing.
        compositeDisposable.clear()
        stationsListAdapter = null
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed. Events posted while paused are missed, apart from the
        // sticky radio result.
        NextRadioApplication.registerWithBus(this)
    }

    override fun onPause() {
        super.onPause()
        NextRadioApplication.unregisterWithBus(this)
    }

    override fun getTitle(): String {
        return NextRadioApplication.getInstance().getString(R.string.stations)
    }

    fun showAlertMessage(station:StationInfo){

        try {

            // The dialog cannot be cancelled, so the user must choose. OK removes the favorite and
            // then shows the undo snackbar. Any exception from building or showing the dialog is
            // printed and swallowed.
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogCustom)
            builder.setTitle(getAlertTitle(station))
                    .setMessage(getString(R.string.would_you_like_to_remove_fav)).setCancelable(false)
                    .setPositiveButton(getString(R.string.okay), DialogInterface.OnClickListener { dialog, id ->
                        favoriteStation(station, false)
                        createReFavoriteSnackBar(station)
                        dialog.dismiss()
                    })
                    .setNegativeButton(getString(R.string.dismiss), DialogInterface.OnClickListener { dialog, id -> dialog.dismiss()
                    }).create().show()

        } catch (e:Exception) {
            e.printStackTrace()
        }

    }

    private fun getAlertTitle(stationInfo: StationInfo): String {
        // Uses the slogan when it is present, otherwise the call letters.
        return if (StringUtil.isNullOrEmpty(stationInfo.slogan)) {
            stationInfo.callLetters
        } else {
            stationInfo.slogan
        }
    }

    companion object {
        private const val TAG = "FavoritesListFragment"
    }

}
