package com.altelor.nextradio.listeners

import com.altelor.core.objects.StationInfo

/**
 * RecycleItem On item Click Listener
 */
interface OnRecycleItemClickListener {
    /**
     * stationInfo may be null, so implementations must handle a missing station.
     */
    fun onListenClicked(stationInfo: StationInfo?)
}
