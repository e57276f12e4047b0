/*
 * View contract for the home screen: it shows a list of ListElement and updates three station
 * counts, two of them as nullable strings.
 */
package com.altelor.nextradio.views

import com.altelor.nextradio.data.ListElement

interface IHomeView {

    fun displayAdapter(list: List<ListElement>)

    fun updateStreamingStationsCount(count: String?)

    fun updateTotalStationsCount(count: Int)

    fun updateLocalStationCount(count: String?)
}
