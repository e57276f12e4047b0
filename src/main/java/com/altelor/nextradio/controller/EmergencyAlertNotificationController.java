/*
 * Posts a system notification for an emergency-alert news item, but only when all four conditions
 * hold: the user has asked for emergency alerts, notifications are enabled, the alert has not
 * expired and it has not already been notified. Tapping the notification opens the stations screen
 * with a link extra pointing at the news feed. After posting, the alert is marked as notified
 * through the SDK. If it has an expiry time, the base class schedules the notification's removal
 * at that moment.
 */
package com.altelor.nextradio.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.altelor.core.objects.NewsItem;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.nextradio.util.AppColors;
import com.altelor.nextradio.widgetnotifications.NotificationCenter;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppPreferences;

public class EmergencyAlertNotificationController extends NotificationController {
    private static final String LINK_KEY = "link";
    private static final String LINK_URI = "Newsfeed";
    private final NewsItem alert;

    public EmergencyAlertNotificationController(final NewsItem alert, final Context context) {
        super(context);
        this.alert = alert;
    }

    @Override
    public void displayNotification() {
        boolean areEmergencyAlertsisDisabled=!AppPreferences.getInstance().getHasUserRequestedEmergencyAlerts();
        boolean areAlertsDisabled=!new PreferenceStorage(getContext()).areNotificationsEnabled();
        // An alert with no expiry time never counts as expired. Otherwise it counts as expired
        // from its expiry millisecond onward, so an alert expiring at time T is skipped when the
        // clock reads exactly T.
        boolean isAlertExpired=(alert.getExpiresAt()!=null && System.currentTimeMillis()>= alert.getExpiresAt().getTime());
        Log.d("EmergencyAlertGCM", "areEmergencyAlertsisDisabled = " + areEmergencyAlertsisDisabled + " areAlertsDisabled = " + areAlertsDisabled+ " isAlertExpired = " + isAlertExpired + " alertHasAlertBeenNotified = " + alert.hasAlreadyBeenNotified());
        if (!areEmergencyAlertsisDisabled && !areAlertsDisabled  && !isAlertExpired && !alert.hasAlreadyBeenNotified()) {
            final Context context = NextRadioApplication.getInstance();
            // Keeps only the low 28 bits of the clock (mask 0xfffffff), so the id is never
            // negative. The same value serves as the notification id and the PendingIntent request
            // code. Two alerts posted in the same millisecond would get the same id.
            int uniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
            Intent intent;
            if (NextRadioApplication.isTablet) {
                intent = new Intent(context, StationsActivity.class);
            } else {
                intent = new Intent(context, StationsActivity.class);
            }
            intent.putExtra(LINK_KEY, LINK_URI);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(context, uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationCenter.emergencyNotificationChannnelID)
                    .setSmallIcon(R.drawable.ic_notification_emergency_alert)
                    .setColor(AppColors.getColor(getContext(), R.color.blue_5))
                    .setContentTitle(alert.getTitle())
                    .setContentText(alert.getBody())
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    // set the action of the notification
                    .setContentIntent(pIntent);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // trigger the notification
            mNotificationManager.notify(uniqueId, mBuilder.build());
            // The SDK is told the alert was notified only after notify has been called for it.
            NextRadioAndroid.getInstance().markNewsAlertAsNotified(alert);
            // The cancellation is keyed to the same uniqueId, so the scheduled removal targets
            // exactly this notification.
            setNotificationCancellation(uniqueId);
        }
    }

    private void setNotificationCancellation(int id) {
        // alerts without an expiry date stay until dismissed
        if (alert.getExpiresAt() == null) {
            return;
        }
        // The expiry is passed as wall-clock milliseconds since the epoch, which matches the RTC
        // alarm the base class sets.
        setNotificationExpirationTime(alert.getExpiresAt().getTime(), id);
    }
}
