/*
 * Defers a postal code lookup: call() passes the core, postal code, country code and listener to
 * NextRadioCore.getPostalCodeInformationStep and returns whatever it produces. All four values are
 * fixed at creation, so each lookup needs its own instance.
 */
package com.altelor.core;

import com.altelor.core.interfaces.IPostalCodeInfoListener;

import java.util.concurrent.Callable;

final class PostalCodeInfoCallable implements Callable {

    private final NextRadioCore core;
    private final String postalCode;
    private final String countryCode;
    /**
     * Forwarded to the step as is; this class never calls the listener itself.
     */
    private final IPostalCodeInfoListener listener;

    private PostalCodeInfoCallable(NextRadioCore core, String postalCode, String countryCode, IPostalCodeInfoListener listener){
        this.core = core;
        this.postalCode = postalCode;
        this.countryCode = countryCode;
        this.listener = listener;
    }

    public static Callable create(NextRadioCore core, String postalCode, String countryCode, IPostalCodeInfoListener listener){
        return new PostalCodeInfoCallable(core, postalCode, countryCode, listener);
    }

    @Override
    public Object call() throws Exception {
        return NextRadioCore.getPostalCodeInformationStep(core, postalCode, countryCode, listener);
    }
}
