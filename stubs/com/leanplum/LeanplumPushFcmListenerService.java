// Stand-in for Leanplum's com.leanplum.LeanplumPushFcmListenerService (Leanplum's jars don't resolve): the
// service whose onTokenRefresh is told of a new push token; there is no push service to issue one.
package com.leanplum;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LeanplumPushFcmListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
