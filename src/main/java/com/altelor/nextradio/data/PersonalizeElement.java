package com.altelor.nextradio.data;

import com.altelor.core.objects.GenreArtist;
import com.altelor.core.objects.StationInfo;

/**
 * ListElement that defines a station or genre/artist item in a list
 */
public class PersonalizeElement extends ListElement {
	/**
	 * Each constructor sets exactly one of these fields and leaves the other null.
	 */
	public StationInfo stationInfo;
	public GenreArtist genreArtists;

	// Constructor
	public PersonalizeElement(StationInfo info) {
		super(VIEWTYPE_LISTITEM);
		this.stationInfo = info;
	}

    public PersonalizeElement(GenreArtist artists) {
        super(VIEWTYPE_LISTITEM);
        this.genreArtists = artists;
    }
}
