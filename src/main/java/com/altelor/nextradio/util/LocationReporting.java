/*
 * Throttles and forwards the device's current location to the SDK wrapper for storage, and
 * reverse-geocodes a location into an address. recordLocation checks that a valid location exists
 * and that regular reporting is not interrupted. saveLocationData then decides whether to store: a
 * new latitude is stored at once, while an unchanged one is stored only once the saved time is far
 * enough behind. The last stored latitude and its time live in AppPreferences, shared between
 * calls.
 */
package com.altelor.nextradio.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.util.Log;

import com.altelor.core.objects.Location;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.sdk.androidSDK.ext.DateFormats;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.CountryManager;
import com.altelor.utils.NRDateUtils;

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

    /**
     * Lazily created single instance; getInstance is synchronized so concurrent first calls
     * receive the same object.
     */
    private static LocationReporting instance;
    private String TAG = "location-receiver";

    /**
     * Gets single instance of this class
     *
     * @return single instance of this class
     */
    public synchronized static LocationReporting getInstance() {
        if (instance == null) {
            instance = new LocationReporting();
        }
        return instance;
    }

    /**
     * Records only when fine-location permission has been granted.
     */
    private void onReceive(Context context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            recordLocation();
        }
    }

    /**
     * Location API with NR SDK.
     */
    public void recordLocation() {
        if (NextRadioSDKWrapperProvider.getInstance().getCurrentLocation() != null &&
                NextRadioSDKWrapperProvider.getInstance().getCurrentLocation().isValid() &&
                !NextRadioSDKWrapperProvider.INTERRUPT_REGULAR_REPORT) {

            saveLocationData();

        }
    }

    public void saveLocationData() {
        // Stops when the wrapper has no device location or the country is Korea.
        if (isNoLocationServiceAvailable()) {
            Log.d(TAG, "No Loc service: ");
            return;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String currentTimeStr = DateFormats.iso8601FormatUTC(calendar.getTime());
        // Seeds the stored time on first use so the time difference below always has a base value.
        if (AppPreferences.getInstance().getLocationTime().isEmpty()) {
            AppPreferences.getInstance().saveLocationTime(currentTimeStr);
        }
        String latitude = String.valueOf(NextRadioSDKWrapperProvider
                .getInstance().getCurrentLocation().getLatitude());
        String longitude = String.valueOf(NextRadioSDKWrapperProvider
                .getInstance().getCurrentLocation().getLongitude());
        String locationAccuracy = NextRadioSDKWrapperProvider.getInstance()
                .getLocHorizontalAccuracy();
        // getLocSpeed must return numeric text, since Double.parseDouble throws on anything else;
        // the parsed value is then shortened by roundTwoDecimals.
        String locationSpeed = roundTwoDecimals(Double.parseDouble(NextRadioSDKWrapperProvider.getInstance().getLocSpeed()));
        // Only latitude is compared, so a move that changes longitude alone falls through to the
        // time check.
        if (!AppPreferences.getInstance().getPreviousLat().equals(latitude)) {
            AppPreferences.getInstance().saveLocationTime(currentTimeStr);
            saveLocationInDataBase(latitude, longitude, locationAccuracy, locationSpeed);

        } else {
            long diff = NRDateUtils.getTimeDiff(currentTimeStr,
                    AppPreferences.getInstance().getLocationTime());
            // An unchanged position is stored again once NRDateUtils.getTimeDiff reports 1800 or
            // more between now and the saved time; each store also resets that time.
            if (diff >= 1800L) {
                AppPreferences.getInstance().saveLocationTime(currentTimeStr);
                saveLocationInDataBase(latitude, longitude, locationAccuracy, locationSpeed);

            }
        }
    }

    private void saveLocationInDataBase(String latitude, String longitude, String
            locationAccuracy, String locationSpeed) {
        Log.d(TAG, "Loc updated ");
        NextRadioSDKWrapperProvider.getInstance()
                .putLocationData(4, 0, latitude,
                        longitude, locationAccuracy,
                        getLocalIpAddress(), locationSpeed);

        // Saving the latitude after the write makes the next call compare against the position
        // just stored.
        AppPreferences.getInstance().savePreviousLat(latitude);
    }

    private boolean isNoLocationServiceAvailable() {
        return NextRadioSDKWrapperProvider.getInstance().
                getDeviceLocation() == null ||
                CountryManager.getInstance().isCountryCodeIsKorea();
    }

    private String roundTwoDecimals(double d) {
        // Keeps at most two decimals and drops trailing zeros: 3.14159 becomes "3.14" and 2.0
        // becomes "2". The decimal separator follows the default locale.
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return twoDForm.format(d);
    }

    /**
     * Returns the first non-loopback address found in interface order, IPv4 or IPv6, or null when
     * there is none or the interfaces cannot be listed.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            com.altelor.core.Log.e(TAG, ex.toString());
        }
        return null;
    }

    public Address getAddress(Context context, Location location) {
        // This fallback, whose feature name is the text "null", is returned when an argument is
        // missing, geocoding throws, or no result comes back.
        Address address = new Address(Locale.getDefault());
        address.setFeatureName("null");
        if (location != null && context!=null) {
            Geocoder gcd = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Asks the geocoder for a single result and uses the first one.
                addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    address = addresses.get(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return address;
    }

}
