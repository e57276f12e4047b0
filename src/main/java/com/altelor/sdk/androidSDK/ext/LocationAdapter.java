package com.altelor.sdk.androidSDK.ext;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.altelor.core.dependencies.ILocationAdapter;
import com.altelor.core.interfaces.ILocationListener;
import com.altelor.core.objects.Location;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The device's location from Android's LocationManager (GPS and network providers), for the
 * station provider and the news feed. Listeners hear of a fix once it is farther than their
 * distance from the last location they were told of.
 */
public class LocationAdapter implements ILocationAdapter, LocationListener {

    /** Update intervals while the app is shown, and while it is in the background. */
    private static final long FOREGROUND_INTERVAL_MS = 60 * 1000L;
    private static final long BACKGROUND_INTERVAL_MS = 15 * 60 * 1000L;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context mContext;
    private final LocationManager mLocationManager;

    /** Each listener with the distance (m) a fix must move and the location it last heard of. */
    private final Map<ILocationListener, Subscription> mListeners = new ConcurrentHashMap<>();

    private volatile android.location.Location mDeviceLocation;
    private volatile boolean mIsTracking;
    private volatile long mIntervalMs = FOREGROUND_INTERVAL_MS;

    private static class Subscription {
        final double distance;
        Location reference;

        Subscription(double distance, Location reference) {
            this.distance = distance;
            this.reference = reference;
        }
    }

    public LocationAdapter(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static Location toLocation(android.location.Location location) {
        return location == null ? null : new Location(location.getLatitude(), location.getLongitude(), location.getTime());
    }

    /** The app may read the location and a location provider is on. */
    @Override
    public boolean locationServicesAvailable() {
        if (mLocationManager == null || !hasPermission()) {
            return false;
        }
        for (String provider : PROVIDERS) {
            if (mLocationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    private void requestUpdates(LocationListener listener, long intervalMs) {
        if (!locationServicesAvailable()) return;
        for (String provider : PROVIDERS) {
            if (mLocationManager.isProviderEnabled(provider)) {
                try {
                    mLocationManager.requestLocationUpdates(provider, intervalMs, 0, listener, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    // the permission was taken back, or the provider went away meanwhile
                }
            }
        }
    }

    /** Starts following the device's location; reference is where the station list was taken. */
    @Override
    public void startLocationTracking(Location reference) {
        mIsTracking = true;
        mLocationManager.removeUpdates(this);
        requestUpdates(this, mIntervalMs);
    }

    @Override
    public void resumeLocationUpdates() {
        if (mIsTracking) {
            startLocationTracking(null);
        }
    }

    /** Fewer updates while the app is in the background (true). */
    @Override
    public void setUpdateLocationInterval(boolean inBackground) {
        mIntervalMs = inBackground ? BACKGROUND_INTERVAL_MS : FOREGROUND_INTERVAL_MS;
        resumeLocationUpdates();
    }

    @Override
    public void shutdownLocationServices() {
        mIsTracking = false;
        mListeners.clear();
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * The listener hears of the first fix when reference is null or not valid, then of every fix
     * farther than distance meters from the last one it heard of.
     */
    @Override
    public void subscribeLocationListener(ILocationListener listener, Location reference, double distance) {
        if (listener == null) return;
        mListeners.put(listener, new Subscription(distance, reference != null && reference.isValid() ? reference : null));
    }

    @Override
    public void unsubscribeLocationListener(ILocationListener listener) {
        if (listener == null) return;
        mListeners.remove(listener);
    }

    private void onNewLocation(Location location) {
        for (Map.Entry<ILocationListener, Subscription> entry : mListeners.entrySet()) {
            Subscription subscription = entry.getValue();
            if (subscription.reference == null || location.distTo(subscription.reference) > subscription.distance) {
                subscription.reference = location;
                entry.getKey().onLocationChanged(location);
            }
        }
    }

    /** Handles a location as if the GPS had reported it. */
    @Override
    public void simulateLocationChangeFromGPS(Location location) {
        if (location == null) return;
        android.location.Location deviceLocation = new android.location.Location(LocationManager.GPS_PROVIDER);
        deviceLocation.setLatitude(location.getLatitude());
        deviceLocation.setLongitude(location.getLongitude());
        deviceLocation.setTime(location.getTime() > 0 ? location.getTime() : System.currentTimeMillis());
        onLocationChanged(deviceLocation);
    }

    /** The last fix's horizontal accuracy in meters, "0" without one. */
    @Override
    public String getLocHAccuracy() {
        android.location.Location location = mDeviceLocation;
        return location != null && location.hasAccuracy() ? String.valueOf(location.getAccuracy()) : "0";
    }

    /** The last fix's speed in m/s, "0" without one. */
    @Override
    public String getLocSpeed() {
        android.location.Location location = mDeviceLocation;
        return location != null && location.hasSpeed() ? String.valueOf(location.getSpeed()) : "0";
    }

    /** Forgets the last fix, so the next lookup waits for a new one. */
    @Override
    public void invalidateLocation() {
        mDeviceLocation = null;
    }

    @Override
    public Location getCurrentLocation() {
        return toLocation(getDeviceLocation());
    }

    /** The last fix, else the newest one a provider still knows; null without permission or fix. */
    @Override
    public android.location.Location getDeviceLocation() {
        android.location.Location location = mDeviceLocation;
        if (location == null && hasPermission() && mLocationManager != null) {
            for (String provider : PROVIDERS) {
                try {
                    android.location.Location known = mLocationManager.getLastKnownLocation(provider);
                    if (known != null && (location == null || known.getTime() > location.getTime())) {
                        location = known;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission or no such provider: nothing known from it
                }
            }
        }
        return location;
    }

    /**
     * A fix no older than maxAgeMs: the one known, else the first one to come within waitMs; null
     * when none comes or location services are off.
     */
    @Override
    public Location getLastLocation(long maxAgeMs, long waitMs) throws InterruptedException {
        android.location.Location known = getDeviceLocation();
        if (known != null && System.currentTimeMillis() - known.getTime() <= maxAgeMs) {
            return toLocation(known);
        }
        if (!locationServicesAvailable()) {
            return null;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        final android.location.Location[] fix = new android.location.Location[1];
        LocationListener oneFix = new LocationListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {
                fix[0] = location;
                latch.countDown();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        requestUpdates(oneFix, 0);
        try {
            latch.await(waitMs, TimeUnit.MILLISECONDS);
        } finally {
            mLocationManager.removeUpdates(oneFix);
        }
        if (fix[0] == null) {
            return null;
        }
        mDeviceLocation = fix[0];
        return toLocation(fix[0]);
    }

    // LocationListener

    @Override
    public void onLocationChanged(android.location.Location location) {
        if (location == null) return;
        mDeviceLocation = location;
        onNewLocation(toLocation(location));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        resumeLocationUpdates();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
