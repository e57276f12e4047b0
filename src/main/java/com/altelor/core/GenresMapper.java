/*
 * Binds one core instance to NextRadioCore.getGenresResultStep as an RxJava Function.
 */
package com.altelor.core;

import io.reactivex.functions.Function;

import java.util.ArrayList;

final class GenresMapper implements Function {
    private final NextRadioCore core;

    private GenresMapper(NextRadioCore core) {
        this.core = core;
    }

    public static Function create(NextRadioCore core) {
        return new GenresMapper(core);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // The input must be an ArrayList; any other type throws ClassCastException before the step
        // runs.
        return NextRadioCore.getGenresResultStep(this.core, (ArrayList) obj);
    }
}
