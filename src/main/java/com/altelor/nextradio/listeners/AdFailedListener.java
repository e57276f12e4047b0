/*
 * Callback interface that receives an Advertisement when that ad fails.
 */
package com.altelor.nextradio.listeners;

import com.altelor.nextradio.data.Advertisement;

public interface AdFailedListener {

	public void onAdFailed(Advertisement ad);
}
