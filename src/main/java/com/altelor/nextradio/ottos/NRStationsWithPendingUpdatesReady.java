/*
 * Carries stations that have pending updates. The constructor stores the caller's list itself, not
 * a copy, so later changes to that list show through.
 */
package com.altelor.nextradio.ottos;

import com.altelor.core.objects.StationInfo;

import java.util.List;

public class NRStationsWithPendingUpdatesReady {

    public List<StationInfo> stationList;

    public NRStationsWithPendingUpdatesReady(List<StationInfo> stationsWithPendingUpdates) {
        stationList = stationsWithPendingUpdates;
    }
}
