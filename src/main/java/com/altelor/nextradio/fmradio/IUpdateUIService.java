package com.altelor.nextradio.fmradio;

import com.altelor.nextradio.services.RadioAdapterService;

/**
 * Interface method to update the action for both notification and widget layout
 * 
 */
public interface IUpdateUIService {

	/**
	 * Update the widget notification action.
	 */
	void updateStatus(RadioAdapterService service);
}
