/*
 * Event carrying one update time interval as a long.
 */
package com.altelor.nextradio.ottos;

public class NRCheckForTimeInterval {

    public long updateTimeInterval;

}
