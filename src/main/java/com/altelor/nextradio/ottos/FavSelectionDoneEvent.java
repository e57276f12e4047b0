package com.altelor.nextradio.ottos;

/**
 * this event signals that the user finished favorite selection
 */
public class FavSelectionDoneEvent {

}
