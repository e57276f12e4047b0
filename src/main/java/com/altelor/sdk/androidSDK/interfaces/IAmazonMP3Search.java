/*
 * Declares one search operation that takes an artist and a title and returns a boolean.
 */
package com.altelor.sdk.androidSDK.interfaces;

public interface IAmazonMP3Search 
{
	public boolean performSearch(String artist, String title);
}
