/*
 * Delivers each PostalCodeInfo emitted by a stream to the listener supplied at creation, through
 * onPostalCodeInfoReceived.
 */
package com.altelor.core;

import com.altelor.core.interfaces.IPostalCodeInfoListener;
import com.altelor.core.objects.PostalCodeInfo;

import io.reactivex.functions.Consumer;

final class PostalCodeInfoConsumer implements Consumer {

    private final IPostalCodeInfoListener listener;

    private PostalCodeInfoConsumer(IPostalCodeInfoListener listener){
        this.listener = listener;
    }

    public static Consumer create(IPostalCodeInfoListener listener){
        return new PostalCodeInfoConsumer(listener);
    }

    @Override
    public void accept(Object o) {
        // The listener is not checked at creation, so a null listener fails here with
        // NullPointerException on the first emission.
        listener.onPostalCodeInfoReceived((PostalCodeInfo)o);
    }
}
