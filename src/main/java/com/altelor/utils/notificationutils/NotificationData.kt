/*
 * Reads fields from a Firebase message's data map by turning the map into a JSONObject on first
 * use and caching it in dataValues. Messages whose data holds lp_version are treated as LeanPlum
 * messages. Their type is forced to plain_text, and their link comes from the URL field of the
 * JSON string stored under _lpx. Parsing also saves that link as deep-link data in
 * AppUsageProperties. Title, campaign id, and the type and link of other messages throw
 * JSONException when their key is absent.
 */
package com.altelor.utils.notificationutils

import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import com.altelor.utils.AppUsageProperties
import org.json.JSONException
import org.json.JSONObject

class NotificationData(private val remoteMessage: RemoteMessage) {
    /**
     * Stays null until the first getter runs parseDataValues; after that, every getter reads the
     * same parsed object.
     */
    private var dataValues: JSONObject? = null

    @Throws(JSONException::class)
    fun getType(): String {
        if (null == dataValues) {
            parseDataValues()
        }
        return if (isLeanPlumService) {
            NextRadioPushNotification.KEY_PLAIN_TEXT
        } else dataValues!!.getString(TYPE_KEY)
    }

    @Throws(JSONException::class)
    fun getUri(): String {
        if (null == dataValues) {
            parseDataValues()
        }

        if (isLeanPlumService) {
            return getLeanPlumUrl(ipxString!!)
        }
        return dataValues!!.getString(URI_KEY)
    }

    @Throws(JSONException::class)
    fun getMessage(): String {
        if (null == dataValues) {
            parseDataValues()
        }
        var message: String?
        message = try {
            dataValues!!.getString(IP_MESSAGE_KEY)
        } catch (exception: JSONException) {
            null
        }
        return if (message == null || message.isEmpty()) {
            dataValues!!.getString(MESSAGE_KEY)
        } else message
    }

    @Throws(JSONException::class)
    fun getTitle(): String {
        if (null == dataValues) {
            parseDataValues()
        }
        return dataValues!!.getString(TITLE_KEY)
    }

    @Throws(JSONException::class)
    fun getCampaignId(): String {
        if (null == dataValues) {
            parseDataValues()
        }
        return dataValues!!.getString(CAMPAIGN_ID_KEY)
    }

    fun getRemoteMessage(): RemoteMessage {
        return remoteMessage
    }

    /**
     * Checks the raw data map, so it works before, or without, parsing.
     */
    val isLeanPlumService: Boolean
        get() {
            try {
                return remoteMessage.data.containsKey(LEAN_PLUM_VERSION_KEY)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            return false
        }

    /**
     * For LeanPlum messages, parsing stores the deep link once, on the first getter call. Errors
     * are printed and swallowed here.
     */
    private fun parseDataValues() {
        try {
            dataValues = JSONObject(remoteMessage.data)
            Log.d(TAG, "dataValues $dataValues")
            try {
                if (isLeanPlumService) {
                    parseLeanPlumData(ipxString)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Null while dataValues is unset; throws JSONException when _lpx is missing.
     */
    @get:Throws(JSONException::class)
    private val ipxString: String?
        get() = dataValues?.getString("_lpx")

    private fun parseLeanPlumData(baseJsonString: String?) {
        try {
            // A null or empty _lpx is skipped, so no deep link is stored for it.
            if (baseJsonString != null && !baseJsonString.isEmpty()) {
                AppUsageProperties.getInstance().setLeanPlumDeepLinkData(getLeanPlumUrl(baseJsonString))
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }

    @Throws(JSONException::class)
    private fun getLeanPlumUrl(baseJsonString: String): String {
        return JSONObject(baseJsonString).getString("URL")
    }

    companion object {
        private const val TAG = "NotificationData"

        private const val TYPE_KEY = "type"
        const val URI_KEY = "link"
        const val MESSAGE_KEY = "message"
        const val IP_MESSAGE_KEY = "lp_message"
        const val TITLE_KEY = "title"
        const val BODY_KEY = "body"
        const val CAMPAIGN_ID_KEY = "campaign_id"
        private const val LEAN_PLUM_VERSION_KEY = "lp_version"
    }
}
