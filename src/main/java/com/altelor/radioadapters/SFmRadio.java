/*
 * Keeps one lazily created FmRadio subclass instance; killRadioInstance clears it only on matching
 * device or brand names, so the next getInstance builds a fresh one.
 */
package com.altelor.radioadapters;

import android.os.Build;

import org.nablabs.libFmRadioImpl.FmRadio;

public class SFmRadio extends FmRadio {
	public static SFmRadio instance = null;

	public static SFmRadio getInstance() {
		if (instance == null) {
			instance = new SFmRadio();
		}

		return instance;
	}

	void killRadioInstance() {
		String device = Build.DEVICE.toLowerCase();
		String brand = Build.BRAND.toLowerCase();
		if (device.contains("htc") || brand.contains("htc")
				|| device.contains("hwy538")) {
			instance = null;
		}
	}
}
