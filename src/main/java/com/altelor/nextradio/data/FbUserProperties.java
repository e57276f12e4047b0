/*
 * Holds five profile strings that are set once through the constructor and read back through
 * getters. There are no setters, and values are kept exactly as passed, nulls included.
 */
package com.altelor.nextradio.data;

/**
 * The user's profile fields AnalyticHelper reports as user properties (account creation time, city,
 * country, postal code, language).
 */
public class FbUserProperties {

    private String accountCreatedTime;
    private String city;
    private String country;
    private String zipcode;
    private String language;

    /**
     * All five parameters are strings, so arguments passed in the wrong order still compile and
     * simply land in the wrong fields.
     */
    public FbUserProperties(String accountCreatedTime, String city, String country, String zipcode, String language) {
        this.accountCreatedTime = accountCreatedTime;
        this.city = city;
        this.country = country;
        this.zipcode = zipcode;
        this.language = language;
    }

    public String getAccountCreatedTime() {
        return accountCreatedTime;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getLanguage() {
        return language;
    }
}
