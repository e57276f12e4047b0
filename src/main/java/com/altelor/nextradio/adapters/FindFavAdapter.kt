/*
 * Shows a grid of station cells, each built from a StationInfo wrapped in a StationElement.
 * setList replaces the whole contents and then redraws. bindListItem hands each cell its element
 * and the click listener held in callBack. Two linear scans read only rows of the list-item view
 * type: one reports whether any station is favorited, and one finds a station's row by public ID.
 */
package com.altelor.nextradio.adapters

import android.content.Context
import android.view.ViewGroup

import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.R
import com.altelor.nextradio.adapters.viewholders.BaseStationsGridViewHolder
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder
import com.altelor.nextradio.data.ListElement
import com.altelor.nextradio.data.StationElement
import com.altelor.nextradio.listeners.OnRecycleItemClickListener

class FindFavAdapter(context: Context?) : BaseListAdapter<StationInfo>(context) {
    var callBack: OnRecycleItemClickListener? = null

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val view = layoutInflater.inflate(R.layout.list_item_station_grid_favorite, parent, false)
        return BaseStationsGridViewHolder(view)
    }

    override fun bindListItem(holder: BaseViewHolder<*>, position: Int) {
        // Both casts assume this row is a StationElement in a grid holder; rows added through
        // addItem are StationElements.
        val element = getItem(position) as StationElement
        val viewHolder = holder as BaseStationsGridViewHolder
        viewHolder.bind(element)
        viewHolder.setUpListener(callBack)
    }

    fun setList(list: List<StationInfo>){
        // Clearing first makes each call a full replacement rather than an append, and the single
        // notifyDataSetChanged after the loop redraws once for the whole batch.
        clear()
        for(station in list){
            addItem(station)
        }
        notifyDataSetChanged()
    }

    private fun addItem(station: StationInfo) {
        super.addElement(StationElement(station))
    }

    fun setOnItemClickListener(callBack: OnRecycleItemClickListener) {
        this.callBack = callBack
    }

    // Returns 1 if any station item in the list is favorited, otherwise 0
    fun getStationFavCount(): Int {
        val list = list
        for (i in list.indices) {
            val element = list[i]
            if (element.viewType == ListElement.VIEWTYPE_LISTITEM) {
                val stationElement = list[i] as StationElement
                if (stationElement.station.isFavorited){
                    return 1
                }
            }
        }
        return 0
    }
    /**
     * Returns the index of the first list-item row whose station has the given publicStationID, or
     * -1 when none matches; e.g. rows with IDs 7 and 9 and a lookup of 9 give 1.
     */
    fun getUpdatedItemPosition(publicStationID: Int): Int  {
        val list = list
        for (i in list.indices) {
            val element = list[i]
            if (element.viewType == ListElement.VIEWTYPE_LISTITEM) {
                val stationElement = list[i] as StationElement
                if (stationElement.station.publicStationID == publicStationID){
                    return i
                }
            }
        }
        return -1
    }
}
