/*
 * Wraps a deferred artist lookup so that it runs only when call() is invoked, passing the captured
 * core and artist id to NextRadioCore.getArtistsStep.
 */
package com.altelor.core;

import java.util.concurrent.Callable;

final class ArtistsCallable implements Callable {
    private final NextRadioCore core;
    private final int artistId;

    private ArtistsCallable(NextRadioCore core, int artistId) {
        this.core = core;
        this.artistId = artistId;
    }

    public static Callable create(NextRadioCore core, int artistId) {
        return new ArtistsCallable(core, artistId);
    }

    @Override
    public Object call() throws Exception {
        return NextRadioCore.getArtistsStep(this.core, this.artistId);
    }
}
