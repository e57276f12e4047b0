/*
 * Carries the current search text, which the constructor sets as given.
 */
package com.altelor.nextradio.ottos;

/**
 * Search text change event
 */
public class NRSearchTextChangeEvent {
    public String searchText;

    public NRSearchTextChangeEvent(String query) {
        searchText = query;
    }

}
