/*
 * Carries a list of concert details. toString reports only whether the list is null and, if it is
 * not, its size.
 */
package com.altelor.nextradio.ottos;

import com.altelor.core.objects.ConcertDetails;

import java.util.ArrayList;

public class NRConcertEvent {
    public ArrayList<ConcertDetails> eventList;

    public String toString(){
        if (eventList == null)
            return "NRConcertEvent eventList NULL";
        else
            return "NRConcertEvent eventList size:" + eventList.size();
    }
}
