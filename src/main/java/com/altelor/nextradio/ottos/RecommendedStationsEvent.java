package com.altelor.nextradio.ottos;

/**
 * this event triggers the recommended station dialog
 */
public class RecommendedStationsEvent {

    /**
     * This defaults to false unless the poster sets it.
     */
    public boolean navigateToFav;
}
