/*
 * Stateless error consumer, reached through one shared instance, that prints the stack trace of
 * each received Throwable to standard error and does nothing else with it.
 */
package com.altelor.core;

import io.reactivex.functions.Consumer;

final class StopSecondaryErrorPrinter implements Consumer {

    private static final StopSecondaryErrorPrinter instance =
            new StopSecondaryErrorPrinter();

        private StopSecondaryErrorPrinter(){}

    public static Consumer create(){
        return instance;
    }

    @Override
    public void accept(Object o) {
        ((Throwable)o).printStackTrace();
    }
}
