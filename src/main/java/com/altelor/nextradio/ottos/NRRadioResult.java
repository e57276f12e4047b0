package com.altelor.nextradio.ottos;

/**
 * The FM radio's state as the service reports it: action 2 powered off, 3 tuned to frequencyHz,
 * 4 transitioning.
 */
public class NRRadioResult {

    public int action;
    public int frequencyHz;

    public NRRadioResult() {
    }

    public NRRadioResult(int action) {
        this.action = action;
    }
}
