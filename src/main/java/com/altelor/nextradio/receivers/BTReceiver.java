/*
 * Saves a Bluetooth listening type to app preferences when a Bluetooth link connects or
 * disconnects.
 */
package com.altelor.nextradio.receivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.altelor.utils.AppPreferences;

public class BTReceiver extends BroadcastReceiver {

    private static final String TAG = "BTReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action matches no case and has no effect.
        switch (intent.getAction()) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                Log.d(TAG, "onReceive: ACTION_ACL_CONNECTED");
                // A connection saves type 3, and a disconnection resets it to 0. Code that reads
                // this preference has to use the same numbers.
                AppPreferences.getInstance().saveBTListeningType(3);
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                Log.d(TAG, "onReceive: ACTION_ACL_DISCONNECTED");
                AppPreferences.getInstance().saveBTListeningType(0);
                break;
        }
    }
}
