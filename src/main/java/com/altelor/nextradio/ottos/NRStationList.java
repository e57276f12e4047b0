/*
 * Holds a station list together with flags and an error code describing how the list was obtained.
 */
package com.altelor.nextradio.ottos;

import com.altelor.core.objects.StationInfo;

import java.util.ArrayList;

public class NRStationList {
    public ArrayList<StationInfo> stationList;
    public boolean isStationsUpdated;
    public boolean wasForced;
    public boolean updatedFromNetwork;
    public int errorCode;

    @Override
    public String toString() {

        // A null list prints NULL in place of a size, so logging never dereferences it.
        return stationList == null ? "NRStationList stationList NULL errorCode " + errorCode
                + "updatedFromNetwork " + updatedFromNetwork : "NRStationList stationList size:" + stationList.size()
                + " errorCode  " + errorCode + "updatedFromNetwork " + updatedFromNetwork;
    }
}
