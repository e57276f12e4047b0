/*
 * Decides from the device country whether the terms screen is rendered, returning true only for
 * the MX, AR and PT codes in any letter case.
 */
package com.altelor.utils.deviceinfo

class CountryEULAManager {

    companion object{
        private const val ARGENTINA = "AR"
        private const val MEXICO = "MX"
        private const val PROTUGUESE = "PT"
        const val US = "US"
        private const val PERU = "PE"
    }

    /**
     * Read once when the instance is built, so it never sees a later change of country.
     */
    private val currentCountry = CountryManager.getDeviceCountryCode()

    fun renderTermsScreen(): Boolean{
        if(currentCountry.equals(MEXICO, true) ||
                        currentCountry.equals(ARGENTINA, true) ||
                        currentCountry.equals(PROTUGUESE, true))
                            return true
        return false
    }

}
