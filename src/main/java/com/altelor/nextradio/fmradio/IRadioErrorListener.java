/*
 * Receives exceptions from radio calls; the shown callers pass isToast false.
 */
package com.altelor.nextradio.fmradio;

public interface IRadioErrorListener {
	public void errorHasOccurred(Exception ex, Boolean isToast);
}
