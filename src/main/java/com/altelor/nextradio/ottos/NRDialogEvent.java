/*
 * Event carrying a NextRadioEventInfo, a dialog title, a liked-list flag and a UFID. Its toString
 * reports only the UFID and writes UFID:NULL when it is unset.
 */
package com.altelor.nextradio.ottos;

import com.altelor.core.objects.NextRadioEventInfo;

/**
 * Carries the NextRadioEventInfo data to show in a dialog
 */
public class NRDialogEvent {

    public NextRadioEventInfo mCurrentNREvent;
    public String dialogTitle;
    public boolean isFromLikedList;
    public String UFID;

    @Override
    public String toString() {
        String result = "NRStationListenEvent";
        if (UFID == null) {
            result = result + " UFID:NULL";
        } else {
            result = result + " UFID:" + UFID;
        }

        return result;
    }
}
