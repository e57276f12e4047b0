/*
 * Configures the shared events-list screen for listening history by supplying its empty-list
 * message and title, and marking it as not the liked list.
 */
package com.altelor.nextradio.fragments;

import com.altelor.nextradio.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_events_list)
public class HistoryListFragment extends EventsListFragment {
    @Override
    protected int getEmptyViewResource() {
        return R.string.eventlistfrag_no_history_data;
    }

    @Override
    protected int getTitleResource() {
        return R.string.stationsactivity_history;
    }

    @Override
    protected boolean isLikedListFragment() {
        return false;
    }

}
