/*
 * Configures the shared events-list screen for liked events. Each list request ignores the list
 * carried by the incoming event and returns the SDK's saved events instead; the class also
 * supplies the liked-list empty message and title.
 */
package com.altelor.nextradio.fragments;

import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.ottos.NREventList;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import java.util.List;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_events_list)
public class LikedListFragment extends EventsListFragment {

    /**
     * Fetched once when the class loads, so every instance reads through the same SDK instance.
     */
    private static NextRadioAndroid SDK = NextRadioAndroid.getInstance();

    @Override
    protected List<NextRadioEventInfo> getList(NREventList nrEventList) {
        return SDK.getSavedEvents(null);
    }

    @Override
    protected int getEmptyViewResource() {
        return R.string.eventlistfrag_no_liked_data;
    }

    @Override
    protected int getTitleResource() {
        return R.string.stationsactivity_likes;
    }

    @Override
    protected boolean isLikedListFragment() {
        return true;
    }

}
