/*
 * Opens BarCodeActivity with the coupon's params copied into its extras. It goes through
 * BaseEventAction.startActivity, so an application context gets FLAG_ACTIVITY_NEW_TASK.
 */
package com.altelor.sdk.androidSDK.actions;

import android.content.Context;
import android.content.Intent;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.R;
import com.altelor.sdk.androidSDK.activities.BarCodeActivity;

import java.util.Map;

/**
 * Shows the coupon in BarCodeActivity from the CTA's params (IActionBuilder.DATA_FIELD_QRCODE_*):
 * "code", "typeName", "title", "description", "imageUrl" and "expiration".
 */
public class CouponEventAction extends BaseEventAction {

    public CouponEventAction(NextRadioEventInfo event, ActionPayload payload, Map<String, String> params) {
        super("coupon", text(R.string.action_coupon), ReportingTracker.ACTION_VIEWCOUPON, event, payload, params);
    }

    @Override
    protected void perform(Context context, int sourceId) {
        // An explicit intent to the SDK's own activity. No param is checked, so a missing one
        // arrives as a null extra.
        Intent intent = new Intent(context, BarCodeActivity.class);
        intent.putExtra("data", params.get("code"));
        intent.putExtra("type", params.get("typeName"));
        intent.putExtra("header", params.get("title"));
        intent.putExtra("footer", params.get("description"));
        intent.putExtra("imageURL", params.get("imageUrl"));
        intent.putExtra("expiration", params.get("expiration"));
        startActivity(context, intent);
    }
}
