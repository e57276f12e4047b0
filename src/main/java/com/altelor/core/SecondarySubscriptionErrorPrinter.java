/*
 * Single shared error consumer that keeps no state and prints the stack trace of each received
 * Throwable to standard error.
 */
package com.altelor.core;

import io.reactivex.functions.Consumer;

final class SecondarySubscriptionErrorPrinter implements Consumer{

    private static final SecondarySubscriptionErrorPrinter instance = new SecondarySubscriptionErrorPrinter();

    private SecondarySubscriptionErrorPrinter(){}

    public static Consumer create(){
        return instance;
    }

    @Override
    public void accept(Object o) {
        ((Throwable)o).printStackTrace();
    }
}
