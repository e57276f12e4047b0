package com.altelor.nextradio.fmradio;

/**
 * Call back interface to pass message for <br>
 * 1) SearchingStation<br>
 * 2) disabling status
 * 
 * 
 */
public interface IFmStatusCallback {
	/**
	 * 
	 * @param isUserTune
	 *            , will be false by default. this will be true if user manually
	 *            cancels the searching
	 */
	void cancelSearch(boolean isUserTune);

	/**
	 * Before firing start search this method shall be called
	 * 
	 * @param isUserTune
	 *            , will be false by default. this will be true if user manually
	 *            call to search station.
	 */
	void searchStationStatus(boolean isStarted, boolean isUserTune);

	/**
	 * After firing start search this method shall be called
	 * 
	 * @param freq
	 *            , station frequency
	 */
	void searchStationResult(int freq);

	/**
	 * Since after disabling the fm driver won't tell the frequency of station.
	 * this method shall be called with false frequency
	 * 
	 * @param isStationFrequencyResetReq
	 *            , whether need set the frequency to default
	 */
	void disableStatus(boolean isStationFrequencyResetReq);

	/**
	 * Since after enabling the fm driver will tell the frequency of station.
	 * this method need take care about notifying the UI
	 */
	void enableStatus(boolean isServiceStarting);
}
