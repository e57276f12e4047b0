package com.altelor.core.objects;

/**
 * Answer of the locations/postalcode endpoint (Gson).
 */
public class PostalCodeInfo {
    public String postalCode;
    public String country;
    public double latitude;
    public double longitude;
}
