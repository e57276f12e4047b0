package com.altelor.nextradio.ottos;

/**
 * this event triggers a station list refresh
 */
public class RefreshStationListEvent {
}
