/*
 * Runnable that calls NextRadioCore.stopListeningStep with the core captured at creation, each
 * time it is run.
 */
package com.altelor.core;

final class StopListeningTask implements Runnable {

    private final NextRadioCore core;

    private StopListeningTask(NextRadioCore core) {
        this.core = core;
    }

    public static Runnable create(NextRadioCore core) {
        return new StopListeningTask(core);
    }

    @Override
    public void run() {
        NextRadioCore.stopListeningStep(core);
    }
}
