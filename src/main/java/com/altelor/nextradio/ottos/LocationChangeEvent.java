package com.altelor.nextradio.ottos;

/**
 * Trigger this event on location change
 */
public class LocationChangeEvent {

}
