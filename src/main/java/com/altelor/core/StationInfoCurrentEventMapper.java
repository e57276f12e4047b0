/*
 * Stateless singleton Function that maps a StationInfo to the value its getCurrentEvent returns.
 */
package com.altelor.core;

import com.altelor.core.objects.StationInfo;

import io.reactivex.functions.Function;

final class StationInfoCurrentEventMapper implements Function {

    private static final StationInfoCurrentEventMapper instance = new StationInfoCurrentEventMapper();

    private StationInfoCurrentEventMapper() {
    }

    public static Function create() {
        return instance;
    }

    @Override
    public Object apply(Object o) {
        // In RxJava 2, a map function that returns null ends the stream with a
        // NullPointerException.
        return ((StationInfo) o).getCurrentEvent();
    }
}
