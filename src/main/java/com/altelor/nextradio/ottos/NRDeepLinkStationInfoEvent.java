/*
 * Event carrying a StationInfo that is set once in the constructor. Its toString prints the class
 * name followed by the station's own toString, or NULL when no station was given.
 */
package com.altelor.nextradio.ottos;

import com.altelor.core.objects.StationInfo;

/**
 * This event carries deep link info as a StationInfo
 */
public class NRDeepLinkStationInfoEvent {
    public final StationInfo data;

    public NRDeepLinkStationInfoEvent(StationInfo data) {
        this.data = data;
    }

    @Override
    public String toString() {
        String result = "NRDeepLinkStationInfoEvent";
        if (data == null) {
            result = result + " NULL";
        } else {
            result = result + " " + data.toString();
        }

        return result;
    }
}
