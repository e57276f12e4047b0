/*
 * Groups static analytics entry points for app activation, listening sessions and radio impression
 * events; every method body is empty, so a call returns without doing anything.
 */
package com.altelor.nextradio;

import android.app.Application;

public class NextRadioAnalyticsHelper {
    static void initNRReportingSDK(Application application) {
    }

    public static void activateApp() {

    }

    public static void deActivateApp() {
    }

    public static void startListeningSession(long frequencyHz, int frequencySubChannel, int deliveryType, String callLetters){
    }

    public static void recordRadioImpressionEvent(String artist, String title, String eventMetadata, int frequencyHz, int frequencySubChannel, int deliveryType, String callLetters) {
    }

    public static void stopListeningSession() {
    }
}
