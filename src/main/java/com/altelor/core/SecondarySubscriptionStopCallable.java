/*
 * Callable that returns the result of core.stopSecondarySubscription when it is invoked, so the
 * stop runs wherever the caller executes the callable.
 */
package com.altelor.core;

import java.util.concurrent.Callable;

final class SecondarySubscriptionStopCallable implements Callable {

    private final NextRadioCore core;

    private SecondarySubscriptionStopCallable(NextRadioCore core){
        this.core = core;
    }

    public static Callable create(NextRadioCore core){
        return new SecondarySubscriptionStopCallable(core);
    }

    @Override
    public Object call() {
        // This calls an instance method on core, where the other wrappers call static
        // NextRadioCore steps.
        return core.stopSecondarySubscription();
    }
}
