package com.altelor.nextradio.data;

import com.altelor.core.objects.StationInfo;

/**
 * Header element for the events of a station
 */
public class StationEventHeaderElement extends HeaderElement {
	/**
	 * The header's title is null; the station is the only payload.
	 */
	private final StationInfo station;

	/**
	 * Instantiates a new StationEventHeaderElement
	 */
	public StationEventHeaderElement(StationInfo station) {
		super();
		this.station = station;
	}

	/**
	 * Returns the station
	 * 
	 * @return the station
	 */
	public StationInfo getStation() {
		return station;
	}
}
