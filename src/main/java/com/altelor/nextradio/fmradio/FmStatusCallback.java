/*
 * Callback interface through which FM radio operations report enable, disable, search and cancel
 * outcomes.
 */
package com.altelor.nextradio.fmradio;

public interface FmStatusCallback {
void enableStatus(boolean finish);
void disableStatus(boolean finish);
void searchStationStatus(boolean isSeekSucessfull,boolean isAutoSeek);
void searchStationResult(int frq);
void cancelSearch(boolean finish);
}
