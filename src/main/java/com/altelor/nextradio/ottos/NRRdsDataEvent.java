package com.altelor.nextradio.ottos;

/**
 * This class is used for the Live Blurb feature.  We have to update the app when
 * new Radio Text is tuned into with the radio.
 */

public class NRRdsDataEvent {

    /**
     * Stays null unless the poster assigns it before posting.
     */
    public String newRadioText;

}
