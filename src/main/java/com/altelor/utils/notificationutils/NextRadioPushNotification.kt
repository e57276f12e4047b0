/*
 * Wraps a Firebase message and its NotificationData to expose display fields and a PushType. uri,
 * campaignId and message turn a JSONException from a missing key into null, so callers must handle
 * absent values. notificationType checks the sender before the payload, so a legacy sender
 * overrides whatever type the data claims.
 */
package com.altelor.utils.notificationutils

import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException
import java.util.Locale

class NextRadioPushNotification(private val from: String?, private val notificationData: NotificationData) {
    enum class PushType {
        ALERT,
        LEGACY,
        PLAIN_TEXT,
        UNSUPPORTED
    }

    fun getData(): RemoteMessage {
        return notificationData.getRemoteMessage()
    }

    val uri: String?
        get() {
            try {
                return notificationData.getUri()
            } catch (exception: JSONException) {
                //no-op
            }
            return null
        }

    val campaignId: String?
        get() {
            try {
                return notificationData.getCampaignId()
            } catch (exception: JSONException) {
                //no-op
            }
            return null
        }

    val message: String?
        get() {
            try {
                return notificationData.getMessage()
            } catch (exception: JSONException) {
                //no-op
            }
            return null
        }

    val title: CharSequence
        get() {
            var title: String?
            try {
                title = notificationData.getTitle()
            } catch (exception: JSONException) {
                title = null
                //no-op
            }
            // A missing or blank title, such as "  ", becomes "NextRadio".
            return if (title.isNullOrBlank()) "NextRadio" else title
        }

    val notificationType: PushType
        get() {
            if (isLegacyNotification) {
                return PushType.LEGACY
            }
            val type: String
            // This catches any Exception, not only JSONException, so every failure to read the
            // type reports UNSUPPORTED.
            try {
                type = notificationData.getType()
            } catch (exception: Exception) {
                return PushType.UNSUPPORTED
            }
            if (type.isEmpty()) {
                return PushType.UNSUPPORTED
            }
            // The type is lowercased before matching, so "Plain_Text" gives PLAIN_TEXT. LeanPlum
            // messages reach this point as plain_text, because getType substitutes that value for
            // them.
            when (type.lowercase(Locale.getDefault())) {
                KEY_ALERT -> return PushType.ALERT
                KEY_PLAIN_TEXT -> return PushType.PLAIN_TEXT
                else -> return PushType.UNSUPPORTED
            }
        }

    private val isLegacyNotification: Boolean
        get() {
            // Only a sender equal to mix_panel_push_sender_id, ignoring case, counts as legacy.
            // Every other path, including the NextRadio and LeanPlum checks, returns false.
            if (null != from && !from.isEmpty()) {
                if (mix_panel_push_sender_id.equals(from, ignoreCase = true)) {
                    //mix-panel legacy.
                    return true
                } else if (next_radio_push_sender_id == from.lowercase(Locale.getDefault())  ||
                           lean_plum_sender_id == from || notificationData.isLeanPlumService) {
                    return false
                }
            }
            return false
        }

    companion object {
        private const val KEY_ALERT: String = "emergency_alert"
        const val KEY_PLAIN_TEXT: String = "plain_text"
        const val mix_panel_push_sender_id: String = "YOUR_MIXPANEL_SENDER_ID"
        const val next_radio_push_sender_id: String = "YOUR_NEXTRADIO_SENDER_ID"

        const val lean_plum_sender_id: String = "YOUR_LEANPLUM_SENDER_ID"
    }
}
