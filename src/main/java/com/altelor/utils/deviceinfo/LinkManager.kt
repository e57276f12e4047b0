/*
 * Builds the app's outbound web links (unsupported device, FAQ, privacy, EULA, help desk request
 * and contest page) from fixed base URLs plus device and locale details. Most links go through
 * getBuilderWithBaseParams, which appends country, language, source and app version query
 * parameters, while the help desk and contest links are assembled on their own. Country is read
 * from CountryManager on each access, language from the default Locale and version from the
 * PackageManager, so no state is kept between calls.
 */
package com.altelor.utils.deviceinfo

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import com.altelor.nextradio.NextRadioSDKWrapperProvider
import com.altelor.utils.AppPreferences
import java.net.URLEncoder
import java.util.Locale

class LinkManager {

    /**
     * Re-read on every access and nullable; the !! uses below throw NullPointerException when no
     * country is known, while addCountrySuffix and getContestUrl tolerate null.
     */
    private val countryCode: String?
        get() = CountryManager.getDeviceCountryCode()

    fun getUnsupportedUrl(context: Context): String {
        val urlBuilder = getBuilderWithBaseParams(context, URL_UNSUPPORTED_DEVICE)
        // Medium and campaign follow the base parameters, so the query runs country, language,
        // utm_source, NRbuild, utm_medium, utm_campaign.
        urlBuilder.appendQueryParameter(KEY_MEDIUM, PARAM_MEDIUM_BUTTON)
        urlBuilder.appendQueryParameter(KEY_CAMPAIGN, PARAM_CAMPAIGN_UNSUPPORTED_DEVICE)
        return urlBuilder.build().toString()
    }

    fun getFAQUrl(context: Context): String {
        // The host is localized before the query is added, so the parameters stay on the swapped
        // URL.
        val url = addCountrySuffix(URL_FAQ)
        val urlBuilder = getBuilderWithBaseParams(context, url)
        return urlBuilder.build().toString()
    }

    fun getPrivacyUrl(context: Context): String {
        val urlBuilder = getBuilderWithBaseParams(context, URL_PRIVACY)
        return urlBuilder.build().toString()
    }

    fun getEULAUrl(context: Context): String {
        val urlBuilder = getBuilderWithBaseParams(context, URL_EULA)
        return urlBuilder.build().toString()
    }

    fun getZenDeskURL(context: Context): String {
        // The full URL goes in through encodedPath and is emitted unescaped ahead of the query;
        // for example version 2.1.0 becomes version_2_1_0 and carrier T-Mobile becomes
        // carrier_t_mobile.
        val builder = Uri.Builder()
                .encodedPath("https://helpdesk.example/hc/en-us/requests/new")
                .appendQueryParameter("ticket_form_id", "136286")
                .appendQueryParameter("version", "version_" + getVersionName(context).replace(".", "_"))
                .appendQueryParameter("manufacturer",
                        "mfr_" + NextRadioSDKWrapperProvider.getInstance().deviceState.manufacturer.toLowerCase())
                .appendQueryParameter("model", NextRadioSDKWrapperProvider.getInstance().deviceState.model)
                .appendQueryParameter("carrier",
                        "carrier_" + NextRadioSDKWrapperProvider.getInstance().deviceState.carrier.toLowerCase().replace("-", "_"))
                .appendQueryParameter("country", "country_" + countryCode!!.toLowerCase())

        return builder.build().toString()
    }

    /**
     * The contest page for this device. The pid is set only for US devices in English or Spanish,
     * one pair for compatible devices and one for the others; otherwise the first path segment is
     * blank.
     */
    fun getContestUrl(did: String): String {
        // Two-letter lowercase language code from the default locale, also sent unchanged as the
        // language argument.
        val lang = Locale.getDefault().language
        val compatible = AppPreferences.getInstance().isDeviceCompatible
        var pid = ""
        // A null country compares unequal to US, leaving pid blank.
        if (countryCode.equals("US", ignoreCase = true)) {
            pid = when (lang) {
                "en" -> if (compatible) "28677124850" else "28677124851"
                "es" -> if (compatible) "28677124852" else "28677124853"
                else -> ""
            }
        }
        // Only did is URL-encoded (a space becomes +); pid, the Yes/No flag and lang are inserted
        // raw.
        return String.format(CONTEST_URL, pid, URLEncoder.encode(did, "utf-8"), if (compatible) "Yes" else "No", lang)
    }

    private fun getBuilderWithBaseParams(context: Context, baseUrl: String): Uri.Builder {
        val locale = Locale.getDefault()
        val language = locale.language
        // encodedPath keeps baseUrl verbatim; country and language are upper-cased, so a Spanish
        // locale in Mexico yields country=MX and language=ES.
        val urlBuilder = Uri.Builder()
                .encodedPath(baseUrl)
                .appendQueryParameter(KEY_COUNTRY, countryCode!!.toUpperCase())
                .appendQueryParameter(KEY_LANGUAGE, language.toUpperCase())
                .appendQueryParameter(KEY_SOURCE, PARAM_SOURCE)

        val version = getVersionName(context)
        urlBuilder.appendQueryParameter(KEY_APP_VERSION, version)

        return urlBuilder
    }

    /**
     * Returns an empty string when the package lookup fails; the exception is printed, not
     * rethrown.
     */
    private fun getVersionName(context: Context): String {
        var version = ""
        try {
            val versionName: String = context.packageManager.getPackageInfo(context.packageName,
                    NO_FLAGS).versionName
            version = versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return version
    }

    /**
     * replace swaps every .com, so for PE the base fmtuner.com.example becomes fmtuner.pe.example;
     * any other or null country leaves the URL unchanged.
     */
    private fun addCountrySuffix(url: String): String {
        var url = url
        val countryCode = countryCode

        if (countryCode != null) {
            when (countryCode.toUpperCase()) {
                "PE" -> url = url.replace(".com", ".pe")
                "MX" -> url = url.replace(".com", ".mx")
                "CA" -> url = url.replace(".com", ".ca")
            }
        }

        return url
    }

    companion object {
        private val URL_UNSUPPORTED_DEVICE = "http://fmtuner.com.example/whynotme"
        private val URL_PRIVACY = "http://fmtuner.com.example/privacy/"
        private val URL_EULA = "http://fmtuner.com.example/eula/"
        private val URL_FAQ = "http://fmtuner.com.example/faq/"
        private val CONTEST_URL = "http://live.app-vendor.com.example/%s/?device_id=%s&is_your_device_compatible_with_nextradio_app_=%s&language=%s"
        /**
         * The only public constant, shared with other classes.
         */
        const val supportUrl = "http://helpdesk.example"
        private val PARAM_SOURCE = "fmtuner"
        private val KEY_SOURCE = "utm_source"
        private val PARAM_CAMPAIGN_UNSUPPORTED_DEVICE = "whynotme"
        private val PARAM_MEDIUM_BUTTON = "button"
        private val KEY_CAMPAIGN = "utm_campaign"
        private val KEY_MEDIUM = "utm_medium"
        private val KEY_LANGUAGE = "language"
        private val KEY_COUNTRY = "country"
        private val KEY_APP_VERSION = "NRbuild"

        /**
         * Flag value 0 asks getPackageInfo for the basic package fields only.
         */
        private val NO_FLAGS = 0
    }
}
