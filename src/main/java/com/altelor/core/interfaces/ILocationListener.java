package com.altelor.core.interfaces;

import com.altelor.core.objects.Location;

/**
 * Has a single method, so it can be implemented as a lambda.
 */
public interface ILocationListener {
    /**
     * Called when a new location is available
     */
    void onLocationChanged(Location location);
}
