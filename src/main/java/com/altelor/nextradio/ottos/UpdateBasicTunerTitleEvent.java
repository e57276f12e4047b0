package com.altelor.nextradio.ottos;

/**
 * event to update basicTunerTitle
 */
public class UpdateBasicTunerTitleEvent {
    /**
     * The new title text, null unless set.
     */
    public String title;
}
