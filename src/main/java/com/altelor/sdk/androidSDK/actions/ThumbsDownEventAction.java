/*
 * Records a dislike and nothing else: BaseEventAction.start records the ACTION_DISLIKE impression
 * when there is a payload, then calls this empty perform.
 */
package com.altelor.sdk.androidSDK.actions;

import android.content.Context;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.R;

import java.util.Map;

/**
 * Dislike: only reported (the caller keeps the dislike state for its buttons).
 */
public class ThumbsDownEventAction extends BaseEventAction {

    public ThumbsDownEventAction(NextRadioEventInfo event, ActionPayload payload, Map<String, String> params) {
        super("thumbsdown", text(R.string.label_dislike), ReportingTracker.ACTION_DISLIKE, event, payload, params);
    }

    /**
     * Without a payload this action has no effect at all.
     */
    @Override
    protected void perform(Context context, int sourceId) {
    }
}
