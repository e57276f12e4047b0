/*
 * Stores a referrer string and its capture time in private shared preferences, then turns the
 * string back into station-id parts. setReferrer writes both keys, so isAvailable, getDate and
 * getDecodedData find a value only after it has run. getSplitData decodes the raw string, then
 * splits it either through the URI's stationId query parameter or on "/" or "_".
 * reportPreLoadAppState parses a referrer query on its own and reports the utm source only for
 * preload or preinstall mediums.
 */
package com.altelor.utils.deeplink

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.altelor.nextradio.util.AppUtility
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Referrer {

    private val PREFS_NAME = "referrer"
    private val DISPLAYED = "DISPLAYED"
    private val REFERRER_DATA = "REFERRER_DATA"
    private val REFERRER_DATE = "REFERRER_DATE"
    private val HOST_STATION_PARAM = "stationId"
    private val HOST = "http://station-link.example/station?"

    private val UTM_SOURCE = "utm_source"
    private val UTM_MEDIUM = "utm_medium"

    /**
     * Goes through the application context, so every caller shares one preferences file whatever
     * context it passes.
     */
    private fun prefs(context: Context): SharedPreferences
            = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun isAvailable(context: Context): Boolean = prefs(context).contains(REFERRER_DATE)

    @JvmStatic
    fun setDisplayed(context: Context, value: Boolean) {
        prefs(context).edit().putBoolean(DISPLAYED, value).apply()
    }

    @JvmStatic
    fun hasBeenDisplayed(context: Context): Boolean = prefs(context).getBoolean(DISPLAYED, true).not()

    @JvmStatic
    fun setReferrer(context: Context, data: String) {
        prefs(context).edit()
                .putLong(REFERRER_DATE, System.currentTimeMillis())
                .putString(REFERRER_DATA, data)
                .apply()
    }

    fun getDate(context: Context): String? {
        val time = prefs(context).getLong(REFERRER_DATE, 0L)
        // Zero is the default for a missing key, so an unset referrer gives null instead of a
        // formatted epoch time.
        return if (time > 0) formatDateTime(time) else null
    }

    private fun formatDateTime(time: Long): String {

        val date = Date(time)

        // The locale's default date style, then " - ", then a fixed 24-hour time to the
        // millisecond such as "14:03:07.215".
        return DateFormat.getDateInstance().format(date) + " - " +
                SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(date)

    }

    private fun getRawData(context: Context): String? = prefs(context).getString(REFERRER_DATA, null)

    internal fun getDecodedData(context: Context): Array<String>? = getSplitData(getRawData(context))

    internal fun getSplitData(raw: String?): Array<String>? {
        return raw?.let {

            try {
                // Only strings holding an encoded = or & are decoded, e.g.
                // "stationId%3D12%26x%3Dy" becomes "stationId=12&x=y" and takes the & branch.
                var convertURIVal = convertUniCodeUrl(it)
                // A string with "&" is parsed as a query even if it also holds "/" or "_", and "/"
                // is checked before "_". Example: "12/34/" splits to ["12","34",""], and
                // dropLastWhile trims that to ["12","34"]. A string with no separator falls
                // through to null.
                if(convertURIVal.contains("&")){
                    return parseUri(convertURIVal)
                }else if (convertURIVal.contains("/")) {
                    return convertURIVal.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                } else if (convertURIVal.contains("_")) {
                    return convertURIVal.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                }
                null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    private fun parseUri(uriVal: String): Array<String>? {

        var uri = getParseUri(uriVal)
        var uriParamValue = uri.getQueryParameter(HOST_STATION_PARAM)
        if(uriParamValue != null){
            // A stationId such as "12_34" gives ["12","34"], one without "_" comes back as a
            // single element, and a missing parameter gives null.
            if (uriParamValue.contains("_")) {
                return uriParamValue.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }
            return arrayOf(uriParamValue)
        }
        return null
    }

    private fun getParseUri(uriParams: String): Uri{
        var uri: Uri
        // A bare query like "stationId=5&utm_source=x" has no scheme, so it is appended to HOST to
        // let getQueryParameter read it.
        if(!uriParams.contains("http") && !uriParams.contains("https")){
            uri = Uri.parse("$HOST$uriParams")
        }else {
            uri = Uri.parse(uriParams)
        }
        return uri
    }

    private fun convertUniCodeUrl(raw: String): String {
        var uniCodeVal = raw
        if(raw.contains("%3D") || raw.contains("%26")) {
            try {
                uniCodeVal = URLDecoder.decode(raw, "utf-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        return uniCodeVal
    }

    @JvmStatic
    fun reportPreLoadAppState(context: Context, uriParams: String){
        try {
            var uri = getParseUri(uriParams)
            var utmSource: String? = uri.getQueryParameter(UTM_SOURCE)
            var utmMedium: String? = uri.getQueryParameter(UTM_MEDIUM)
            // Both parameters must be present. The medium is matched case-insensitively, and the
            // source is lowercased before it is reported.
            if (utmSource != null && utmMedium != null) {
                if (utmMedium.equals("preload", true) || utmMedium.equals("preinstall", true)) {
                    var appUtility = AppUtility(context)
                    appUtility.reportPreLoadStatus(utmSource.toLowerCase())
                }
            }
        }catch(e:Exception){
            e.printStackTrace()
        }
    }

}
