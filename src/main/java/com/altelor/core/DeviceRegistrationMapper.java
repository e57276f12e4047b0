/*
 * Maps a DeviceRegistrationInfo result through NextRadioCore.registerDeviceResultStep, supplying
 * the core and the device id captured at creation, so the id travels with the stream without being
 * part of the emitted value.
 */
package com.altelor.core;

import com.altelor.core.objects.DeviceRegistrationInfo;

import io.reactivex.functions.Function;

final class DeviceRegistrationMapper implements Function {

    private final NextRadioCore core;
    private final String deviceId;

    private DeviceRegistrationMapper(NextRadioCore core, String deviceId){
        this.core = core;
        this.deviceId = deviceId;
    }

    public static Function create(NextRadioCore core, String deviceId){
        return new DeviceRegistrationMapper(core, deviceId);
    }

    @Override
    public Object apply(Object o) throws Exception {
        // The returned object becomes the next value downstream; an exception thrown here ends the
        // stream with an error.
        return NextRadioCore.registerDeviceResultStep(core, deviceId, (DeviceRegistrationInfo)o);
    }
}
