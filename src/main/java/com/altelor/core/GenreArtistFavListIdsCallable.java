/*
 * Binds one core so that, when called, it reads the favourite genre and artist id lists through
 * getGenreArtistFavListIdsFromDataBaseStep, ready for Observable.fromCallable.
 */
package com.altelor.core;

import java.util.concurrent.Callable;

final class GenreArtistFavListIdsCallable implements Callable {
    private final NextRadioCore core;

    private GenreArtistFavListIdsCallable(NextRadioCore core) {
        this.core = core;
    }

    /**
     * Returns a new Callable per call, bound to the given core.
     */
    public static Callable create(NextRadioCore core) {
        return new GenreArtistFavListIdsCallable(core);
    }

    @Override
    public Object call() throws Exception {
        return NextRadioCore.getGenreArtistFavListIdsFromDataBaseStep(this.core);
    }
}
