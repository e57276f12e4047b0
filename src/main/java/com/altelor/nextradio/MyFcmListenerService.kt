/*
 * Receives push messages through FirebaseMessagingService and wraps each message's sender and data
 * in a NextRadioPushNotification. It then passes the notification to a display controller chosen
 * by its notification type. Legacy pushes give their controller only the extracted data, while
 * plain-text pushes give it the whole notification object.
 */
package com.altelor.nextradio

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.altelor.nextradio.controller.LegacyNotificationController
import com.altelor.nextradio.controller.PlainTextNotificationController
import com.altelor.utils.notificationutils.NextRadioPushNotification
import com.altelor.utils.notificationutils.NotificationData

/*
* Listens for and responds to push notifications from FCM
* */
class MyFcmListenerService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage?.from!!)

        val notificationInfo = NextRadioPushNotification(remoteMessage!!.from,NotificationData(remoteMessage!!))
        // Types other than LEGACY and PLAIN_TEXT reach the empty else branch, so nothing is
        // displayed for them.
        when(notificationInfo.notificationType){

            NextRadioPushNotification.PushType.LEGACY -> LegacyNotificationController(notificationInfo.getData(),this).displayNotification()
            NextRadioPushNotification.PushType.PLAIN_TEXT -> PlainTextNotificationController(notificationInfo, this).displayNotification()
            else -> {
                //do nothing
            }
        }
    }

    companion object {
        private val TAG = "GCMListner"
    }
}
