/*
 * Callback interface that receives an Advertisement once that ad loads.
 */
package com.altelor.nextradio.listeners;

import com.altelor.nextradio.data.Advertisement;

public interface AdLoadListener {

	public void onAdLoad(Advertisement ad);
}
