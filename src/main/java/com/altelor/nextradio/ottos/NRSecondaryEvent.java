package com.altelor.nextradio.ottos;

import com.altelor.core.objects.NextRadioEventInfo;

/**
 * This event is for the NR Event that's not the main hero
 */
public class NRSecondaryEvent {
    /**
     * Set once at construction and may be null. toString prints NULL in that case.
     */
    public final NextRadioEventInfo data;

    public NRSecondaryEvent(NextRadioEventInfo data) {
        this.data = data;
    }

    @Override
    public String toString() {
        String result = "NRSecondaryEvent";
        if (data == null) {
            result = result + " NULL";
        } else {
            result = result + " " + data.toString();
        }

        return result;
    }
}
