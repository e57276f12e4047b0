/*
 * Resolves a color resource, using Context.getColor on API 23 and above and Resources.getColor
 * below that.
 */
package com.altelor.nextradio.util;

import android.content.Context;
import android.os.Build;

import com.altelor.nextradio.R;

public class AppColors {

    public static int getColor(Context c, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return c.getColor(color);
        } else {
            return c.getResources().getColor(color);
        }
    }
}
