/*
 * Turns headset-plug and airplane-mode broadcasts into an NRRadioAvailabilityEvent posted on the
 * application bus. It also forwards the raw state to the listener that setHeadsetStateListener
 * installs, if any. When airplane mode turns off, the listener is told but no event is posted.
 */
package com.altelor.nextradio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.listeners.IHeadPhoneStateListener;
import com.altelor.nextradio.ottos.NRRadioAvailabilityEvent;

public class HeadsetStateReceiver extends BroadcastReceiver {
  /**
   * This is null until setHeadsetStateListener is called, so each callback is guarded.
   */
  IHeadPhoneStateListener headPhoneStateListener;

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null && intent.getAction() != null) {
      NRRadioAvailabilityEvent radioAvailabilityEvent = new NRRadioAvailabilityEvent();
      // A missing extra defaults to -1, which the headset case shifts to event status 0.
      int status = intent.getIntExtra("state", -1);
      switch (intent.getAction()) {
        case Intent.ACTION_HEADSET_PLUG:
          // headset state -1/0/1 is shifted to event status 0/1/2
          radioAvailabilityEvent.status = status + 1;
          if (headPhoneStateListener != null) {
            headPhoneStateListener.onHeadSetConnected(status);
          }
          break;

        case Intent.ACTION_AIRPLANE_MODE_CHANGED:
          // Airplane mode turned on reports status 3; turned off, no event is posted (status 0
          // would be the headphone warning). The listener gets the new mode.
          boolean airplaneModeOn = intent.getBooleanExtra("state", false);
          if (headPhoneStateListener != null) {
            headPhoneStateListener.onAirplaneModeEnabled(airplaneModeOn);
          }
          if (!airplaneModeOn) {
            return;
          }
          radioAvailabilityEvent.status = 3;
          break;
      }
      // Any action other than the two cases reaches here with the event's default status
      // unchanged.
      NextRadioApplication.postToBus(radioAvailabilityEvent);
    }
  }

  public void setHeadsetStateListener(IHeadPhoneStateListener headPhoneStateListener) {
    this.headPhoneStateListener = headPhoneStateListener;
  }
}
