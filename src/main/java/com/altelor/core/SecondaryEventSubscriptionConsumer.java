/*
 * Consumer that takes a String array from the stream and passes it to
 * NextRadioCore.startSecondaryEventSubscriptionTopicStep, together with the core and the topic
 * fixed at creation.
 */
package com.altelor.core;

import io.reactivex.functions.Consumer;

final class SecondaryEventSubscriptionConsumer implements Consumer {

    private final NextRadioCore core;
    private final String topic;

    private SecondaryEventSubscriptionConsumer(NextRadioCore core, String topic){
        this.core = core;
        this.topic = topic;
    }

    public static Consumer create(NextRadioCore core, String topic){
        return new SecondaryEventSubscriptionConsumer(core, topic);
    }

    @Override
    public void accept(Object o) throws Exception {
        // Array casts are checked at runtime, so a value of any other type throws
        // ClassCastException.
        NextRadioCore.startSecondaryEventSubscriptionTopicStep(core, topic, (String[]) o);
    }
}
