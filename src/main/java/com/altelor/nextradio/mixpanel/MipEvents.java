/*
 * String event names for analytics logging, sent exactly as written, including spaces, case and
 * the leading dollar sign.
 */
package com.altelor.nextradio.mixpanel;

public class MipEvents {
    public static String APP = "APP";
    public static String FIRST_OPEN = "First Open";
    public static String NOWPLAYING = "Now Playing";
    public static String LIKED_SONG = "liked_song";
    public static String FAVORITED_STATION = "favorited_station";
    public static String CAMPAIGN_OPEN =  "$campaign_open";
    public static String NOTIFICATION_OPENED = "Notification Opened";
}
