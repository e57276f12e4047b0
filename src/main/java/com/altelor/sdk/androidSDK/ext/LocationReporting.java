/*
 * Records the device's current location via the NextRadio SDK wrapper, and turns a location into a
 * street address. recordLocation checks that the wrapper has a valid current location, then
 * saveLocationData checks GDPR consent and device location. It stores a point when the latitude
 * differs from the last stored one, or when the stored location time is far enough in the past.
 * AppPreferences holds the shared state between calls: the last stored latitude and the time of
 * the last save.
 */
package com.altelor.sdk.androidSDK.ext;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.altelor.core.objects.Location;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.dateutils.NRDateUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LocationReporting {
    private static LocationReporting instance;
    private String TAG = "location-receiver";

    /**
     * Lazily creates one shared instance; synchronized so that two threads calling it first cannot
     * each create their own.
     */
    public static synchronized LocationReporting getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new LocationReporting();
            return instance;
        }
    }

    public void recordLocation() {
        // Nothing is saved unless the wrapper reports a non-null location whose isValid is true.
        if ((NextRadioSDKWrapperProvider.getInstance().getCurrentLocation() != null) && (NextRadioSDKWrapperProvider.getInstance().getCurrentLocation().isValid())) {
            saveLocationData();
        }
    }

    private void saveLocationData() {
        // Bails out when the device location is null or GDPR consent is off, before any values are
        // read.
        if(isNoLocationServiceAvailable()) {
            Log.d(TAG, "No Loc service: ");
            return;
        } else {
            String date = DateFormats.iso8601FormatUTC(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
            // Seeds a baseline time on the first run so the later time difference always has
            // something to compare against.
            if (AppPreferences.getInstance().getLocationTime().isEmpty()) {
                AppPreferences.getInstance().saveLocationTime(date);
            }
            String lat = String.valueOf(NextRadioSDKWrapperProvider.getInstance().getCurrentLocation().getLatitude());
            String lon = String.valueOf(NextRadioSDKWrapperProvider.getInstance().getCurrentLocation().getLongitude());
            String accuracy = NextRadioSDKWrapperProvider.getInstance().getLocHorizontalAccuracy();
            // Double.parseDouble throws if the wrapper's speed string is null or not numeric.
            double speed = Double.parseDouble(NextRadioSDKWrapperProvider.getInstance().getLocSpeed());
            // For example, a speed of 3.14159 becomes "3.14" and 5.0 becomes "5".
            String locSpeed = roundTwoDecimals(speed);

            // Save when the latitude changed, otherwise only once the last save is old enough
            if (!AppPreferences.getInstance().getPreviousLat().equals(lat)) {
                AppPreferences.getInstance().saveLocationTime(date);
                saveLocationInDataBase(lat, lon, accuracy, locSpeed);

            } else {
                long diff = NRDateUtils.INSTANCE.getTimeDiff(date, AppPreferences.getInstance().getLocationTime());
                // The save time is updated only together with an actual save, so repeated calls at
                // the same latitude don't keep pushing the threshold back.
                if (diff >= 1800 ) {
                    AppPreferences.getInstance().saveLocationTime(date);
                    saveLocationInDataBase(lat, lon, accuracy, locSpeed);
                }
            }
        }
    }

    private void saveLocationInDataBase(String lat, String lon, String accuracy, String locSpeed) {
        Log.d(TAG, "Loc updated ");
        // If consent is off, nothing is stored and the previous latitude stays unchanged.
        if(!AppPreferences.getInstance().getGDPRState()) {
            return;
        }
        // The IP argument is null when no non-loopback address is found.
        NextRadioSDKWrapperProvider.getInstance().putLocationData(4, 0, lat, lon, accuracy, getLocalIpAddress(), locSpeed);
        // Records the stored latitude so that the next call compares against the point just saved.
        AppPreferences.getInstance().savePreviousLat(lat);

    }

    private boolean isNoLocationServiceAvailable() {
        return NextRadioSDKWrapperProvider.getInstance().getDeviceLocation() == null || !AppPreferences.getInstance().getGDPRState();
    }

    private String roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return twoDForm.format(d);
    }

    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                // Addresses come in interface order and may be IPv4 or IPv6.
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback address across all interfaces, as its textual
                    // host address; null when none is found or the interfaces can't be listed.
                    if (!inetAddress.isLoopbackAddress()) { return inetAddress.getHostAddress(); }
                }
            }
        } catch (SocketException ex) {
            com.altelor.core.Log.e(TAG, ex.toString());
        }
        return null;
    }

    public Address getAddress(Context context, Location location) {
        // The fallback is a blank address whose feature name is the literal text "null". It is
        // returned when the context or location is null, the geocoder finds nothing, or the lookup
        // throws.
        Address currentLocation = new Address(Locale.getDefault());
        currentLocation.setFeatureName("null");
        if ((location != null) && (context  != null)) {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Asks for at most one result, and the first one replaces the fallback.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0 ) {
                    currentLocation = addresses.get(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return currentLocation;
    }
}
