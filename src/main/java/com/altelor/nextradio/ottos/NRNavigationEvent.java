package com.altelor.nextradio.ottos;

/**
 * Asks the stations screen to show another page; chosenView is the page id.
 */
public class NRNavigationEvent {
    public int chosenView;

    public NRNavigationEvent() {
    }

    public NRNavigationEvent(int chosenView) {
        this.chosenView = chosenView;
    }
}
