package com.altelor.nextradio.ottos;

import com.altelor.core.objects.StationInfo;

/**
 * Notify the activity that there is a station that needs to be removed
 * from favorites after the first start for the current location.
 */

public class NRMarkStationForRemoveFromFavorites {

    public StationInfo info;

    /**
     * Keeps the passed station reference as given, null included; nothing is validated here.
     */
    public NRMarkStationForRemoveFromFavorites(StationInfo info) {
        this.info = info;
    }

}
