/*
 * Provides the liked-events variant of EventsListFragment by overriding its hooks: the layout, a
 * flag marking it as the liked list, the title and empty-text resources, and the list source. The
 * list always comes from the SDK's saved events, so the incoming NREventList is never read. The
 * class is open, so these choices can be overridden again.
 */
package com.altelor.nextradio.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.ottos.NREventList
import com.altelor.sdk.androidSDK.NextRadioAndroid

open class LikedListFragment : EventsListFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_events_list, container, false)
    }



    override val isLikedListFragment: Boolean
        get() = true

    override fun getList(event: NREventList): List<NextRadioEventInfo> {
        // Passes null to getSavedEvents and returns its result whatever event arrives.
        return NextRadioAndroid.getInstance().getSavedEvents(null)
    }

    override val titleResource: Int
        get() = R.string.stationsactivity_likes

    override val emptyViewResource: Int
        get() = R.string.eventlistfrag_no_liked_data

    override fun getTitle(): String {
        return NextRadioApplication.getInstance().getString(R.string.likes)
    }
}
