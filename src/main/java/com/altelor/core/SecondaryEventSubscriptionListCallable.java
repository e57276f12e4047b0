/*
 * Callable that, when invoked, calls NextRadioCore.startSecondaryEventSubscriptionListStep with
 * the core and the event id list given at creation, and returns its result.
 */
package com.altelor.core;

import java.util.ArrayList;
import java.util.concurrent.Callable;

final class SecondaryEventSubscriptionListCallable implements Callable {

    private final NextRadioCore core;
    /**
     * Kept by reference and not copied, so the step sees the list as it is when call runs.
     */
    private final ArrayList eventIds;

    private SecondaryEventSubscriptionListCallable(NextRadioCore core, ArrayList eventIds){
        this.core = core;
        this.eventIds = eventIds;
    }

    public static Callable create(NextRadioCore core, ArrayList eventIds){
        return new SecondaryEventSubscriptionListCallable(core, eventIds);
    }

    @Override
    public Object call() throws Exception {
        return NextRadioCore.startSecondaryEventSubscriptionListStep(core, eventIds);
    }
}
