/*
 * Posts a notification built from a NextRadioPushNotification's title, message, uri and campaign
 * id. It does nothing when the message is empty or notifications are turned off in preferences.
 * sendNotification must call createIntent before createNotification, because createPendingIntent
 * reads the intent field that createIntent fills in. It posts under DEFAULT_ID, which replaces any
 * earlier notification with that id.
 */
package com.altelor.nextradio.controller

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import com.altelor.core.util.StringUtil
import com.altelor.nextradio.R
import com.altelor.nextradio.widgetnotifications.NotificationCenter
import com.altelor.utils.ActivityHelper
import com.altelor.utils.AppPreferences
import com.altelor.utils.notificationutils.NextRadioPushNotification

class PlainTextNotificationController(private val notification: NextRadioPushNotification, context: Context) : NotificationController(context) {
    private var intent: Intent? = null

    override fun displayNotification() {
        if (StringUtil.isNullOrEmpty(notification.message))
            return

        if (AppPreferences.getInstance().areNotificationsEnabled())
            sendNotification()
    }

    private fun sendNotification() {
        // This must come first, because createPendingIntent wraps the intent field that this call
        // sets.
        createIntent()
        val builder = createNotification()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(DEFAULT_ID, builder.build())
    }

    private fun createNotification(): NotificationCompat.Builder {
        val pendingIntent = createPendingIntent()
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        return NotificationCompat.Builder(context, NotificationCenter.gcmNotificationChannel)
                .setSmallIcon(R.drawable.status_icon)
                .setContentTitle(notification.title)
                .setContentText(notification.message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
    }

    private fun createPendingIntent(): PendingIntent {
        // Masks the clock to 28 bits so the request code stays non-negative and usually differs
        // between calls. FLAG_UPDATE_CURRENT lets a matching pending intent take the new extras.
        val requestID = (System.currentTimeMillis() and 0xfffffff).toInt()
        return PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun createIntent() {
        intent = ActivityHelper.getStationIntent(context)

        val uriString = notification.uri
        if (uriString != null && intent != null)
            // The link is trimmed of surrounding whitespace and control characters before it is
            // attached.
            intent!!.putExtra("link", uriString.trim { it <= ' ' })

        if (intent != null)
            // The campaign id is attached whether or not a link is present.
            intent!!.putExtra("campaign_id", notification.campaignId)

        if (intent != null)
            intent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    }
}
