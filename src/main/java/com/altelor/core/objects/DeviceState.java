/*
 * Plain holder of public string fields describing the device, app and locale; this class sets none
 * of them, so each stays null until the caller fills it.
 */
package com.altelor.core.objects;

/**
 * What the device reports about itself when it registers (TagStationAPIClient.registerDevice).
 */
public class DeviceState {
    public String brand;
    public String device;
    public String manufacturer;
    public String model;
    public String carrier;
    public String otherInfo;
    public String fmAPI;
    public String countryCode;
    public String language;
    public String adID;
    public String systemVersion;
    public String nextRadioVersion;
    public String macAddress;
    public String preload;
}
