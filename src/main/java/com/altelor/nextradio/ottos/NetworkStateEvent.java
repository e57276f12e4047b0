package com.altelor.nextradio.ottos;

/**
 * this event posts the network state
 */
public class NetworkStateEvent {
    /**
     * This is false when the no-arg constructor is used.
     */
    public boolean networkState;

    public NetworkStateEvent() {
    }

    public NetworkStateEvent(boolean ns) {
        networkState = ns;
    }
}
