/*
 * Holds a latitude, a longitude and a download time as strings, each written as an XML attribute
 * named after its field; strict=false lets reading skip unmatched XML content.
 */
package com.altelor.core.serialization;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class DownloadLocation {

    @Attribute
    public String Latitude;
    @Attribute
    public String Longitude;
    @Attribute
    public String DownloadTime;

    public DownloadLocation(String latitude, String longitude, String downloadTime)
    {
        this.Latitude = latitude;
        this.Longitude = longitude;
        this.DownloadTime = downloadTime;
    }
}
