package com.altelor.nextradio.ottos;

/**
 * When this event is posted() the service will
 * execute its listStations() method to get the
 * latest list of stations.
 */

public class NRCheckForStationsEvent {

}
