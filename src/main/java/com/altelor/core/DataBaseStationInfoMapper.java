/*
 * Stateless RxJava Function that maps a StationInfo through
 * NextRadioCore.getStationInfoFromDataBaseResultStep. It has no fields, so one shared instance
 * serves every caller.
 */
package com.altelor.core;

import com.altelor.core.objects.StationInfo;

import io.reactivex.functions.Function;

final class DataBaseStationInfoMapper implements Function {

    private static final DataBaseStationInfoMapper instance = new DataBaseStationInfoMapper();

    private DataBaseStationInfoMapper(){}

    /**
     * Returns the same singleton on each call rather than allocating a new one.
     */
    public static Function create(){
        return instance;
    }

    @Override
    public Object apply(Object o) throws Exception {
        return NextRadioCore.getStationInfoFromDataBaseResultStep((StationInfo)o);
    }
}
