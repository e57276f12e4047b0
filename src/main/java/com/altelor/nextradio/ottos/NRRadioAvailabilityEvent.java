package com.altelor.nextradio.ottos;

import com.altelor.core.objects.StationInfo;

/**
 * Why the radio can or can't play: status 0 no headphones, 1 and 2 the headset state plus one,
 * 3 airplane mode, 4 the first stream without headphones. stationInfo is the station asked for,
 * if any.
 */
public class NRRadioAvailabilityEvent {

    public int status;
    public StationInfo stationInfo;
}
