/*
 * Event carrying the recently played list with a status of UNINITIALIZED, FETCHING, UNAVAILABLE or
 * COMPLETE. isAvailable is true only for COMPLETE.
 */
package com.altelor.nextradio.ottos;

import com.altelor.core.objects.NextRadioEventInfo;

import java.util.List;

/**
 * Update for only Recently playing list
 */
public class NRRecentlyPlayed {
    public static final int UNINITIALIZED = 0;
    public static final int FETCHING = 1;
    public static final int UNAVAILABLE = 2;
    public static final int COMPLETE = 3;


    public int status = UNINITIALIZED;

    public List<NextRadioEventInfo> recentlyPlayed;

    public NRRecentlyPlayed(){
    }

    /**
     * The status follows the list: null gives UNAVAILABLE, and any other list, even an empty one,
     * gives COMPLETE.
     */
    public NRRecentlyPlayed(List<NextRadioEventInfo> l){
        recentlyPlayed=l;
        if(recentlyPlayed != null){
            status = COMPLETE;
        }else{
            status = UNAVAILABLE;
        }
    }

    /**
     * Takes the status as given, without checking it against the list.
     */
    public NRRecentlyPlayed(List<NextRadioEventInfo> l, int status) {
        recentlyPlayed=l;
        this.status = status;
    }

    @Override
    public String toString() {
        String result = "NRRecentlyPlayed";
        if (recentlyPlayed == null) {
            result = result + " recentlyPlayed NULL";
        } else {
            // The status is printed only when the list is present.
            result = result + " recentlyPlayed size:" + recentlyPlayed.size() + "Status " + status;
        }
        return result;
    }
    public boolean isAvailable() {
        return status == COMPLETE;
    }
}
