package com.altelor.nextradio.ottos;

import com.altelor.core.objects.StationInfo;

import java.util.ArrayList;

/**
 * This is an internal event used to update the recommended station list
 */
public class NRRecommendedStationListEvent {

    /**
     * A station list that is null unless the poster sets it.
     */
    public ArrayList<StationInfo> stationList;
}
