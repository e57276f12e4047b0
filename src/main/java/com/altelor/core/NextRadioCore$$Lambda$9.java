package com.altelor.core;

import java.util.concurrent.Callable;

// Java: com.altelor.core.NextRadioCore$$Lambda$9
final /* synthetic */ class NextRadioCore$$Lambda$9 implements Callable {
    private final NextRadioCore core;

    private NextRadioCore$$Lambda$9(NextRadioCore core) {
        this.core = core;
    }

    /**
     * Returns a new Callable per call, bound to the given core.
     */
    public static Callable lambdaFactory$(NextRadioCore core) {
        return new NextRadioCore$$Lambda$9(core);
    }

    @Override
    public Object call() throws Exception {
        return NextRadioCore._lambda$getGenreArtistFavListIds$6(this.core);
    }
}
