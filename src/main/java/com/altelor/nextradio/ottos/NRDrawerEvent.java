package com.altelor.nextradio.ottos;

/**
 * Communicate whether DrawLayout is expanding or collapsing.
 */

public class NRDrawerEvent {

    public static final int COLLAPSE = 0;

    public static final int EXPANDED = 1;

    /**
     * Holds COLLAPSE or EXPANDED; an unset event reads as COLLAPSE.
     */
    public int what;

    @Override
    public String toString() {
        return "NRDrawerEvent what:" + what;
    }
}
