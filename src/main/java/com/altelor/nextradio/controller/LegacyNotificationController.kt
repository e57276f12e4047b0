/*
 * Turns a Firebase RemoteMessage into a status-bar notification. displayNotification reads the
 * title and text from the message's data map, falling back to defaults, and stops if no text is
 * found. sendNotification then builds a tap intent that opens the station screen and carries the
 * optional "link" extra. The notification is posted under DEFAULT_ID, so each new one replaces the
 * one before it. Nothing is posted when the notification preference is off.
 */
package com.altelor.nextradio.controller

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.altelor.core.util.StringUtil
import com.altelor.nextradio.R
import com.altelor.nextradio.widgetnotifications.NotificationCenter
import com.altelor.utils.ActivityHelper
import com.altelor.utils.AppPreferences

class LegacyNotificationController : NotificationController {
    private val remoteMessage: RemoteMessage?

    constructor(remoteMessage: RemoteMessage?, context: Context) : super(context) {
        this.remoteMessage = remoteMessage
    }

    override fun displayNotification() {
        val deepLink = getData("link")
        val title = getData("body")
        var notificationTitle = getData("title")
        // A missing or empty "title" entry falls back to the fixed app name.
        if (notificationTitle == null || notificationTitle.length == 0) {
            notificationTitle = "NextRadio"
        }
        // The text is the first non-empty value of "body", "message" and the notification
        // payload's body. For example, body "" and message "Hi" give "Hi".
        val message = if (StringUtil.isNullOrEmpty(title))
            getData("message")
        else
            title
        val finalMessage = if (StringUtil.isNullOrEmpty(message))
            remoteMessage?.notification?.body
        else
            message
        // If all three sources are empty, nothing is posted, whatever the preference says.
        if (StringUtil.isNullOrEmpty(finalMessage)) return
        if (AppPreferences.getInstance().areNotificationsEnabled()) sendNotification(finalMessage, notificationTitle, deepLink)
    }

    /**
     * Returns null when there is no message or the key is absent; any exception is printed and
     * also yields null.
     */
    private fun getData(key: String): String? {
        var data: String? = null
        try {
            if (remoteMessage != null) data = remoteMessage.data?.get(key)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return data
    }

    private fun sendNotification(message: String?, notificationTitle: CharSequence, uriString: String?) {
        // Keeps the low 28 bits of the clock, so the int is never negative. For example,
        // 0x123456789 becomes 0x23456789.
        val requestID = (System.currentTimeMillis() and 0xfffffff).toInt()
        val intent = ActivityHelper.getStationIntent(context)
        // Strips leading and trailing whitespace and control characters, meaning every char up to
        // ' '.
        if (uriString != null) intent.putExtra("link", uriString.trim { it <= ' ' })
        // Reuses an existing station activity rather than stacking a new copy on top of it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat.Builder(context, NotificationCenter.gcmNotificationChannel)
                .setSmallIcon(R.drawable.status_icon)
                .setContentTitle(notificationTitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(DEFAULT_ID, notificationBuilder.build())
    }

    companion object {
        private val TAG = "LegacyNotification"
    }
}
