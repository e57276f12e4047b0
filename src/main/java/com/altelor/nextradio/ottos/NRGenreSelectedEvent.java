package com.altelor.nextradio.ottos;

import com.altelor.core.objects.StationInfo;

/**
 * Retrieve StationInfo for the selected genre/channel
 * and send to MainService via this event class.
 */
public class NRGenreSelectedEvent {

    /**
     * Stays null unless assigned before the event is posted.
     */
    public StationInfo stationInfo;
}
