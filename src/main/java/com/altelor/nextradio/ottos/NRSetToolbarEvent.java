package com.altelor.nextradio.ottos;

import android.support.v7.widget.Toolbar;

/**
 * Carries the toolbar to be set
 */
public class NRSetToolbarEvent {
    public Toolbar toolbar;

    /**
     * Receivers get this same toolbar object, not a copy.
     */
    public NRSetToolbarEvent(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

}
