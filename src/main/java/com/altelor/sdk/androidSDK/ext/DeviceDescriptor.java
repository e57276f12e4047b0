package com.altelor.sdk.androidSDK.ext;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.altelor.core.dependencies.IDeviceDescriptor;
import com.altelor.core.objects.DeviceState;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

/**
 * Describes this device for its registration with the station API, and looks up its advertising id.
 */
public class DeviceDescriptor implements IDeviceDescriptor {

    private static final String TAG = "DeviceDescriptor";

    /** The app's default preferences key of the FM implementation found on the device. */
    private static final String KEY_RADIO_SOURCE_NAME = "radioSourceName";

    private static volatile Context sAppContext;
    private static volatile String sAdID = "";
    private static volatile boolean sAdIDRequested;

    private final Context mContext;

    public DeviceDescriptor(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sAppContext = mContext;
    }

    /**
     * The advertising id known so far ("" until Google Play services gave one). The first call
     * starts the lookup in the background (it may not run on the main thread); the id found goes to
     * the SDK's preferences too.
     */
    public static String getAdID() {
        final Context context = sAppContext;
        if (!sAdIDRequested && context != null) {
            sAdIDRequested = true;
            Thread lookup = new Thread(() -> {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (info != null && info.getId() != null) {
                        sAdID = info.getId();
                        new PreferenceStorage(context).updateAdId(sAdID);
                    }
                } catch (Exception e) {
                    // No Google Play services (or the user reset the id): the device has no ad id.
                    Log.w(TAG, "no advertising id: " + e);
                }
            }, "DeviceDescriptor-AdID");
            lookup.start();
        }
        return sAdID;
    }

    @Override
    public DeviceState getDeviceDescription() {
        DeviceState state = new DeviceState();
        state.brand = Build.BRAND;
        state.device = Build.DEVICE;
        state.manufacturer = Build.MANUFACTURER;
        state.model = Build.MODEL;
        state.otherInfo = Build.FINGERPRINT;
        state.systemVersion = Build.VERSION.RELEASE;
        state.language = Locale.getDefault().toString();

        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (telephony != null) {
            state.carrier = telephony.getNetworkOperatorName();
            country = telephony.getSimCountryIso();
            if (country == null || country.isEmpty()) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        state.countryCode = country.toUpperCase(Locale.ENGLISH);

        state.fmAPI = PreferenceManager.getDefaultSharedPreferences(mContext).getString(KEY_RADIO_SOURCE_NAME, "");
        state.adID = getAdID();
        state.nextRadioVersion = getPackageInfo() != null ? getPackageInfo().versionName : "";
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        boolean preloaded = appInfo != null
                && (appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        state.preload = String.valueOf(preloaded);
        return state;
    }

    /** Keeps the id the station API gave this device. */
    @Override
    public void setDeviceID(String deviceID) {
        new PreferenceStorage(mContext).setDeviceID(deviceID);
    }

    @Override
    public String getDeviceVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    private PackageInfo getPackageInfo() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
