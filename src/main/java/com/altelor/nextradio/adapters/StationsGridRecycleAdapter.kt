package com.altelor.nextradio.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.nextradio.R
import com.altelor.nextradio.adapters.viewholders.AdViewHolder
import com.altelor.nextradio.adapters.viewholders.BaseStationViewHolder
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder
import com.altelor.nextradio.adapters.viewholders.StationsGridViewHolder
import com.altelor.nextradio.adapters.viewholders.StationsGridViewHolderWithBt
import com.altelor.nextradio.adapters.viewholders.StationsGridViewHolderWithNoBlur
import com.altelor.nextradio.data.ListElement
import com.altelor.nextradio.data.StationElement

class StationsGridRecycleAdapter(context: Activity?):BaseStationListAdapter(context) {

    companion object {
        private const val TAG = "StationsGridRecycleAdap"
    }
    /**
     * Types 10 and 11 share the no-blur layout but use different holders; 12 uses the favourite
     * grid layout; every other type, including 5, falls back to the plain grid.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val layout:Int
        var viewHolder: BaseViewHolder<*>? = null
        when (viewType) {
            10 -> {
                layout = R.layout.list_station_grid_with_out_blur

                val revanueView = layoutInflater.inflate(layout, parent, false)
                viewHolder = StationsGridViewHolderWithNoBlur(revanueView)
            }
            11 -> {
                layout = R.layout.list_station_grid_with_out_blur

                val enhanceView = layoutInflater.inflate(layout, parent, false)
                viewHolder = StationsGridViewHolderWithBt(enhanceView)
            }
            12 -> {
                layout = R.layout.list_station_fav_grid
                val view = layoutInflater.inflate(layout, parent, false)
                viewHolder = StationsGridViewHolder(view)
            }
            else -> {
                layout = R.layout.list_station_grid
                val view = layoutInflater.inflate(layout, parent, false)
                viewHolder = StationsGridViewHolder(view)
            }
        }
        return viewHolder!!
    }

    /**
     * Only viewType 2 counts as a header in this grid.
     */
    override fun isHeader(position: Int): Boolean {
        val item = getItem(position)
        return item.viewType == ListElement.VIEWTYPE_SUBHEADER
    }

    /**
     * Called when RecyclerView needs a new [ViewHolder].
     *
     * The new ViewHolder will be used to display items of the adapter using
     * [.onBindViewHolder]. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary [View.findViewById] calls.

     */
    override fun createAdViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val layout = R.layout.list_ad_grid
        val view = layoutInflater.inflate(layout, parent, false)
        return AdViewHolder(view)
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the [ViewHolder.itemView] to reflect the item at the given
     * position.
     *
     * Note that unlike [android.widget.ListView], RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the `position` parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use [ViewHolder.getAdapterPosition] which will
     * have the updated adapter position.
     *
     * Override [.onBindViewHolder] instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun bindListItem(holder: BaseViewHolder<*>, position: Int) {
        // Every item is cast to StationElement and its holder to BaseStationViewHolder, so each
        // holder from createItemViewHolder must be a BaseStationViewHolder or binding throws.
        val element = getItem(position) as StationElement


        val viewHolder = holder as BaseStationViewHolder
        viewHolder.bind(element)
    }


    /**
     * Applies a now-playing event to the first station row (types 5, 10, 11, 12) whose ID matches,
     * then stops. Other row types are skipped before the cast. If nothing matches, no row changes.
     */
    fun updateEvent(data: NextRadioEventInfo){
        val list = list
        for (i in list.indices) {
            val element = list[i]
            val viewType = element.viewType
            if (viewType == ListElement.VIEWTYPE_LISTITEM || viewType == ListElement.VIEWTYPE_LIST_ITEM_WITH_BT || viewType == ListElement.VIEWTYPE_LIST_ITEM_WITH_NO_BLUR || viewType == ListElement.VIEWTYPE_LIST_ITEM_FAV_LIST)
            {
                val stationElement = list[i] as StationElement
                val isUpdated = updateStationElement(stationElement,data, i)
                if (isUpdated){
                    break
                }
            }
        }

    }
    private fun updateStationElement(stationElement: StationElement, data: NextRadioEventInfo, position: Int): Boolean {
        // Rows with publicStationID 0 or below are never matched, so they keep their current data
        // whatever event arrives.
        if (stationElement.station.publicStationID > 0){
            if (stationElement.station.publicStationID == data.stationInfo.publicStationID){
                stationElement.imageURL = data.imageURL
                stationElement.title = data.title
                stationElement.artistName = data.artistName
                stationElement.trackingID = data.trackingID
                stationElement.triggeredTracking = false
                // The row's station is replaced by the event's stationInfo, so later matches and
                // binds read its fields.
                stationElement.station = data.stationInfo

                stationElement.teID = data.teID
                // Only this row is redrawn, not the whole list.
                notifyItemChanged(position)
                return true
            }
        }
        return false
    }

}
