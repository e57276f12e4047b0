/*
 * Records analytics events by turning each call into a map of property names to values and passing
 * it, with an event name, to the private recordAnalyticsBundle. That method forwards a Bundle to
 * the mixpanel package's AnalyticsHelper for the application. Callers share one lazily created
 * instance from getInstance, and killInstance drops it so that the next getInstance builds a fresh
 * one. setUserId is static and goes straight to the Facebook AppEventsLogger, apart from the event
 * path.
 */
package com.altelor.nextradio.nranalytics;

import android.os.Bundle;

import com.altelor.core.objects.StationInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.data.FbUserProperties;
import com.altelor.nextradio.fragments.NowPlayingFragment;
import com.altelor.nextradio.mixpanel.AnalyticsHelper;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * some helper functions to record analytics events
 */
public class AnalyticHelper {

    private static AnalyticHelper sAnalyticsHelper;
    private static final String TAG = "AnalyticsHelper";

    public static AnalyticHelper getInstance() {

        if (sAnalyticsHelper == null) {
            sAnalyticsHelper = new AnalyticHelper();
        }

        return sAnalyticsHelper;
    }

    public static void killInstance(){
        sAnalyticsHelper=null;
    }
    public static void setUserId(String userId){
        AppEventsLogger.setUserID(userId);
    }

    /**
     * Sends a bundle with one entry. A null propertyValue is skipped by recordAnalyticsBundle, so
     * the event then goes out with an empty bundle.
     */
    public void recordAnalyticsProperties(String propertyKey, String propertyValue, String event) {
        Map<String,Object> map = new HashMap<>();
        map.put(propertyKey,propertyValue);
        recordAnalyticsBundle(event,map);

    }

    public void recordAnalyticsEvent(String event) {
        recordAnalyticsBundle(event, new HashMap<>());
    }

    public void recordListeningState(String state) {
        recordAnalyticsProperties("state", state, AnalyticEvents.LISTENING_SESSION);
    }

    /**
     * Hands the event on to the Facebook app events of mixpanel.AnalyticsHelper, its values as
     * strings (app events take no null value).
     */
    private void recordAnalyticsBundle(String eventName,Map<String,Object> event) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : event.entrySet()) {
            if (entry.getValue() != null) bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        AnalyticsHelper.getInstance(NextRadioApplication.getInstance()).recordAnalyticsBundle(bundle, eventName);
    }
    /**
     * The property name doubles as the event name, so each attribute is recorded as its own event
     * carrying one key.
     */
    public void recordUserAttributes(String userProperty, Object value) {

        HashMap<String, Object> userprop = new HashMap<>();
        userprop.put(userProperty, value);
        recordAnalyticsBundle(userProperty, userprop);
    }

    private Map<String, Object> createUserProperties(FbUserProperties properties) {

        Map<String, Object> userProperties = new HashMap<>();
        userProperties.put("$account_created_time", properties.getAccountCreatedTime());
        userProperties.put("$city", properties.getCity());
        userProperties.put("$country", properties.getCountry());
        userProperties.put("$zipcode", properties.getZipcode());
        userProperties.put("$language", properties.getLanguage());
        return userProperties;
    }


    public void recordRadioPlayAnalytics(StationInfo info, String eventName) {

        // A null station records nothing.
        if (info == null) {
            return;
        }
        Map<String,Object> map= new HashMap<>();
        // The caller's eventName goes in as the originScreen property, while the event itself is
        // always PLAY_STATION.
        map.put("originScreen",eventName);
        map.put("stationID", info.publicStationID);
        map.put("stationGenre", info.formatGroup);
        map.put("audioOutput", ReportingTracker.getInstance().getAudioTypeName());
        // Station type 1 is reported as FM, and every other type value counts as a stream.
        if (info.getStationType() ==  1) {
            map.put("type", "FM");
        } else {
            map.put("type", "stream");
        }

        recordAnalyticsBundle(AnalyticEvents.PLAY_STATION, map);
    }

    public void recordStationSelection(StationInfo info, String originScreen) {

        Map<String,Object> map = new HashMap<>();
        map.put("stationID", info.publicStationID);
        map.put("stationCity", info.city);
        map.put("stationGenre", info.formatGroup);
        if (info.isLocal) {
            map.put("market", "in");
        } else {
            map.put("market", "out");
        }
        // Here originScreen becomes the event name itself, unlike recordRadioPlayAnalytics, where
        // it is only a property.
        recordAnalyticsBundle(originScreen, map);
    }

    public void reportChevronClick(String eventId, int stationId){
        Map<String,Object> map = new HashMap<>();
        map.put("eventID",eventId);
        // The int stationId is sent as text by recordAnalyticsBundle; for example, 42 becomes
        // "42".
        map.put("stationID",stationId);
        recordAnalyticsBundle(AnalyticEvents.NOWPLAYING_MORE_INFO, map);
    }

    public void recordCTAActions(String originScreen, String stationId, String action, String type) {
        // Any exception while building or sending the event is printed and swallowed, so a failed
        // report never reaches the caller.
        try {
            Map<String,Object> map= new HashMap<>();
            map.put("originScreen",originScreen);
            map.put("stationID",stationId);
            map.put("action",action);
            map.put("type",type);
            recordAnalyticsBundle(AnalyticEvents.CONTENT_INTERACTION,map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void recordCtaAction(String action, String type) {
        // sources 1 and 6 mean the action came from the now playing screen
        String originScreen = ReportingTracker.SOURCE_NOW_DEFAULT == 1 ||
                ReportingTracker.SOURCE_NOW_DEFAULT == 6 ?
                "nowplaying" : "recentplayedlist";

        // Goes through the shared getInstance() rather than this, and uses whatever station id
        // NowPlayingFragment.Companion returns.
        getInstance().recordCTAActions(originScreen, NowPlayingFragment.Companion.getStationId(), action, type);
    }
}
