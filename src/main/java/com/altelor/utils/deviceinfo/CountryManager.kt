/*
 * Resolves the device's country code through a fallback chain and caches the result on the SDK
 * wrapper. A cached value is returned first. Otherwise the SIM or network country is tried, then
 * the default locale, then the resource configuration locale. DEVICE_HAS_SIM is saved according to
 * whether the SIM step succeeded. SIM results are lowercase while locale countries are usually
 * uppercase, so the checks below compare case-insensitively.
 */
package com.altelor.utils.deviceinfo

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.NextRadioSDKWrapperProvider
import com.altelor.utils.AppPreferences
import java.util.Locale

object CountryManager {

    private const val COUNTRY_CODE_US = "us"
    private const val COUNTRY_CODE_MEXICO = "mx"

    fun getDeviceCountryCode(): String {
        val sdkWrapper = NextRadioSDKWrapperProvider.getInstance()
        var countryCode: String? = sdkWrapper.countryCode
        // A cached code skips the lookup, so DEVICE_HAS_SIM keeps whatever an earlier resolution
        // stored.
        if(TextUtils.isEmpty(countryCode)) {
            countryCode = getCountryCodeFromSIM()
            if(!TextUtils.isEmpty(countryCode)) {
                sdkWrapper.countryCode = countryCode
                AppPreferences.getInstance().saveValueAndKey(AppPreferences.DEVICE_HAS_SIM, true)
                return countryCode!!
            }
        }

        if(TextUtils.isEmpty(countryCode)) {
            countryCode =  getCountryCodeFromDefaultLocale()
            AppPreferences.getInstance().saveValueAndKey(AppPreferences.DEVICE_HAS_SIM, false)
        }
        if(TextUtils.isEmpty(countryCode)) {
            countryCode =  countryCodeFromConfigurationLocale()
            AppPreferences.getInstance().saveValueAndKey(AppPreferences.DEVICE_HAS_SIM, false)
        }
        // The configuration step returns a non-null String, possibly empty, so the assertion below
        // holds. An empty result is cached too, but isEmpty treats it as missing, so the next call
        // resolves again.
        sdkWrapper.countryCode = countryCode
        return countryCode!!
    }

    private fun getCountryCodeFromSIM(): String? {
        try {
            val telephonyManager = NextRadioApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simCountryIso = telephonyManager.simCountryIso
            // Only a two-letter code is accepted. If the SIM has none, the network country is
            // tried unless the phone is CDMA.
            if (simCountryIso != null && simCountryIso.length == 2) { // SIM country code is available
                return simCountryIso.toLowerCase(Locale.US)
            } else if (telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) { // Get network country code
                val networkCountryIso = telephonyManager.networkCountryIso
                if (networkCountryIso != null && networkCountryIso.length == 2)
                    return networkCountryIso.toLowerCase(Locale.US)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    private fun getCountryCodeFromDefaultLocale(): String? {
        val country = Locale.getDefault().country
        return if (TextUtils.isEmpty(country)) null else country
    }

    private fun countryCodeFromConfigurationLocale(): String {
        val context = NextRadioApplication.getInstance()
        // Android N added a locale list, so its first entry is used there, and the single locale
        // field on older versions.
        var currentCountry = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0].country
        } else {
            context.resources.configuration.locale.country
        }
        return currentCountry
    }

    fun isAppAllowedForThisCountry(): Boolean{
        val currentCountry = getDeviceCountryCode()
        return currentCountry.equals(COUNTRY_CODE_US, true) || currentCountry.equals(COUNTRY_CODE_MEXICO, true)
    }

    fun isCountryCodeOnlyUs(): Boolean{
        val currentCountry = getDeviceCountryCode()
        return currentCountry.equals(COUNTRY_CODE_US, true)
    }



}
