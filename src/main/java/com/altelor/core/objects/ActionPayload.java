/*
 * Bundles tracking values as public fields set by two constructors and two setters; nothing is
 * checked, and a field never set keeps null, 0 or false.
 */
package com.altelor.core.objects;

/**
 * Tracking values that travel with an action or an image impression to the reports.
 */
public class ActionPayload {
    public String mTrackingID;
    public String mTEID;
    public String mTeID;
    public String mCardTrackingID;
    public String mUFID;
    public int mStationID;
    public int mMaxTrackingFallback;
    public int mSourceId;
    public String mDebugDescription;
    public boolean mStopVisualRecording;
    public int mListenType;
    public int mMarket;
    public int mItemType;

    public ActionPayload(String trackingID, String teID, String cardTrackingID, String ufid, int stationID) {
        mTrackingID = trackingID;
        mTEID = teID;
        // Both mTEID and mTeID get the same teID, so readers of either field see one value.
        mTeID = teID;
        mCardTrackingID = cardTrackingID;
        mUFID = ufid;
        mStationID = stationID;
    }

    public ActionPayload(String trackingID, String teID, String cardTrackingID, String ufid, int stationID,
                         int maxTrackingFallback, int sourceId) {
        // Chains to the shorter constructor, which leaves fallback and source at 0, then sets
        // them.
        this(trackingID, teID, cardTrackingID, ufid, stationID);
        mMaxTrackingFallback = maxTrackingFallback;
        mSourceId = sourceId;
    }

    /**
     * Overwrites the fallback and source values the constructor set; the last call wins.
     */
    public void setTrackingDetails(String debugDescription, int maxTrackingFallback, boolean stopVisualRecording, int sourceId) {
        mDebugDescription = debugDescription;
        mMaxTrackingFallback = maxTrackingFallback;
        mStopVisualRecording = stopVisualRecording;
        mSourceId = sourceId;
    }

    /**
     * Until this is called, listen type, market and item type stay 0.
     */
    public void setStreamingReportTypes(int listenType, int market, int itemType) {
        mListenType = listenType;
        mMarket = market;
        mItemType = itemType;
    }
}
