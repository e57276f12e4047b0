/*
 * On each broadcast, checks whether a network connection is available. If there is none while a
 * stream is on, it starts the service that shuts down streaming and FM and posts nothing.
 * Otherwise it posts a NetworkStateEvent carrying the result.
 */
package com.altelor.nextradio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.RadioAdapterIntentBuilder;
import com.altelor.nextradio.ottos.NetworkStateEvent;
import com.altelor.utils.NetworkUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
  boolean status;

  @Override
  public void onReceive(final Context context, final Intent intent) {
    status = NetworkUtils.INSTANCE.isNetworkConnectionAvailable(context);
    if (!status && NextRadioSDKWrapperProvider.mStreamIsOn) {
      context.startService(RadioAdapterIntentBuilder.shutDownStreamAndFM(context));
      return;
    }
    // The anonymous subclass's initializer copies the field that was just set above.
    NextRadioApplication.postToBus(this, new NetworkStateEvent() {{
      networkState = NetworkChangeReceiver.this.status;
    }});
  }
}
