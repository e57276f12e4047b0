// Stand-in for Leanplum's com.leanplum.LeanplumPushListenerService (Leanplum's jars don't resolve): the
// GCM-era push listener service. Each push delivered to the service (an intent whose extras are the message
// data and whose "from" extra names the sender) is handed to onMessageReceived. Leanplum's own payloads
// need its servers, so the base handling does nothing.
package com.leanplum;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class LeanplumPushListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            onMessageReceived(intent.getStringExtra("from"), data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
