/*
 * Finds the device's country as a position in the country_select_array_iso_code resource and uses
 * that position to pick an entry from country_select_array_prefix. The country code from the
 * NextRadio SDK wrapper is tried first, then the SIM ISO code when that is null, then the default
 * locale's country, and OTHER_INDEX is the last resort. loadCountryDetails turns index 6 into the
 * locale's ISO3 country code.
 */
package com.altelor.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;

import java.util.Locale;

public class TelephonyUtils {

    /**
     * Index returned when no source matches; loadCountryDetails also tests for the literal 6.
     */
    public final static int OTHER_INDEX = 6;

    //region [singleton]

    protected TelephonyUtils() {
    }

    static TelephonyUtils instance;

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static TelephonyUtils getInstance() {
        if (instance == null) {
            instance = new TelephonyUtils();
        }
        return instance;
    }

    //endregion

    public int getCountryCodeIndex(Context context) {
        final String SMIC = NextRadioSDKWrapperProvider.getInstance().getCountryCode();
        String mCountryIso;
        boolean bFound = false;
        int countrycode = -1;

        String[] my_array = context.getResources().getStringArray(R.array.country_select_array_iso_code);
        if (SMIC == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mCountryIso = tm.getSimCountryIso();
        } else {
            mCountryIso = SMIC;
        }

        // countrycode starts at -1 and is incremented before each compare, so a match at the third
        // entry gives 2. Only the detected code is upper-cased, so array entries must be
        // upper-case to match.
        for (String country : my_array) {
            countrycode += 1;
            if (mCountryIso.toUpperCase(Locale.ROOT).equals(country)) {
                bFound = true;
                break;
            }
        }

        if (!bFound) {
            countrycode = -1;
            // Resets to -1 and repeats the search with the default locale's country, which is
            // compared without case conversion.
            for (String country : my_array) {
                countrycode += 1;
                if (Locale.getDefault().getCountry().equals(country)) {
                    bFound = true;
                    break;
                }
            }
        }

        // Without this, an unmatched search would leave the index equal to the array length minus
        // one.
        if (!bFound) {
            countrycode = OTHER_INDEX;
        }
        return countrycode;
    }

    public String loadCountryDetails(Context context) {
        int region = getCountryCodeIndex(context);
        String countryCodeName;

        String[] array = context.getResources().getStringArray(R.array.country_select_array_prefix);

        // Because 6 equals OTHER_INDEX, a real match at position 6 also returns the locale's ISO3
        // code instead of array[6].
        if (region == 6) {
            countryCodeName = Locale.getDefault().getISO3Country();
        } else {
            // The index comes from the ISO array, so the prefix array must follow the same order.
            countryCodeName = array[region];
        }

        if (countryCodeName == null) {
            countryCodeName = Locale.getDefault().getISO3Country();
        }

        return countryCodeName;
    }

}
