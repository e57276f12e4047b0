/*
 * Resolves the device country code through a chain of sources: a code cached in the SDK wrapper,
 * then the SIM or network, then the default locale, then the resource configuration locale. Each
 * call walks this chain and writes the result back to the SDK wrapper, so it is the first source
 * checked on the next call. When no code is cached, the lookup also records in preferences whether
 * the code came from the SIM. The boolean checks compare the resolved code, ignoring case, against
 * fixed codes.
 */
package com.altelor.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;

import java.util.Locale;

public class CountryManager {

    private static final String TAG = "CountryManager";
    static CountryManager instance;
    private static final String COUNTRY_CODE_US = "us";
    private static final String COUNTRY_CODE_MEXICO = "mx";
    private static final String COUNTRY_CODE_KOREA = "kr";

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static CountryManager getInstance() {
        if (instance == null) {
            instance = new CountryManager();
        }
        return instance;
    }

    private CountryManager() {
    }

    /**
     * A SIM result returns early after being cached and marking DEVICE_HAS_SIM true; the locale
     * fallbacks mark it false. If every source comes up empty, the empty value is still cached and
     * returned.
     */
    public String getDeviceCountryCode() {
        String countryCode = NextRadioSDKWrapperProvider.getInstance().getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getCountryCodeFromSIM();
            if (!TextUtils.isEmpty(countryCode)) {
                NextRadioSDKWrapperProvider.getInstance().setCountryCode(countryCode);
                AppPreferences.getInstance().saveValueAndKey(AppPreferences.DEVICE_HAS_SIM, true);
                return countryCode;
            }
        }
        
        // Reached either with a cached code, which skips both fallbacks, or after the SIM lookup
        // found nothing.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getCountryCodeFromDefaultLocale();
            AppPreferences.getInstance().saveValueAndKey(AppPreferences.DEVICE_HAS_SIM, false);
        }
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getCountryCodeFromConfigurationLocale();
            AppPreferences.getInstance().saveValueAndKey(AppPreferences.DEVICE_HAS_SIM, false);
        }

        NextRadioSDKWrapperProvider.getInstance().setCountryCode(countryCode);
        return countryCode;
    }

    /**
     * Turns an empty country into null so the caller moves on to the next source.
     */
    private String getCountryCodeFromDefaultLocale() {
        String country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(country)) {
            country = null;
        }
        return country;
    }

    /**
     * Unlike the default-locale lookup, this can return an empty string.
     */
    private String getCountryCodeFromConfigurationLocale() {
        NextRadioApplication app  = NextRadioApplication.getInstance();
        return app.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Prefers a two-letter SIM country and falls back to the network country only on non-CDMA
     * phones. Results are lowercased, so "US" becomes "us". Any exception yields null.
     */
    private static String getCountryCodeFromSIM() {

        try {
            TelephonyManager tm = (TelephonyManager) NextRadioApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String simCountry = tm.getSimCountryIso();
                if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                    return simCountry.toLowerCase(Locale.US);
                } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not a CDMA phone
                    String networkCountry = tm.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                        return networkCountry.toLowerCase(Locale.US);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only "us" or "mx" pass; the full lookup runs, so it may update the cached code and
     * preferences.
     */
    public boolean isAppAllowedForThisCountry() {
        String countryCode = getDeviceCountryCode();
        return countryCode.equalsIgnoreCase(COUNTRY_CODE_US) || countryCode.equalsIgnoreCase(COUNTRY_CODE_MEXICO);
    }

    public boolean isCountryCodeOnlyUs() {
        return getDeviceCountryCode().equalsIgnoreCase(COUNTRY_CODE_US);
    }

    public boolean isCountryCodeIsKorea() { return getDeviceCountryCode().equalsIgnoreCase(COUNTRY_CODE_KOREA); }
}
