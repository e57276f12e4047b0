/*
 * List-item row wrapping an AdditionalContent, set only by the constructor and read through
 * getEvent; the CTA count, event info and update flag are public and start at 0, null and false.
 */
package com.altelor.nextradio.data;

import com.altelor.core.objects.AdditionalContent;
import com.altelor.core.objects.NextRadioEventInfo;

/**
 * ListElement that defines an additional content item in a list
 */
public class AdditionalContentElement extends ListElement {
    private AdditionalContent event;
    public int availableCtaActionsCount;
    public NextRadioEventInfo eventInfo;
    public boolean update;

    public AdditionalContentElement(AdditionalContent event) {
        super(VIEWTYPE_LISTITEM);
        this.event = event;
    }

    public AdditionalContent getEvent() {
        return event;
    }
}
