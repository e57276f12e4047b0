/*
 * Event carrying three boolean flags for genre filter refresh and update.
 */
package com.altelor.nextradio.ottos;

public class NRFilterCountUpdateEvent {

    public boolean refreshGenreFilters;
    public boolean freshUpdate;
    public boolean updateGenreFilters;

    }
