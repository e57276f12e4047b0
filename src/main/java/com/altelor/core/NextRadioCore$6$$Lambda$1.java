/*
 * Maps each StationInfo passed through an RxJava Function to its current event; the class keeps no
 * state, so one shared instance serves every caller.
 */
package com.altelor.core;

import com.altelor.core.objects.StationInfo;

import io.reactivex.functions.Function;

// Java: com.altelor.core.NextRadioCore$6$$Lambda$1
final /* synthetic */ class NextRadioCore$6$$Lambda$1 implements Function {
    private static final NextRadioCore$6$$Lambda$1 instance = new NextRadioCore$6$$Lambda$1();

    private NextRadioCore$6$$Lambda$1() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        return ((StationInfo) obj).getCurrentEvent();
    }
}
