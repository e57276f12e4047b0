package com.altelor.radioadapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.altelor.core.interfaces.IFmRadio;

import java.util.List;

/**
 * Picks the FM tuner adapter for this device. The vendor FM services are looked for first (each
 * adapter's own checkForLibrary), then the NAB FM library and the HTC and Huawei tuners; where
 * none is found the app's own FmRadioEmulated is used.
 */
public class AdapterListing {

    /** The NAB FM library, a shared library in the system software of the phones that carry it. */
    private static final String NAB_LIBRARY = "org.nablabs.libFmRadioImpl";
    private static final String HUAWEI_RECEIVER = "com.huawei.android.hardware.fmradio.FmReceiver";

    /**
     * A new adapter instance on every call.
     */
    public static IFmRadio getFMRadioImplementation(Context context) {
        if (FmRadioMotorola.checkForLibrary(context)) {
            return new FmRadioMotorola();
        } else if (FmRadioQualComm.checkForLibrary(context)) {
            return new FmRadioQualComm();
        } else if (FmRadioNokiaAdapter.checkForLibrary(context)) {
            return new FmRadioNokiaAdapter();
        } else if (FMRadioBlu.checkForLibrary(context)) {
            return new FMRadioBlu();
        } else if (hasNabLibrary(context)) {
            return new FmRadioFramework();
        } else if (hasHtcFmService(context)) {
            return new FmRadioHTC();
        } else if (hasHuaweiReceiver()) {
            return new FMRadioHuawei();
        }
        return new FmRadioEmulated();
    }

    /**
     * The name of the adapter getFMRadioImplementation picks (its class name), as registered with
     * the SDK and the device registration.
     */
    public static String getFMRadioImplementationString(Context context) {
        return getFMRadioImplementation(context).getClass().getSimpleName();
    }

    private static boolean hasNabLibrary(Context context) {
        String[] libraries = context.getPackageManager().getSystemSharedLibraryNames();
        if (libraries != null) {
            for (String library : libraries) {
                if (library.startsWith(NAB_LIBRARY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * FmRadioHTC drives the HTC FM service through intents with its action.
     */
    private static boolean hasHtcFmService(Context context) {
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(HTCFMIntent.ACTION_FMRADIO), PackageManager.MATCH_DEFAULT_ONLY);
        return services != null && !services.isEmpty();
    }

    /**
     * Huawei's FM extension API is part of Huawei phones' system software.
     */
    private static boolean hasHuaweiReceiver() {
        if (!"HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        try {
            Class.forName(HUAWEI_RECEIVER);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
