/*
 * Puts the CTA's phone number into the dialer with ACTION_DIAL, which needs no call permission and
 * leaves placing the call to the user.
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
 * Opens the dialer with the CTA's "phoneNumber" param (CtaBuilder.fromCallNumber).
 */
public class PhoneEventAction extends BaseEventAction {

    public PhoneEventAction(NextRadioEventInfo event, ActionPayload payload, Map<String, String> params) {
        super("phone", text(R.string.action_call), ReportingTracker.ACTION_PHONE, event, payload, params);
    }

    @Override
    protected void perform(Context context, int sourceId) {
        String number = params.get("phoneNumber");
        // No number means nothing opens; start has already recorded the impression.
        if (number == null || number.isEmpty()) return;
        // Uri.encode keeps characters such as # and + from being read as URI syntax, e.g. "+1 555"
        // becomes tel:%2B1%20555.
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
    }
}
