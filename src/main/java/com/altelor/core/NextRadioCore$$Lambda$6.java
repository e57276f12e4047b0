package com.altelor.core;

import io.reactivex.functions.Function;

import java.util.ArrayList;

// Java: com.altelor.core.NextRadioCore$$Lambda$6
final /* synthetic */ class NextRadioCore$$Lambda$6 implements Function {
    private final NextRadioCore core;

    private NextRadioCore$$Lambda$6(NextRadioCore core) {
        this.core = core;
    }

    public static Function lambdaFactory$(NextRadioCore core) {
        return new NextRadioCore$$Lambda$6(core);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // The input must be an ArrayList; any other type fails with ClassCastException before the
        // core method runs.
        return NextRadioCore._lambda$getGenres$3(this.core, (ArrayList) obj);
    }
}
