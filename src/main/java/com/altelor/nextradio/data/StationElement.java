/*
 * List row for a station, holding its StationInfo plus display fields: the station's headphone
 * visibility and resource are read at construction, and the widest constructor also sets image,
 * title, artist, tracking ids, favorite state, type and market.
 */
package com.altelor.nextradio.data;

import com.altelor.core.objects.StationInfo;

/**
 * ListElement that defines a Station item in a list
 */
public class StationElement extends ListElement {
	public StationInfo station;
	public Boolean isCurrentlyPlaying;
	public int headPhoneVisibility;
	public int headPhoneResource;
	public String imageURL;
	public String title;
	public String artistName;
	public String trackingID;
	public String teID;
	public Boolean triggeredTracking;
	public Boolean isFavorited;
    public int type;
    public int market;

	// Constructor
	public StationElement(StationInfo info) {
		// Defaults isCurrentlyPlaying to false and the view type to VIEWTYPE_LISTITEM.
		this(info, false);
	}

	// Constructor
	public StationElement(StationInfo info, boolean isCurrentlyPlaying) {
		super(VIEWTYPE_LISTITEM);
		this.station = info;
		this.isCurrentlyPlaying = isCurrentlyPlaying;
		// info is dereferenced here, so a null StationInfo throws NullPointerException; the same
		// holds in the view-type constructors.
		this.headPhoneVisibility = info.getHeadPhoneVisibility();
		this.headPhoneResource = info.getHeadPhoneResource();
	}

	// Constructor with an explicit view type
	public StationElement(int viewtype, StationInfo station, boolean isCurrentlyPlaying) {
		super(viewtype);
		this.station = station;
		this.isCurrentlyPlaying = isCurrentlyPlaying;
		this.headPhoneVisibility = station.getHeadPhoneVisibility();
		this.headPhoneResource = station.getHeadPhoneResource();
	}

	// Constructor with an explicit view
	// type
	public StationElement(int viewtype, String imageURL, String title, String artistName, StationInfo station,
			String trackingID, String teID , boolean isFavorited, int type, int market) {
		this(viewtype, station, false);
		this.imageURL = imageURL;
		this.title = title;
		this.artistName = artistName;
		this.trackingID = trackingID;
		this.teID = teID;
		// Only this constructor sets triggeredTracking; otherwise it and isFavorited stay null as
		// boxed Booleans.
		this.triggeredTracking = false;
        this.isFavorited = isFavorited;
        this.type = type;
        this.market = market;
	}
}
