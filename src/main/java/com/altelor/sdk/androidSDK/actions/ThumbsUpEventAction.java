package com.altelor.sdk.androidSDK.actions;

import android.content.Context;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.R;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import java.util.Map;

/**
 * Like: saves the event in the listening history as liked (it then shows in the likes list).
 */
public class ThumbsUpEventAction extends BaseEventAction {

    public ThumbsUpEventAction(NextRadioEventInfo event, ActionPayload payload, Map<String, String> params) {
        super("thumbsup", text(R.string.label_like), ReportingTracker.ACTION_LIKE, event, payload, params);
    }

    @Override
    protected void perform(Context context, int sourceId) {
        NextRadioAndroid.getInstance().updateListeningData(event, sourceId == ReportingTracker.SOURCE_NOW_PLAYING);
    }
}
