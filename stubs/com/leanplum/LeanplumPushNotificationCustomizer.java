// Stand-in for Leanplum's com.leanplum.LeanplumPushNotificationCustomizer (Leanplum's jars don't resolve):
// what LeanplumPushService.setCustomizer takes.
package com.leanplum;

import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public interface LeanplumPushNotificationCustomizer {
    void customize(NotificationCompat.Builder builder, Bundle notificationPayload);
}
