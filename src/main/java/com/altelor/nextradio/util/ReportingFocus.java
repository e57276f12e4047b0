/*
 * Lazily created singleton that debounces focus changes: each reported change cancels the pending
 * report and schedules a focus action impression 5000 ms later, so only the last change in a burst
 * is recorded. The event info is captured when the change arrives, not when the report runs.
 */
package com.altelor.nextradio.util;

import android.os.Handler;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.utils.AppUsageProperties;

public class ReportingFocus {

  public static ReportingFocus instance;

  private Handler focusHandler;
  private Runnable focusRunnable;

  public static ReportingFocus getInstance(){
    if (instance == null){
      instance = new ReportingFocus();
    }
    return instance;
  }

  public void recordFocusChanges(int focusChange){
    // Read now, before the delay, so the report describes the event playing at the moment of the
    // change.
    final NextRadioEventInfo currentEventInfo = AppUsageProperties.getInstance().getEventInfo();

    // focus changes 2 and 4 are not reported
    if (focusChange == 2 || focusChange == 4){
      return;
    }

    // only the last focus change within the delay gets reported
    if (focusRunnable != null) {
      getFocusHandler().removeCallbacks(focusRunnable);
    }


    // Example: changes at 0 ms and 3000 ms remove the first runnable, and one impression is sent
    // at 8000 ms using the info captured at 3000 ms.
    focusRunnable = () -> {
      if (currentEventInfo != null){
        ActionPayload actionPayload = new ActionPayload(currentEventInfo.trackingID, currentEventInfo.teID, "", currentEventInfo.UFIDIdentifier, currentEventInfo.stationInfo.publicStationID);

        actionPayload.setStreamingReportTypes(currentEventInfo.stationInfo.getListeningType(), currentEventInfo.stationInfo.getMarket(), currentEventInfo.getItemType());
        NextRadioSDKWrapperProvider.getInstance().recordActionImpression(actionPayload, ReportingTracker.ACTION_FOCUS, 4);
      }
    };

    getFocusHandler().postDelayed(focusRunnable, 5000);
  }

  /**
   * A no-argument Handler binds to the calling thread's Looper, so the first call must come from a
   * thread that has one, and every later post runs on that thread.
   */
  private Handler getFocusHandler() {
    if (focusHandler == null) {
      focusHandler = new Handler();
    }
    return focusHandler;
  }
}
