/*
 * Runnable that calls NextRadioCore.overrideDefaultUrlStep with the core and url stored at
 * creation; nothing happens until run is invoked.
 */
package com.altelor.core;

final class OverrideDefaultUrlTask implements Runnable {

    private final NextRadioCore core;
    /**
     * Passed to the step exactly as given, with no check here.
     */
    private final String url;

    private OverrideDefaultUrlTask(NextRadioCore core, String url){
        this.core = core;
        this.url = url;
    }

    public static Runnable create(NextRadioCore core, String url){
        return new OverrideDefaultUrlTask(core, url);
    }

    @Override
    public void run() {
        NextRadioCore.overrideDefaultUrlStep(core, url);
    }

}
