package com.altelor.nextradio.ottos;

/**
 * event to notify that a dialog is closed
 */
public class NRDialogCloseEvent {

    /**
     * This defaults to false when the poster does not set it.
     */
    public boolean isDialogClosed;
}
