package com.altelor.nextradio.ottos;

import com.altelor.core.objects.StationInfo;

/**
 * Notify the activity that there is a station that needs to be added
 * to favorites after the first start for the current location.
 */

public class NRMarkStationForAddToFavorites {

    public StationInfo info;

    /**
     * Keeps the passed reference as given, null included; nothing is validated.
     */
    public NRMarkStationForAddToFavorites(StationInfo info) {
        this.info = info;
    }

}
