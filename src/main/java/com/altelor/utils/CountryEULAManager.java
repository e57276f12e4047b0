/*
 * Decides whether a terms screen should be shown, using the device country code resolved once at
 * construction through CountryManager and falling back to "US" when none is found.
 */
package com.altelor.utils;

public class CountryEULAManager {

    private static final String ARGENTINA = "AR";
    private static final String MEXICO = "MX";
    private static final String PERU = "PE";
    public static final String PROTUGUESE = "PT";
    public static final String US = "US";

    private String currentCountry;

    public CountryEULAManager() {
        currentCountry = CountryManager.getInstance().getDeviceCountryCode();
        if (currentCountry == null)
            currentCountry = US;
    }

    /**
     * True only for Mexico, Argentina or "PT"; case is ignored, so a lowercase SIM code such as
     * "mx" still matches.
     */
    public boolean renderTermsScreen() {
        return currentCountry.equalsIgnoreCase(MEXICO) || currentCountry.equalsIgnoreCase(ARGENTINA) || currentCountry.equalsIgnoreCase(PROTUGUESE);
    }
}
