/*
 * Reports whether location services are switched on at all. On API 19 and newer it reads the
 * location-mode setting, and on older releases it reads the list of allowed providers. A null
 * context falls back to the application instance.
 */
package com.altelor.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.altelor.nextradio.NextRadioApplication;

public class LocationUtil {

    //check whether device GPS is enabled or not
    public static boolean isGpsEnabled(Context context) {
        // Callers without a context at hand pass null: the application's is used.
        if (context == null) context = NextRadioApplication.getInstance();

        // LOCATION_MODE exists from API 19. Any mode other than off counts as enabled, including
        // modes such as battery saving that do not use GPS.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                    return false;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // A missing setting is treated the same as location being off.
                return false;
            }
            return true;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Older releases keep a comma-separated list of allowed providers here, so a null or
            // empty value means no provider is enabled.
            if (TextUtils.isEmpty(locationProviders)) {
                return false;
            }
            return true;
        }
    }

}
