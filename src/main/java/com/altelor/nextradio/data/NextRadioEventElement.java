package com.altelor.nextradio.data;

import com.altelor.core.objects.NextRadioEventInfo;

/**
 * ListElement that defines an event item in a list
 */
public class NextRadioEventElement extends ListElement {
    /**
     * Final, so an element always shows the event it was built with.
     */
    private final NextRadioEventInfo event;

    /**
     * Instantiates a new NextRadioEventElement
     */
    public NextRadioEventElement(NextRadioEventInfo event) {
        super(VIEWTYPE_LISTITEM);
        this.event = event;
    }

    /**
     * Returns the event
     *
     * @return the event
     */
    public NextRadioEventInfo getEvent() {
        return event;
    }
}
