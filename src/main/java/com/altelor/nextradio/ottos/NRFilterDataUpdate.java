/*
 * Event carrying a list of StationInfo, with no logic of its own.
 */
package com.altelor.nextradio.ottos;

import com.altelor.core.objects.StationInfo;

import java.util.ArrayList;

public class NRFilterDataUpdate {
    public ArrayList<StationInfo> stationList;

}
