/*
 * Presenter contract for the home screen, covering station list setup, data updates, fetching
 * favorites and tearDown.
 */
package com.altelor.nextradio.views

import com.altelor.core.objects.StationInfo

interface IHomePresenter {

    fun setUpStationList(newList: MutableList<StationInfo>)

    fun updateData(newList: MutableList<StationInfo>)

    fun fetchFavList()

    fun tearDown()
}
