/*
 * Shared stateless error consumer that prints the stack trace of each received Throwable to
 * standard error and does nothing else.
 */
package com.altelor.core;

import io.reactivex.functions.Consumer;

final class PostalCodeErrorPrinter implements Consumer {

    private static final PostalCodeErrorPrinter instance = new PostalCodeErrorPrinter();

    private PostalCodeErrorPrinter(){}

    public static Consumer create(){
        return instance;
    }

    @Override
    public void accept(Object o) {
        ((Throwable)o).printStackTrace();
    }
}
