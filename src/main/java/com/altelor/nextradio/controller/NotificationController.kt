package com.altelor.nextradio.controller

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/*
* Abstract class for controllers that will display a particular type of notification
* (i.e. plain text, image, link, video)
* */

abstract class NotificationController(val context: Context) {

    /**
     * Posts the notification, or silently does nothing when the payload has no text.
     */
    abstract fun displayNotification()

    /**
     * Cancels the notification with the given id at timeSinceEpoch (wall-clock milliseconds). The
     * action carries the id, so each alarm reaches only its own receiver.
     */
    fun setNotificationExpirationTime(timeSinceEpoch: Long, id: Int) {
        val action = CANCEL_NOTIFICATION_ACTION + id
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                context.unregisterReceiver(this)
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
            }
        }, IntentFilter(action))
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm.set(AlarmManager.RTC_WAKEUP, timeSinceEpoch, PendingIntent.getBroadcast(context, 0, Intent(action), 0))
    }

    companion object {
        private const val CANCEL_NOTIFICATION_ACTION = "com.altelor.nextradio.controller.cancelnotificationbroadcast"

        /*
    *  The ID of the notification. Used to replace duplicate notifications
    * */
        const val DEFAULT_ID = 0
    }

}
