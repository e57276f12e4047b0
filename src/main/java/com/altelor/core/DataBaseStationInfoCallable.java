/*
 * Defers the database lookup of one station's info: call() runs
 * NextRadioCore.getStationInfoFromDataBaseStep with the stored core and station id on whichever
 * thread invokes it.
 */
package com.altelor.core;

import java.util.concurrent.Callable;

final class DataBaseStationInfoCallable implements Callable {

    private final NextRadioCore core;
    private final int stationId;

    private DataBaseStationInfoCallable(NextRadioCore core, int stationId){
        this.core = core;
        this.stationId = stationId;
    }

    public static Callable create(NextRadioCore core, int stationId){
        return new DataBaseStationInfoCallable(core, stationId);
    }

    @Override
    public Object call() throws Exception {
        // Because call declares throws Exception, any exception from the step propagates to the
        // caller.
        return NextRadioCore.getStationInfoFromDataBaseStep(core, stationId);
    }
}
