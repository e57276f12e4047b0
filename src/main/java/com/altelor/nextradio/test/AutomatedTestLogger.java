/*
 * Sends every test message to the Android log under the fragment's tag and also appends it to the
 * static logText string, with an ERROR: prefix for errors.
 */
package com.altelor.nextradio.test;

import android.util.Log;

public class AutomatedTestLogger {

    private static String superTag = AutomatedTestFragment.TAG;
    static String logText = new String();

    public static void NewLine() {
        logText += "\n";
        Log.d(superTag, "");

    }
    public static void Log(String tag, String msg) {
        logText += "\n" + tag + ":" + msg;
        Log.d(superTag, tag + ":" + msg);
    }

    public static void Error(String tag, String msg) {
        logText += "\nERROR:" + tag + ":" + msg ;
        Log.e(superTag, tag + ":" + msg );
    }
}
