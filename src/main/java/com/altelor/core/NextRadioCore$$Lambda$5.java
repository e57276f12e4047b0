package com.altelor.core;

import java.util.concurrent.Callable;

// Java: com.altelor.core.NextRadioCore$$Lambda$5
final /* synthetic */ class NextRadioCore$$Lambda$5 implements Callable {
    private final NextRadioCore core;

    private NextRadioCore$$Lambda$5(NextRadioCore core) {
        this.core = core;
    }

    /**
     * Returns a new Callable on every call; nothing is shared between instances.
     */
    public static Callable lambdaFactory$(NextRadioCore core) {
        return new NextRadioCore$$Lambda$5(core);
    }

    @Override
    public Object call() throws Exception {
        return NextRadioCore._lambda$getGenres$2(this.core);
    }
}
