/*
 * Adapts an RxJava Consumer so that each Throwable it receives is passed to the shared
 * NextRadioCore's throwError method.
 */
package com.altelor.core;

import io.reactivex.functions.Consumer;

final class CoreErrorConsumer implements Consumer {

    private final NextRadioCore core;

    private CoreErrorConsumer(NextRadioCore core) {
        this.core = core;
    }

    public static Consumer create(NextRadioCore core) {
        return new CoreErrorConsumer(core);
    }

    @Override
    public void accept(Object o) {
        // The cast throws ClassCastException if a value that is not a Throwable arrives.
        core.throwError((Throwable)o);
    }
}
