package com.altelor.core.interfaces;

/**
 * Single-method callback; the tune step arrives as its only argument.
 */
public interface IFmLocalTune {
    /**
     * Called when FM has been initialized for local tuning
     */
    void withTuneStep(int step);
}
