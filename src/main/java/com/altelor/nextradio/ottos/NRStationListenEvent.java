/*
 * Event carrying the NextRadioEventInfo being listened to, which stays null when the event is
 * built with no argument.
 */
package com.altelor.nextradio.ottos;

import com.altelor.core.objects.NextRadioEventInfo;

/**
 * This carries the event that the user is currently "listening" to.
 */
public class NRStationListenEvent {
    public NextRadioEventInfo currentEvent;

    public NRStationListenEvent(){
    }

    public NRStationListenEvent(NextRadioEventInfo info){
        currentEvent = info;
    }

    @Override
    public String toString() {
        String result = "NRStationListenEvent";
        if (currentEvent == null) {
            result = result + " NULL";
        } else {
            result = result + " " + currentEvent.toString();
        }

        return result;
    }
    /**
     * True only when both the event and its stationInfo are present, so callers can read the
     * station without checking either for null.
     */
    public boolean hasAttachedStation(){
        return currentEvent != null && currentEvent.stationInfo != null;
    }
}
