package com.altelor.core.interfaces;

/**
 * A callback that is used to notify caller that FM radio has been initialized
 */
public interface IFmBind {
    /**
     * Called when FM radio is initialized
     */
    public void onBindComplete();
}
