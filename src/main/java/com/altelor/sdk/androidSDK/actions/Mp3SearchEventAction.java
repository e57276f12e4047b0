package com.altelor.sdk.androidSDK.actions;

import android.content.Context;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.R;
import com.altelor.nextradio.util.AmazonMP3Search;

import java.util.Map;

/**
 * "Buy this song": searches the song's artist and title in the Amazon music store under the
 * app's associate tag. Without a tag nothing is searched, as in the news feed.
 */
public class Mp3SearchEventAction extends BaseEventAction {

    public Mp3SearchEventAction(NextRadioEventInfo event, ActionPayload payload, Map<String, String> params) {
        super("mp3search", text(R.string.action_buy_song), ReportingTracker.ACTION_BUYMP3, event, payload, params);
    }

    @Override
    protected void perform(Context context, int sourceId) {
        String associateTag = text(R.string.setting_amazon_api_key);
        if (associateTag.length() == 0) return;
        new AmazonMP3Search().performSearch(associateTag, event.getArtistName() == null ? event.getTitle() : event.getArtistName() + " " + event.getTitle());
    }
}
