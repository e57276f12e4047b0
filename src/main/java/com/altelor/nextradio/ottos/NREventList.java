package com.altelor.nextradio.ottos;

import com.altelor.core.objects.NextRadioEventInfo;

import java.util.ArrayList;

/**
 * This is an internal event used to update the search list
 */
public class NREventList {
    public ArrayList<NextRadioEventInfo> eventList;

    @Override
    public String toString() {
        // Logs only the list size, not its contents. The label reads NRStationListenEvent.
        String result = "NRStationListenEvent";
        if (eventList == null) {
            result = result + " searchList NULL";
        } else {
            result = result + " searchList size:" + eventList.size();
        }

        return result;
    }
}
