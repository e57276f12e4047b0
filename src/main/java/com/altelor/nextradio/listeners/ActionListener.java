package com.altelor.nextradio.listeners;

/**
 * Callback with no arguments; each implementer decides what action follows.
 */
public interface ActionListener {

	/**
	 * An event occurred, perform some action.
	 */
	void perform();
}
