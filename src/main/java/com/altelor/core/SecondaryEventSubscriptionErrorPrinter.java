/*
 * Stateless error consumer whose single shared instance prints the stack trace of each received
 * Throwable to standard error. Nothing is rethrown, so the error is handled here.
 */
package com.altelor.core;

import io.reactivex.functions.Consumer;

final class SecondaryEventSubscriptionErrorPrinter implements Consumer {

    private static final SecondaryEventSubscriptionErrorPrinter instance =
            new SecondaryEventSubscriptionErrorPrinter();

    private SecondaryEventSubscriptionErrorPrinter(){}

    public static Consumer create(){
        return instance;
    }

    @Override
    public void accept(Object o) {
        ((Throwable)o).printStackTrace();
    }
}
