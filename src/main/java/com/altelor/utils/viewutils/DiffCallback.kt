/*
 * Compares two ListElement lists for DiffUtil, reading every element as a StationElement. Rows are
 * matched by publicStationID and their contents by frequencyHz.
 */
package com.altelor.utils.viewutils

import android.support.v7.util.DiffUtil

import com.altelor.nextradio.data.ListElement
import com.altelor.nextradio.data.StationElement

class DiffCallback (private val oldList: List<ListElement>, private val newList: List<ListElement>)
    : DiffUtil.Callback(){

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    /**
     * Both lists must contain only StationElement items, because each position is cast before
     * comparing.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        //check items id same
        return (oldList.get(oldItemPosition) as StationElement).station.publicStationID ==
                (newList.get(newItemPosition) as StationElement).station.publicStationID
    }

    /**
     * Only frequencyHz is compared, so a station with the same ID and a new frequency is rebound,
     * while changes to its other fields are not detected.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        //check individual field of object same

        return (oldList.get(oldItemPosition) as StationElement).station.frequencyHz ==
                (newList.get(newItemPosition) as StationElement).station.frequencyHz
    }

    /**
     * Returns the base result, so changed rows carry no partial payload.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
