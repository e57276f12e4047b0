package com.altelor.nextradio.ottos;

/**
 * The station list event of the current screens. It is an NRStationList, so a post of it also
 * reaches the subscribers of NRStationList.
 */
public class NRStationListEvent extends NRStationList {
}
