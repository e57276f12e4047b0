package com.altelor.core.objects;

/**
 * Answer of the locations/postalcode endpoint (Gson): where a postal code lies.
 */
public class PostalCodeInfo {
    public String postalCode;
    public String country;
    public String city;
    public String state;
    public double latitude;
    public double longitude;
}
