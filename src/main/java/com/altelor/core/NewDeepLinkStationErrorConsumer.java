/*
 * Error consumer that forwards each Throwable it receives, along with the core, to
 * NextRadioCore.requestForNewDeepLinkStationErrorStep.
 */
package com.altelor.core;

import io.reactivex.functions.Consumer;

final class NewDeepLinkStationErrorConsumer implements Consumer {

    private final NextRadioCore core;

    private NewDeepLinkStationErrorConsumer(NextRadioCore core){
        this.core = core;
    }

    public static Consumer create(NextRadioCore core){
        return new NewDeepLinkStationErrorConsumer(core);
    }

    @Override
    public void accept(Object o) throws Exception {
        // The throws Exception clause lets failures inside the step propagate to the caller.
        NextRadioCore.requestForNewDeepLinkStationErrorStep(core, (Throwable)o);
    }
}
