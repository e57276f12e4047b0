/*
 * Handles the Play Store install-referrer broadcast. It checks the intent and its action, then
 * reads the raw referrer extra and reports it. If the referrer mentions a station, it also stores
 * the referrer for later display and records an analytics attribute.
 */
package com.altelor.nextradio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.utils.Referrer;

public class ReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = "ReferrerReceiver";
    /**
     * Only this action is processed. Any other action is logged and ignored.
     */
    private static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    /**
     * Intent extra key that holds the raw referrer string. It is public, so other classes can use
     * it.
     */
    public static final String KEY_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + intent);

        // Each failed check only logs an error, and nothing is reported or stored.
        if (intent == null) {
            Log.e(TAG, "Intent is null");
        } else if (!ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
            Log.e(TAG, "Wrong action! Expected: " + ACTION_INSTALL_REFERRER + " but was: " + intent.getAction());
        } else {
            String rawReferrerString = intent.getStringExtra(KEY_REFERRER);
            if (rawReferrerString == null) {
                Log.e(TAG, "No data in intent");
            } else {
                Log.d(TAG, "rawReferrerString: " + rawReferrerString);
                // Every non-null referrer is reported, whether or not it names a station.
                Referrer.reportPreLoadAppState(context, rawReferrerString);
                // This is a plain substring match, so a value such as "utm_content=station_x"
                // counts as a station deep link.
                if(rawReferrerString.contains("station")){
                    // The displayed flag is cleared before the referrer is saved, so the stored
                    // link counts as not yet shown.
                    Referrer.setDisplayed(context, false);
                    Referrer.setReferrer(context, rawReferrerString);
                    AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.REFFERER_DEEPLINK_REPORT,true);
                }
            }
        }
    }
}
