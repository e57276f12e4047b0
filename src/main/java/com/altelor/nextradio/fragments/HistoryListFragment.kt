/*
 * Supplies the history variant of EventsListFragment by providing its empty-list text, title
 * strings and a false liked-list flag, and inflating the shared events-list layout.
 */
package com.altelor.nextradio.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R

open class HistoryListFragment : EventsListFragment() {

    override val emptyViewResource: Int
        get() = R.string.eventlistfrag_no_history_data

    override fun getTitle(): String {
            return NextRadioApplication.getInstance().getString(R.string.history)
        }

    override val isLikedListFragment: Boolean
        get() = false

    override val titleResource: Int
        get() = R.string.stationsactivity_history

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_events_list, container, false)
    }
}
