/*
 * Shows toasts only while the "notifications" preference is true, which it is by default. The
 * subclass centers itself when shown. makeText shows the same text at most once per 2000 ms by
 * storing the last show time in the default SharedPreferences under "toasterstrudle" plus the
 * text. displayToast shows toasts with default gravity and no rate limit.
 */
package com.altelor.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

public class ToasterStrudle extends Toast {


    public ToasterStrudle(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // Gravity is set at show time, so any gravity set earlier is replaced.
        setGravity(Gravity.CENTER, 0, 0);
        super.show();
    }

    public static  void makeText(Context context, String text, int duration) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications", true)) {
            // The default of 0 lets the first call for any given text through.
            Long thisTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("toasterstrudle" + text, 0);
            // If a toast was shown at 10000 ms, a repeat at 11500 is suppressed and one at 12001
            // is shown.
            if (System.currentTimeMillis() > thisTime + 2000) {
                Toast t = Toast.makeText(context, text, duration);
                // The time is stored only when a toast is shown, so suppressed calls do not extend
                // the window.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("toasterstrudle" + text, System.currentTimeMillis()).commit();
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }
        }
    }

    public static void displayToast(Context context, int length, String text) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications", true)) {
            // Any length other than LENGTH_LONG is shown as LENGTH_SHORT.
            if (length == Toast.LENGTH_LONG) {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
