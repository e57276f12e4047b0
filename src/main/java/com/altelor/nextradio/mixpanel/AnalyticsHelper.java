/*
 * Wraps a Facebook AppEventsLogger so analytics events can be logged, each with its parameters in
 * a Bundle. getInstance creates one shared helper on first use, and setInstance can replace it.
 * The constructor builds the logger up front, and every record method passes its event through
 * logFacebookAnalytics.
 */
package com.altelor.nextradio.mixpanel;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class AnalyticsHelper {
    private static final String TAG = "AnalyticsHelper";
    public static AnalyticsHelper sAnalyticsHelper = null;
    private Context mContext;
    private AppEventsLogger eventLogger = null;

    public AnalyticsHelper(Context context) {
        mContext = context;
        // The logger is built here so that it exists before any record method calls
        // logFacebookAnalytics.
        getEventLogger(context);
    }

    /**
     * Once an instance exists, later calls return it and ignore the context they pass.
     */
    public static AnalyticsHelper getInstance(Context context) {
        if(sAnalyticsHelper == null) {
            sAnalyticsHelper = new AnalyticsHelper(context);
        }
        return sAnalyticsHelper;
    }

    public static void setInstance(AnalyticsHelper analyticsHelper) {
        sAnalyticsHelper = analyticsHelper;
    }

    private AppEventsLogger getEventLogger(Context context) {
        if (eventLogger == null) {
            eventLogger = AppEventsLogger.newLogger(context);
        }
        return eventLogger;
    }

    /**
     * The property name also serves as the event name, so ("Listening", "fm_radio") logs the event
     * "Listening" with Listening=fm_radio.
     */
    public void recordAnalyticsEvent(String eventProp, String eventValue) {
    	Bundle parameters = new Bundle();
    	parameters.putString(eventProp, eventValue);
        logFacebookAnalytics(eventProp, parameters);
    }

    public void recordAnalyticsEvent(String eventProp, String eventValue, String eventName) {
    	Bundle parameters = new Bundle();
        parameters.putString(eventProp, eventValue);
        logFacebookAnalytics(eventName, parameters);
    }

    public void recordAnalyticsBundle(Bundle bundle, String eventName) {
        logFacebookAnalytics(eventName, bundle);
    }

    private void logFacebookAnalytics(String eventName, Bundle parameters) {
         eventLogger.logEvent(eventName, parameters);
    } 
}
