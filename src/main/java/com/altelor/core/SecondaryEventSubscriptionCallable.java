/*
 * Callable that starts a secondary event subscription for a list of event ids by calling
 * NextRadioCore.startSecondaryEventSubscriptionStep when it is invoked.
 */
package com.altelor.core;

import java.util.ArrayList;
import java.util.concurrent.Callable;

final class SecondaryEventSubscriptionCallable implements Callable {

    private final NextRadioCore core;
    /**
     * The list is stored by reference, so elements added or removed before call runs reach the
     * step.
     */
    private final ArrayList eventIds;

    private SecondaryEventSubscriptionCallable(NextRadioCore core, ArrayList eventIds){
        this.core = core;
        this.eventIds = eventIds;
    }

    public static Callable create(NextRadioCore core, ArrayList eventIds){
        return new SecondaryEventSubscriptionCallable(core,eventIds);
    }

    @Override
    public Object call() throws Exception {
        return NextRadioCore.startSecondaryEventSubscriptionStep(core, eventIds);
    }
}
