/*
 * Shows a notification for a NextRadioPushNotification when the given PreferenceStorage has
 * notifications enabled and the device is reported compatible. sendNotification first builds the
 * launch Intent into the intent field, then builds the notification, whose PendingIntent wraps
 * that field. For this reason createIntent must run before createNotification. The notification
 * opens the stations activity with the trimmed deep link and the campaign id, and is posted under
 * DEFAULT_ID.
 */
package com.altelor.nextradio.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.StationsActivity_;
import com.altelor.nextradio.util.NextRadioPushNotification;
import com.altelor.nextradio.widgetnotifications.NotificationCenter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppPreferences;

public class PlainTextNotificationController extends NotificationController {
    private static final String DEEP_LINK_KEY = "link";
    private static final String CAMPAIGN_ID = "campaign_id";
    private final NextRadioPushNotification notification;
    private final PreferenceStorage prefs;
    /**
     * Set by createIntent on each send and read by createPendingIntent. It stays null until the
     * first send.
     */
    private Intent intent;

    public PlainTextNotificationController(NextRadioPushNotification notification, Context context, PreferenceStorage prefs) {
        super(context);
        this.notification = notification;
        this.prefs = prefs;
    }

    @Override
    public void displayNotification() {
        if (prefs.areNotificationsEnabled()) {
            if (AppPreferences.getInstance().isDeviceCompatible()) {
                sendNotification();
            }
        }
    }

    private void sendNotification() {
        createIntent();
        NotificationCompat.Builder notification=createNotification();
        NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Because DEFAULT_ID is used, each new push replaces the notification currently shown
        // under that id.
        mNotificationManager.notify(DEFAULT_ID, notification.build());
    }

    private NotificationCompat.Builder createNotification() {
        PendingIntent pendingIntent = createPendingIntent();
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return new NotificationCompat.Builder(getContext(), NotificationCenter.gcmNotificationChannel)
                .setSmallIcon(R.drawable.status_icon)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getMessage())
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);
    }

    private PendingIntent createPendingIntent() {
        // The low 28 bits of the clock give a non-negative request code that changes every
        // millisecond. With FLAG_UPDATE_CURRENT, a later send therefore does not overwrite the
        // extras of an earlier pending intent.
        int uniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
        return PendingIntent.getActivity(getContext(), uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void createIntent() {
        intent = new Intent(getContext(), StationsActivity_.class);
        setupIntent();
    }

    private void setupIntent() {
        String uri = notification.getUri();
        if (uri != null) {
            uri = uri.trim();
            intent.putExtra(DEEP_LINK_KEY, uri);
        }
        // The campaign id is added even when null, unlike the link, which is added only when
        // present.
        intent.putExtra(CAMPAIGN_ID, notification.getCampaignId());
        // SINGLE_TOP combined with CLEAR_TOP reuses an existing stations activity in the task and
        // clears activities above it, rather than stacking a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

}
