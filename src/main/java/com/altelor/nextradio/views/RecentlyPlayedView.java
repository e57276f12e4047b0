/*
 * Recently played screen: it shows the last events and opens a CTA bottom sheet for one event.
 */
package com.altelor.nextradio.views;

import com.altelor.core.objects.CTA;
import com.altelor.core.objects.NextRadioEventInfo;

import java.util.List;

public interface RecentlyPlayedView {
    void setList(List<NextRadioEventInfo> lastEvents);

    void displayCtaBottomSheet(NextRadioEventInfo info, List<CTA> registeredCTAs);
}
