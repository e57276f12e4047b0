/*
 * Receives push messages through the Leanplum listener and, when the user has notifications
 * enabled, turns each one into a displayed notification chosen by its type. onCreate prepares
 * device info and gives Leanplum's notifications the app's small status icon. Plain-text and
 * legacy pushes are shown directly from their payload, while an alert push triggers a fresh pull
 * of emergency alerts from the SDK, and each unexpired, non-repeated alert is shown in turn.
 */
package com.altelor.nextradio;

import android.os.Bundle;
import android.util.Log;

import com.leanplum.LeanplumPushListenerService;
import com.leanplum.LeanplumPushService;
import com.altelor.core.objects.NewsItem;
import com.altelor.nextradio.controller.EmergencyAlertNotificationController;
import com.altelor.nextradio.controller.LegacyNotificationController;
import com.altelor.nextradio.controller.PlainTextNotificationController;
import com.altelor.utils.notificationutils.NextRadioPushNotification;
import com.altelor.utils.notificationutils.NotificationData;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.deviceinfo.RegisterDeviceInfo;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class MyGcmListenerService extends LeanplumPushListenerService {

    private static final String TAG = "GCMListner";

    @Override
    public void onCreate() {
        super.onCreate();
        // A push can start the process before any screen: the SDK is started as the launcher does.
        RegisterDeviceInfo.INSTANCE.initDevice();

        // Leanplum's notification builder is given the app's status icon as its small icon.
        LeanplumPushService.setCustomizer((builder, bundle) ->
            builder.setSmallIcon(R.drawable.status_icon)
        );
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Leanplum's own handling runs first, whatever the notification preference checked below.
        super.onMessageReceived(from, data);

        PreferenceStorage prefs = new PreferenceStorage(this);
        if (prefs.areNotificationsEnabled()) {

            NotificationData dataManager = new NotificationData(new RemoteMessage(data));
            NextRadioPushNotification notification = new NextRadioPushNotification(from, dataManager);

            // A type other than the three listed displays nothing.
            switch (notification.getNotificationType()) {
                case PLAIN_TEXT:
                    new PlainTextNotificationController(notification, getApplicationContext()).displayNotification();
                    break;
                case ALERT:
                    // The alert push's payload is not passed on; the alert content comes from the
                    // SDK pull.
                    pullAndDisplayAlert();
                    break;
                case LEGACY:
                    new LegacyNotificationController(notification.getData(), getApplicationContext()).displayNotification();
                    break;
            }
        }
    }

    private void pullAndDisplayAlert() {
        List<NewsItem> emergencyAlerts;
        String newsFeedId = "";
        NextRadioAndroid nextRadioAndroid = NextRadioAndroid.getInstance();
        emergencyAlerts = nextRadioAndroid.pullNewEmergencyAlerts();
        if (emergencyAlerts == null) {
            Log.d(TAG,"Emergency Alerts are null ");
            return;
        }
        NewsItem alert;
        for (NewsItem emergencyAlert : emergencyAlerts) {
            alert = emergencyAlert;
            // An alert with no expiry is kept; one whose expiry time is now or earlier is skipped.
            if (alert.getExpiresAt() != null && System.currentTimeMillis() >= alert.getExpiresAt().getTime()) {
                continue;
            }
            // Only an ID equal to the previously shown alert's is skipped, so IDs arriving as A,
            // A, B, A display A, B, A.
            if(newsFeedId.equals(alert.getId()))
            {
                continue;
            }
            newsFeedId = alert.getId();
            new EmergencyAlertNotificationController(alert, getApplicationContext()).displayNotification();
            Log.d(TAG,"Emergency Alert is  " + alert.getSubtitle());
        }
    }
}
