/*
 * Shared error consumer that prints the stack trace of each received Throwable to standard error;
 * a value that is not a Throwable fails the cast instead.
 */
package com.altelor.core;

import io.reactivex.functions.Consumer;

final class StationInfoErrorPrinter implements Consumer {

    private static final StationInfoErrorPrinter instance = new StationInfoErrorPrinter();

    private StationInfoErrorPrinter(){}

    public static Consumer create(){
        return instance;
    }

    @Override
    public void accept(Object o) {
        ((Throwable)o).printStackTrace();
    }
}
