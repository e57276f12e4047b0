/*
 * Holds a single public list of StationInfo objects and nothing else.
 */
package com.altelor.nextradio.ottos;

import com.altelor.core.objects.StationInfo;

import java.util.ArrayList;

public class NRRecommendedStationList {

    public ArrayList<StationInfo> stationList;
}
