/*
 * Handles the install-referrer broadcast. It checks the action, reads the "referrer" string extra
 * and reports it through Referrer. When the referrer contains "station", it also stores it, marks
 * it as not yet displayed and records an analytics user attribute.
 */
package com.altelor.nextradio.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.altelor.nextradio.nranalytics.AnalyticEvents
import com.altelor.nextradio.nranalytics.AnalyticHelper
import com.altelor.utils.deeplink.Referrer

class ReferrerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // The `!!` throws on a null intent before any check runs.
        Log.d(TAG, "onReceive: " + intent!!)
        // Any other action is logged and ignored.
        if ("com.android.vending.INSTALL_REFERRER" != intent.action) {
            Log.e(TAG, "Wrong action! Expected: com.android.vending.INSTALL_REFERRER but was: " + intent.action!!)
            return
        }
        val rawReferrerString = intent.getStringExtra(KEY_REFERRER)
        // Without the extra, nothing is reported or stored.
        if (rawReferrerString == null) {
            Log.e(TAG, "No data in intent")
            return
        }
        Log.d(TAG, "rawReferrerString: $rawReferrerString")
        // Every referrer that gets past the checks is reported, whether or not it mentions a
        // station.
        Referrer.reportPreLoadAppState(context, rawReferrerString)

        // A plain substring match anywhere in the raw string.
        if (rawReferrerString.contains("station")) {
            Referrer.setDisplayed(context, false)
            Referrer.setReferrer(context, rawReferrerString)
            AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.REFFERER_DEEPLINK_REPORT, true)
        }
    }

    companion object {

        const val KEY_REFERRER = "referrer"

        private const val TAG = "ReferrerReceiver"
    }
}
