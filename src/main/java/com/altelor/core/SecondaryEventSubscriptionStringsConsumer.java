/*
 * Consumer that forwards each String array it receives to
 * NextRadioCore.startSecondaryEventSubscriptionStringsStep, together with the core and the topic
 * given at creation.
 */
package com.altelor.core;

import io.reactivex.functions.Consumer;

final class SecondaryEventSubscriptionStringsConsumer implements Consumer {

    private final NextRadioCore core;
    /**
     * The same topic goes with every array this instance handles.
     */
    private final String topic;

    private SecondaryEventSubscriptionStringsConsumer(NextRadioCore core, String topic){
        this.core = core;
        this.topic = topic;
    }

    public static Consumer create(NextRadioCore core, String topic){
        return new SecondaryEventSubscriptionStringsConsumer(core, topic);
    }

    @Override
    public void accept(Object o) throws Exception {
        NextRadioCore.startSecondaryEventSubscriptionStringsStep(core, topic, (String[])o);
    }
}
