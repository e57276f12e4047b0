/*
 * Holds the app's custom cloud-to-device message permission name as a string constant.
 */
package com.altelor.nextradio;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String C2D_MESSAGE="com.altelor.nextradio.permission.C2D_MESSAGE";
    }
}
