/*
 * Event with no data; posting it is the whole message.
 */
package com.altelor.nextradio.ottos;

public class NRNoStationsFoundEvent {
    public NRNoStationsFoundEvent(){

    }
}
