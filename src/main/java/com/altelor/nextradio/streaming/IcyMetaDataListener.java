package com.altelor.nextradio.streaming;

/**
 * Receives the artist and title parsed from the stream title. Both may be empty strings.
 */
public interface IcyMetaDataListener{
	/**
	 * Called when Shoutcast/Icecast metadata is received
	 *
	 * @param artist
	 * @param title
	 */
	void onMetaDataReceived(String artist, String title);
}
