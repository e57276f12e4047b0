/*
 * String constants for analytics property names and values, in the form taken by the eventProp and
 * eventValue parameters that AnalyticsHelper puts into a Bundle.
 */
package com.altelor.nextradio.mixpanel;

public class MipProperties {
    public static String TAP = "Tap";
    public static String VIEW = "View";
    public static String SUPPORTED_DEVICE = "Supported Device";
    public static String CAMPAIGN_ID = "campaign_id";
    public static String LISTENING = "Listening";
    public static String STATION_NAME = "station_name";
    public static String ARTIST_NAME = "artist_name";
    public static String RADIO = "fm_radio";
    public static String FIND_STATION = "Find Stations";
    
}
