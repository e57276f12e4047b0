/*
 * Presenter contract for the live guide. It covers station list setup, filter toggle and filter
 * data updates, applying the current event to the list, adapter refresh, callback removal and
 * tearDown.
 */
package com.altelor.nextradio.views

import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.ottos.NRFilterChangeEvent
import com.altelor.nextradio.ottos.NRFilterDataUpdate
import com.altelor.nextradio.ottos.NRStationListEvent

interface ILiveGuidePresenter {

    fun setSecondaryEventSubscription()

    fun setUpStationList(newList: MutableList<StationInfo>)

    fun updateFilterToggle(event: NRFilterChangeEvent, isLocationPermissionGranted: Boolean)

    /**
     * The location-permission flag and the local station count are passed in by the caller, not
     * read by the presenter.
     */
    fun updateStationsData(newStationList: NRStationListEvent, isLocationPermissionGranted: Boolean, localStations: Int)

    fun updateFilterData(nrFilterDataUpdate: NRFilterDataUpdate)

    fun updateStationsListWithCurrentEvent(info: NextRadioEventInfo)

    fun updateAdapter()

    fun tearDown()

    fun removeCallBack()

    /**
     * Returns a Boolean; what it depends on is up to the implementation.
     */
    fun noNeedToUpdate(): Boolean

    fun isFragmentCreated(fragmentCreated: Boolean)
}
