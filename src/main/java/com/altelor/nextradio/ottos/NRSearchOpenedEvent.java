package com.altelor.nextradio.ottos;

/**
 * Search Open event
 */
public class NRSearchOpenedEvent {
    /**
     * Carries no data; receivers react to the event type alone.
     */
    public NRSearchOpenedEvent() {
        // empty
    }
}
