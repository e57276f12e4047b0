package com.altelor.core.objects;

/**
 * Answer of the device/register endpoint (Gson): TSD is the device id the server gives.
 */
public class DeviceRegistrationInfo {
    public String TSD;
    public String cachingGroup;
    public String adGroup;
    public boolean isRegisteringFirstTime;
}
