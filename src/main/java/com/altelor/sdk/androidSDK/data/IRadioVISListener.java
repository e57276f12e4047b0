/*
 * Callbacks delivering a show image URL or a text, each keyed by a tuneIN string.
 */
package com.altelor.sdk.androidSDK.data;

public interface IRadioVISListener {

	public void onRDNSShowImageReceived(String tuneIN, String showImageURL);
	public void onRDNSSTextReceived(String tuneIN, String rdnssText);
}
