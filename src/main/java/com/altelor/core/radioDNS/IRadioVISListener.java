package com.altelor.core.radioDNS;

/**
 * Receives now-playing text and image updates, each tagged with the station ID they belong to.
 */
public interface IRadioVISListener
{
    // Callback to return the station's now playing text
    // together with the station id.
    public void onRDNSSTextReceived(String stationID, String text);
    
    // Return station's current image, generally this will be album art
    // For the currently playing track.
    public void onRDNSShowImageReceived(String stationID, String imageURL);
}
