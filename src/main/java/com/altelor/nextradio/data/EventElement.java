package com.altelor.nextradio.data;

import com.altelor.core.objects.NextRadioEventInfo;

/**
 * ListElement that defines an event item in a list
 */
public class EventElement extends ListElement {
    /**
     * Public and mutable, unlike NextRadioEventElement, which keeps its event final.
     */
    public NextRadioEventInfo event;

    public EventElement(NextRadioEventInfo event) {
        super(VIEWTYPE_LISTITEM);
        this.event = event;
    }

}
