/*
 * Wraps NextRadioCore.getGenresStep for one core as a Callable, so that step can run wherever a
 * Callable is accepted.
 */
package com.altelor.core;

import java.util.concurrent.Callable;

final class GenresCallable implements Callable {
    private final NextRadioCore core;

    private GenresCallable(NextRadioCore core) {
        this.core = core;
    }

    public static Callable create(NextRadioCore core) {
        return new GenresCallable(core);
    }

    @Override
    public Object call() throws Exception {
        // Returns the step's result untyped, since the Callable is raw.
        return NextRadioCore.getGenresStep(this.core);
    }
}
