/*
 * RxJava Consumer that passes each received Throwable to throwError on the NextRadioCore instance
 * it was created with.
 */
package com.altelor.core;

import io.reactivex.functions.Consumer;

final class CoreErrorHandler implements Consumer {

    private final NextRadioCore core;

    private CoreErrorHandler(NextRadioCore core){
        this.core = core;
    }

    public static Consumer create(NextRadioCore core){
        return new CoreErrorHandler(core);
    }

    @Override
    public void accept(Object o) {
        // Any value that is not a Throwable fails this cast with ClassCastException.
        core.throwError((Throwable)o);
    }
}
