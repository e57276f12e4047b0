package com.altelor.nextradio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altelor.core.reporting.ReportingTracker;

/**
 * Registered for ACTION_SCREEN_OFF: with the screen off nothing is seen, so visual impressions stop
 * being reported until a screen resumes.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReportingTracker.stopVisualReport = true;
    }
}
