/*
 * Loads the favourite and recent stations from the SDK, rebuilds the shared StationManager state
 * from each list, and shows the favourites and station counts on the home view. fetchFavList
 * subscribes to the SDK stream and sends each debounced list to setUpStationList, which filters,
 * displays, starts secondary subscriptions and recounts. updateData only refilters and recounts,
 * and tearDown drops the subscription.
 */
package com.altelor.nextradio.presenters

import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.NextRadioSDKWrapperProvider
import com.altelor.nextradio.data.ListElement
import com.altelor.nextradio.data.StationElement
import com.altelor.nextradio.data.StationManager
import com.altelor.nextradio.views.IHomePresenter
import com.altelor.nextradio.views.IHomeView
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.AppPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class HomeViewPresenter(private val homeView : IHomeView) : IHomePresenter {

    /**
     * Holds the local broadcast count plus the local streaming count, and is rebuilt from zero on
     * each filter pass.
     */
    private var totalLocalStationsCount: Int = 0
    private val disposable = CompositeDisposable()

    //region <Override methods>
    override fun fetchFavList(){
        // Clearing first keeps at most one SDK stream alive when this is called repeatedly.
        disposable.clear()
        disposable.add(
                NextRadioAndroid.getInstance().fetchFavAndRecStations("ALL")
                        .debounce(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .subscribe({newList ->
                            setUpStationList(newList)
                        }, {e ->
                            e.printStackTrace()
                        })
        )
    }

    override fun setUpStationList(newList: MutableList<StationInfo>){
        filterStations(newList)
        val list = StationManager.favOnlyList()
        homeView.displayAdapter(list)
        // The subscriptions use StationManager.getFavList rather than the list passed in.
        secondEventUpdate(list)
        updateCount()
    }

    override fun updateData(newList: MutableList<StationInfo>) {
        filterStations(newList)
        updateCount()
    }
    private fun filterStations(newList: List<StationInfo>){
        totalLocalStationsCount = 0
        // StationManager is cleared before the new list is loaded, so each call replaces the
        // stations instead of merging them.
        StationManager.clear()
        StationManager.setKnownStationsFromList(newList)
        StationManager.filterHdStations()
    }

    private fun updateCount() {
        // On an incompatible device only streaming stations are counted, so 5 streaming stations
        // give a total of 5; on a compatible one, 3 local stations and 5 streaming stations give
        // 8.
        if (AppPreferences.getInstance().isDeviceCompatible()) {
            val localStations = StationManager.getLocalOnlyStations()
            totalLocalStationsCount = localStations.size
            homeView.updateLocalStationCount(localStations.size.toString())
        }

        val localStreamingStations = StationManager.getLocalStreamOnly()
        totalLocalStationsCount += localStreamingStations.size
        homeView.updateStreamingStationsCount(localStreamingStations.size.toString())
        homeView.updateTotalStationsCount(totalLocalStationsCount)
    }

    override fun tearDown() {
        disposable.clear()
    }
    private fun secondEventUpdate(favStationList: List<ListElement>){
        NextRadioSDKWrapperProvider.getInstance().startSecondarySubscriptions(StationManager.getFavList())
        for (it in favStationList) {
            val fav = it as StationElement
        }
    }

}
