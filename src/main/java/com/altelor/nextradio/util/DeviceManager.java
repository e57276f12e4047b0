/*
 * Checks whether the device's manufacturer and model text identify one particular handset series.
 */
package com.altelor.nextradio.util;

import android.os.Build;

/**
 * Utility class that provides information about the user's device.
 */
public class DeviceManager {

    public static boolean isAlcatelIdol5Series() {
        // Lowercasing first makes the match case-insensitive: "TCL 6060X" becomes "tcl 6060x",
        // which contains the constant.
        return getDeviceName().toLowerCase().contains(MODEL.ALCATEL_IDOL_5);
    }

    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The manufacturer is prefixed unless the model already starts with it, compared with
        // case.
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }
        return model;
    }

    private static class MODEL {
        static final String ALCATEL_IDOL_5 = "tcl 6060";

    }
}
