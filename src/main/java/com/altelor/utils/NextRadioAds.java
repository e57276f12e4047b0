/*
 * Holds the ad network type codes and ad identifier strings. It also checks whether the Facebook
 * app is installed by asking PackageManager for its package.
 */
package com.altelor.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class NextRadioAds {
	
	/**
	 * -1 means no network has been chosen yet.
	 */
	public static final int ADS_UNINITIALIZED= -1;
	public static final int ADS_DOUBLECLICK= 1;
	public static final int ADS_PINSIGHT= 2;
	public static final int ADS_ATT= 3;
	
	public static String DOUBLECLICK_ID= "/YOUR_DOUBLECLICK_NETWORK_CODE/";
	public static String PINSIGHT_PRODUCT_ID= "YOUR_PINSIGHT_PRODUCT_ID";
	
	public static boolean isFBAppInstalled(Context context) {
		try {
			context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			return true;
		} catch (final PackageManager.NameNotFoundException e) {}
		// A missing package raises NameNotFoundException, which ends here as false.
		return false;
	}
	
}
