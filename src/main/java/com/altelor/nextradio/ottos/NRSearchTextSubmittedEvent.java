/*
 * Carries a submitted search query, which the constructor stores exactly as given.
 */
package com.altelor.nextradio.ottos;

/**
 * Search text submitted event
 */
public class NRSearchTextSubmittedEvent {
    public String query;

    public NRSearchTextSubmittedEvent(String query) {
        this.query = query;
    }
}
