/*
 * Wraps device registration in a Callable so it can be deferred: call() passes the stored core and
 * DeviceState to NextRadioCore.registerDeviceStep and returns its result unchanged.
 */
package com.altelor.core;

import com.altelor.core.objects.DeviceState;

import java.util.concurrent.Callable;

final class DeviceRegistrationCallable implements Callable {

    private final NextRadioCore core;
    /**
     * Stored by reference, so changes made to the state before call runs are visible to
     * registerDeviceStep.
     */
    private final DeviceState state;

    private DeviceRegistrationCallable(NextRadioCore core, DeviceState state){
        this.core = core;
        this.state = state;
    }

    public static Callable create(NextRadioCore core, DeviceState state){
        return new DeviceRegistrationCallable(core, state);
    }

    @Override
    public Object call() throws Exception {
        return NextRadioCore.registerDeviceStep(core, state);
    }
}
