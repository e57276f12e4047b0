package com.altelor.nextradio;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Module to initialize an Otto bus object
 */
public class BusProvider {
    /**
     * ThreadEnforcer.ANY lets code post to and register on this shared bus from any thread.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance1() {
        return BUS;
    }

    private BusProvider() {}
}
