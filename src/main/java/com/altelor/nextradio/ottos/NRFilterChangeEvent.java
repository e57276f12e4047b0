package com.altelor.nextradio.ottos;

/**
 * This is an internal event used when a filter selection changes
 */
public class NRFilterChangeEvent {

    /**
     * Describes one filter toggle: its name, its new checked state, and whether it is a top-level
     * category.
     */
    public String selectedName;
    public boolean checked;
    public boolean isMainCategory;
}
