/*
 * Shows a notification built from a raw push Bundle, read under the fixed keys "title", "body",
 * "message" and "link". It fills in defaults for a missing title or body. It posts only if the
 * default shared preference "notifications" is true (true when unset) and the device is reported
 * compatible. Tapping the notification opens the stations activity with the trimmed link and the
 * whole bundle attached.
 */
package com.altelor.nextradio.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.altelor.core.Log;
import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.StationsActivity_;
import com.altelor.nextradio.widgetnotifications.NotificationCenter;
import com.altelor.utils.AppPreferences;

public class LegacyNotificationController extends NotificationController {
    private static final String TAG = "LegacyNotification";
    private final Bundle data;
    private final Context context;

    public LegacyNotificationController(final Bundle data, final Context context) {
        super(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public void displayNotification() {
        Log.d(TAG, "data:" + data);
        if (data != null) {
            String uriString = data.getString("link");
            String message = data.getString("body");
            CharSequence notificationTitle = data.getString("title");
            // A missing or empty title falls back to "NextRadio", so the notification never shows
            // a blank title.
            if (notificationTitle == null || notificationTitle.length() == 0) {
                notificationTitle = "NextRadio";
            }
            // When "body" is absent or empty, "message" is used instead. It may still be null, in
            // which case the notification has no text line.
            if (message == null || message.isEmpty()) {
                message = data.getString("message");
            }
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications", true)) {
                if (AppPreferences.getInstance().isDeviceCompatible()) {
                    sendNotification(message, notificationTitle, uriString);
                }
            }
        }
    }

    private void sendNotification(String message, CharSequence notificationTitle, String uriString) {
        // Masked to 28 bits so it stays non-negative. Here it is only the PendingIntent request
        // code, not the notification id.
        int uniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
        Intent intent;
            intent = new Intent(context, StationsActivity_.class);

        if (uriString != null) {
            uriString = uriString.trim();
            intent.putExtra("link", uriString);
        }
        // The original Bundle is forwarded unchanged under "fbPush", so the activity can read keys
        // beyond the ones used here.
        intent.putExtra("fbPush", data);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(context, uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, NotificationCenter.gcmNotificationChannel)
                        .setSmallIcon(R.drawable.status_icon)
                        .setContentTitle(notificationTitle)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the shared DEFAULT_ID replaces any notification already showing with that
        // id, including one from PlainTextNotificationController.
        mNotificationManager.notify(DEFAULT_ID, mBuilder.build());

    }
}
