/*
 * Error path for the deep-link station request. A received Throwable is passed to
 * NextRadioCore.getStationForDeepLinkErrorStep, together with the core and the station id fixed at
 * creation.
 */
package com.altelor.core;

import io.reactivex.functions.Consumer;

final class DeepLinkStationErrorConsumer implements Consumer {

    private final NextRadioCore core;
    private final int stationId;

    private DeepLinkStationErrorConsumer(NextRadioCore core, int stationId){
        this.core = core;
        this.stationId = stationId;
    }

    public static Consumer create(NextRadioCore core, int stationId){
        return new DeepLinkStationErrorConsumer(core, stationId);
    }

    @Override
    public void accept(Object o) throws Exception {
        // The cast expects only Throwables to arrive here, as on an RxJava error path.
        NextRadioCore.getStationForDeepLinkErrorStep(core, stationId, (Throwable)o);
    }

}
