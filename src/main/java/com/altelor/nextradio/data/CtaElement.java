/*
 * List-item row pairing a CTA with its event info; both are set only by the constructor, returned
 * by getData and getEvent, and stay null if passed null.
 */
package com.altelor.nextradio.data;

import com.altelor.core.objects.CTA;
import com.altelor.core.objects.NextRadioEventInfo;

/**
 * ListElement that defines a CTA item in a list
 */
public class CtaElement extends ListElement {

    private CTA cta;
    private NextRadioEventInfo eventInfo;

    public CtaElement(CTA cta, NextRadioEventInfo event) {
        super(VIEWTYPE_LISTITEM);
        this.cta = cta;
        this.eventInfo = event;
    }

    public CTA getData() {
        return cta;
    }

    public NextRadioEventInfo getEvent() {
        return eventInfo;
    }
}
