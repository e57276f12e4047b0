package com.altelor.core;

import java.util.concurrent.Callable;

// Java: com.altelor.core.NextRadioCore$$Lambda$7
final /* synthetic */ class NextRadioCore$$Lambda$7 implements Callable {
    private final NextRadioCore core;
    /**
     * The artist ID is copied at creation, so later changes to the caller's variable never reach
     * call().
     */
    private final int artistId;

    private NextRadioCore$$Lambda$7(NextRadioCore core, int artistId) {
        this.core = core;
        this.artistId = artistId;
    }

    /**
     * Each call builds a new Callable bound to this core and artist ID; the lookup runs only in
     * call().
     */
    public static Callable lambdaFactory$(NextRadioCore core, int artistId) {
        return new NextRadioCore$$Lambda$7(core, artistId);
    }

    @Override
    public Object call() throws Exception {
        return NextRadioCore._lambda$getArtist$4(this.core, this.artistId);
    }
}
