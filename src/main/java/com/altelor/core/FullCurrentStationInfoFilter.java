/*
 * RxJava Predicate that decides, for each StationInfo, whether it passes downstream. The decision
 * is made by NextRadioCore.getFullCurrentStationInfoFilter, using the core and station id set at
 * creation.
 */
package com.altelor.core;

import com.altelor.core.objects.StationInfo;

import io.reactivex.functions.Predicate;

final class FullCurrentStationInfoFilter implements Predicate {

    private final NextRadioCore core;
    private final int stationId;

    private FullCurrentStationInfoFilter(NextRadioCore core, int stationId){
        this.core = core;
        this.stationId = stationId;
    }

    public static Predicate create(NextRadioCore core, int stationId){
        return new FullCurrentStationInfoFilter(core, stationId);
    }

    @Override
    public boolean test(Object o) throws Exception {
        // A false result drops only this emission; later emissions are still tested.
        return NextRadioCore.getFullCurrentStationInfoFilter(core, stationId, (StationInfo)o);
    }

}
