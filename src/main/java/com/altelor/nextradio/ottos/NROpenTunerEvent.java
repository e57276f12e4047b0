package com.altelor.nextradio.ottos;

/** This event is to open the tuner from anywhere**/
public class NROpenTunerEvent {
    /**
     * Carries no data, so posting it is the whole signal.
     */
    public NROpenTunerEvent(){

    }
}
