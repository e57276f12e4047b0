/*
 * Adapts NextRadioCore.getArtistsResultStep into an RxJava Function bound to one core instance.
 */
package com.altelor.core;

import com.altelor.core.objects.ArtistList;

import io.reactivex.functions.Function;

final class ArtistsMapper implements Function {
    private final NextRadioCore core;

    private ArtistsMapper(NextRadioCore core) {
        this.core = core;
    }

    public static Function create(NextRadioCore core) {
        return new ArtistsMapper(core);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // Any input that is not an ArtistList throws ClassCastException here, before the core step
        // runs.
        return NextRadioCore.getArtistsResultStep(this.core, (ArtistList) obj);
    }
}
