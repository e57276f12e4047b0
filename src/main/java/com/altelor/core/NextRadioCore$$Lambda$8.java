package com.altelor.core;

import com.altelor.core.objects.ArtistList;

import io.reactivex.functions.Function;

// Java: com.altelor.core.NextRadioCore$$Lambda$8
final /* synthetic */ class NextRadioCore$$Lambda$8 implements Function {
    private final NextRadioCore core;

    private NextRadioCore$$Lambda$8(NextRadioCore core) {
        this.core = core;
    }

    public static Function lambdaFactory$(NextRadioCore core) {
        return new NextRadioCore$$Lambda$8(core);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // The input must be an ArtistList or ClassCastException is thrown; a null input is passed
        // through to the core method.
        return NextRadioCore._lambda$getArtist$5(this.core, (ArtistList) obj);
    }
}
