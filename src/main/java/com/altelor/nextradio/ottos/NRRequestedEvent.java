package com.altelor.nextradio.ottos;

import com.altelor.core.objects.NextRadioEventInfo;

/**
 * This event carries the requested NR Event
 */
public class NRRequestedEvent {
    /**
     * Event info that is null unless the poster sets it.
     */
    public NextRadioEventInfo eventInfo;
}
