/*
 * Maps a country code to a position in a resource list of supported ISO codes, and through the
 * same position to an entry of a parallel prefix list. A null or empty code is first replaced by
 * CountryManager.getDeviceCountryCode(). Codes missing from the list get OTHER_INDEX, which
 * loadCountryDetails answers with a three-letter ISO code from Locale instead.
 */
package com.altelor.utils.deviceinfo

import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import java.util.Locale
import java.util.MissingResourceException

/**
 * Returns country prefix for provided param.
 *
 */
object TelephonyUtils {

    private const val TAG = "TelephonyUtils"
    private const val OTHER_INDEX: Int = 8

        fun getCountryCodeIndex(countryCodeVal: String): Int {
            val countryCode = getCountryCode(countryCodeVal)


            val supportedCountriesShortName =
                    NextRadioApplication.getInstance().resources.getStringArray(R.array.country_select_array_iso_code)

            // The match ignores case, so "us" and "US" give the same index, and the first match
            // wins.
            for (counter in supportedCountriesShortName.indices) {
                if (countryCode.equals(supportedCountriesShortName[counter], ignoreCase = true)) {
                    return counter
                }
            }
            return OTHER_INDEX
        }


        fun loadCountryDetails(countryCodeVal: String): String {
            val countryCode = getCountryCode(countryCodeVal)
            val countryIndex = getCountryCodeIndex(countryCode)

            // This list is read at the index found in the ISO code list, so both arrays must keep
            // the same order and at least the same length.
            val supportedCountries =
                    NextRadioApplication.getInstance().resources.getStringArray(R.array.country_select_array_prefix)
            var isoCode: String? = null

            if (countryIndex != OTHER_INDEX) {
                isoCode = supportedCountries[countryIndex]
            } else {
                // isO3Country throws MissingResourceException when no three-letter code exists;
                // the resulting null then triggers the fallback to the default locale below.
                isoCode = try {
                    Locale("", countryCode)
                            .isO3Country
                } catch (e: MissingResourceException) {
                    null
                }
            }

            if (isoCode == null) {
                isoCode = Locale.getDefault()
                        .isO3Country
            }
            return isoCode
        }



        private fun getCountryCode(countryCode: String?): String {
            var countryCode = countryCode
            if (null == countryCode || countryCode.isEmpty()) {
                countryCode = CountryManager.getDeviceCountryCode()
            }
            return countryCode
        }
}
