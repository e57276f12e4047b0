/*
 * Location service contract: start and stop tracking, subscribe listeners relative to a reference
 * point and distance, read current, last or raw platform locations, and simulate or invalidate a
 * position.
 */
package com.altelor.core.dependencies;

import com.altelor.core.interfaces.ILocationListener;
import com.altelor.core.objects.Location;

public abstract interface ILocationAdapter
{
  public abstract boolean locationServicesAvailable();

  public abstract void shutdownLocationServices();

  public abstract void startLocationTracking(Location reference);

  public abstract void subscribeLocationListener(ILocationListener listener, Location reference, double distance);

  public abstract void unsubscribeLocationListener(ILocationListener listener);

  public abstract void simulateLocationChangeFromGPS(Location location);

  public abstract String getLocHAccuracy();

  public abstract String getLocSpeed();

  public abstract void invalidateLocation();

  public abstract Location getCurrentLocation();

  /**
   * Takes a maximum age and a wait, both in milliseconds, and declares InterruptedException, so it
   * may block the calling thread.
   */
  public abstract Location getLastLocation(long maxAgeMs, long waitMs)
    throws InterruptedException;

  /**
   * Returns the Android platform Location, not the app's own Location type used by the other
   * methods.
   */
  public abstract android.location.Location getDeviceLocation();

  public abstract void resumeLocationUpdates();

  public abstract void setUpdateLocationInterval(boolean inBackground);
}
