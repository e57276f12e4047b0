/*
 * Shared stateless consumer that passes each Boolean it receives to
 * NextRadioCore.stopSecondaryEventSubscriptionStep, without needing a core instance.
 */
package com.altelor.core;

import io.reactivex.functions.Consumer;

final class StopSecondarySubscriptionConsumer implements Consumer {

    private static final StopSecondarySubscriptionConsumer instance =
            new StopSecondarySubscriptionConsumer();

    private StopSecondarySubscriptionConsumer(){}

    public static Consumer create(){
        return instance;
    }

    @Override
    public void accept(Object o) throws Exception {
        // The cast is to the Boolean wrapper, so the step receives the boxed value as emitted.
        NextRadioCore.stopSecondaryEventSubscriptionStep((Boolean) o);
    }
}
