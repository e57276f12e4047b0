/*
 * Callback contract for radio and stream service updates and startup initialization.
 */
package com.altelor.nextradio.listeners;

public interface IUpdateStatus {

	void radioUpdateService();

	void streamUpdateService(String display, boolean reseting,
			boolean neededStreams);

	public void initializeStartup();

}
