package com.altelor.nextradio.ottos;

/**
 * this event updates the Live Guide sort order, by genre or location
 */
public class SortLiveGuideEvent {

    /**
     * When false, the Live Guide sorts by location instead of genre.
     */
    public boolean sortByGenre;

}
