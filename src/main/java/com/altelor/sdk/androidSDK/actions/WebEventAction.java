/*
 * Opens the CTA's url param with an ACTION_VIEW intent.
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
 * Opens the CTA's "url" param in the browser (CtaBuilder.fromUrl).
 */
public class WebEventAction extends BaseEventAction {

    public WebEventAction(NextRadioEventInfo event, ActionPayload payload, Map<String, String> params) {
        super("web", text(R.string.label_website), ReportingTracker.ACTION_WEB, event, payload, params);
    }

    @Override
    protected void perform(Context context, int sourceId) {
        String url = params.get("url");
        // No url opens nothing; the impression is already recorded.
        if (url == null || url.isEmpty()) return;
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            url = "http://" + url;
        }
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
