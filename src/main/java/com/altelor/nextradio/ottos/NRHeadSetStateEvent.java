/*
 * Event carrying whether a headset is connected, as one flag.
 */
package com.altelor.nextradio.ottos;

public class NRHeadSetStateEvent {

    public boolean isConnected;
}
