package com.altelor.nextradio.data;

/**
 * ListElement that defines an ad item in a list
 */
public class AdElement extends ListElement {

	// Constructor
	public AdElement() {
		super(VIEWTYPE_AD);
	}

	// the ad this element shows
	public Advertisement ad;

	public AdElement(Advertisement ad) {
		super(VIEWTYPE_AD);
		this.ad = ad;
	}
}
