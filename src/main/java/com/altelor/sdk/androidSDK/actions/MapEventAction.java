/*
 * Opens a map search for the CTA's search term through a geo: intent.
 */
package com.altelor.sdk.androidSDK.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.R;

import java.util.Map;

/**
 * Finds the CTA's "searchTerm" param (IActionBuilder.DATA_FIELD_MAP_SEARCHTERM) on the map.
 */
public class MapEventAction extends BaseEventAction {

    public MapEventAction(NextRadioEventInfo event, ActionPayload payload, Map<String, String> params) {
        super("map", text(R.string.action_map), ReportingTracker.ACTION_MAP, event, payload, params);
    }

    @Override
    protected void perform(Context context, int sourceId) {
        String searchTerm = params.get("searchTerm");
        // An empty term opens nothing, though start has already recorded the impression.
        if (searchTerm == null || searchTerm.isEmpty()) return;
        // geo:0,0?q= asks the map app to search the query rather than show a point. Uri.encode
        // escapes it, e.g. "Main St & 5th" becomes Main%20St%20%26%205th.
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(searchTerm))));
    }
}
