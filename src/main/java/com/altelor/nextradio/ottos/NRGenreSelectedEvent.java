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

    /**
     * The genre picked in the genre list (SelectGenreFragment); null when a station was favorited.
     */
    public String genre;

    public NRGenreSelectedEvent() {
    }

    public NRGenreSelectedEvent(String genre) {
        this.genre = genre;
    }
}
