/*
 * Station info screen that a presenter fills with a header element, a list of additional content
 * and the current event's info.
 */
package com.altelor.nextradio.views;

import com.altelor.core.objects.AdditionalContent;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.data.StationEventHeaderElement;

import java.util.List;

public interface StationInfoView {
    void setListHeader(StationEventHeaderElement stationEventHeaderElement);

    void setList(List<AdditionalContent> elements);

    void setEventInfo(NextRadioEventInfo info);
}
