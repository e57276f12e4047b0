package com.altelor.nextradio.listeners;

/**
 * Gets first pass at back presses; see the return contract below.
 */
public interface BackPressedInterceptor {

	/**
	 * Called when the 'back/up' button is pressed, giving a first pass at
	 * intercepting the button and handling it internally.
	 * 
	 * @return true if the back press was handled internally.
	 */
	public abstract boolean onInterceptBackPressed();

}
