package com.altelor.nextradio.ottos;

/**
 * An image or card that came into view, posted for impression reporting.
 */
public class NRImpression {
    public int trackingContext;
    public String trackingID;
    public String debugDescription;
    public int stationID;
    public String cardTrackingID;
    public String teID;
    public int listenType;
    public int itemType;
}
