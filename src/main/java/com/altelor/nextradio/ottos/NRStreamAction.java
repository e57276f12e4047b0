package com.altelor.nextradio.ottos;

import android.content.Context;
import android.content.Intent;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.RadioAdapterIntentBuilder;

/**
 * This event is to send either a start stream, stop stream, or toggle speaker action
 */
public class NRStreamAction {

    public StationInfo stationInfo;
    public boolean stopStream = false;
    public boolean toggleStreamSpeaker = false;
    /**
     * Leaves both flags false and stationInfo null.
     */
    protected NRStreamAction(){}

    public NRStreamAction(boolean stopStream){
        this.stopStream=stopStream;
    }

    /**
     * this method starts a Trition stream of the station
     * @param context
     */
    public void startTritionStream(Context context) {

        // Does nothing when stationInfo is null. The stream URL is passed for both URL arguments.
        if (stationInfo != null) {
            Intent intent = RadioAdapterIntentBuilder.startTritionStreamIntent("NextRadio", stationInfo.getStreamUrl(), stationInfo.getStreamUrl(), stationInfo.publicStationID, context);
            RadioAdapterIntentBuilder.startIntent(context, intent);
        }

    }

    /**
     * this method starts streaming the station's stream URL
     * @param context
     */
    public void startURLStream(Context context) {

        // Does nothing when stationInfo is null.
        if (stationInfo != null) {
            Intent intent = RadioAdapterIntentBuilder.startURLStreamIntent(stationInfo.getStreamUrl(), stationInfo.publicStationID, context);
            RadioAdapterIntentBuilder.startIntent(context, intent);
        }

    }

    /**
     * internal method to toggle the stream speaker
     * @param context
     */
    public void toggleSpeaker(Context context) {
        // Unlike the stream methods, this needs no stationInfo and calls context.startService
        // directly instead of RadioAdapterIntentBuilder.startIntent.
        Intent intent = RadioAdapterIntentBuilder.streamToggleSpeaker(context);
        context.startService(intent);
    }
}
