package com.altelor.nextradio.ottos;

/**
 * The station list event of the Kotlin-era screens. It is the Java-era NRStationList under its newer
 * name, so a posted list reaches the subscribers of either.
 */
public class NRStationListEvent extends NRStationList {
}
