package com.altelor.nextradio.listeners;

/**
 * No-argument notification; any details of the event come from elsewhere.
 */
public interface EventListener {

	/**
	 * An event occurred, notify the UI.
	 */
	void onEvent();
}
