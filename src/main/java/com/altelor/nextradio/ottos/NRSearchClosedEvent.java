package com.altelor.nextradio.ottos;

/**
 * Search close event
 */
public class NRSearchClosedEvent {
    /**
     * Carries no data; receivers react to the event type alone.
     */
    public NRSearchClosedEvent() {
        // empty
    }
}
