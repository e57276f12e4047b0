/*
 * Receives StationInfo values from an RxJava stream and passes each one, with the index fixed at
 * creation, to NextRadioCore.getCurrentEventSecondaryStep for the given core.
 */
package com.altelor.core;

import com.altelor.core.objects.StationInfo;

import io.reactivex.functions.Consumer;

final class CurrentEventSecondaryConsumer implements Consumer {

    private final NextRadioCore core;
    /**
     * Set once per consumer, so every emission this instance handles reuses the same index.
     */
    private final int index;

    private CurrentEventSecondaryConsumer(NextRadioCore core, int index){
        this.core = core;
        this.index = index;
    }

    public static Consumer create(NextRadioCore core, int index){
        return new CurrentEventSecondaryConsumer(core, index);
    }

    @Override
    public void accept(Object o) throws Exception {
        NextRadioCore.getCurrentEventSecondaryStep(core, index, (StationInfo)o);
    }
}
