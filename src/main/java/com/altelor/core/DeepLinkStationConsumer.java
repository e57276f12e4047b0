/*
 * Consumer for a deep-link station lookup. Each emitted StationInfo is forwarded to
 * NextRadioCore.getStationForDeepLinkStep, together with the core and the station id supplied at
 * creation.
 */
package com.altelor.core;

import com.altelor.core.objects.StationInfo;

import io.reactivex.functions.Consumer;

final class DeepLinkStationConsumer implements Consumer {

    private final NextRadioCore core;
    /**
     * Fixed per instance; create builds a new consumer on every call, so each station id gets its
     * own consumer.
     */
    private final int stationId;

    private DeepLinkStationConsumer(NextRadioCore core, int stationId){
        this.core = core;
        this.stationId = stationId;
    }

    public static Consumer create(NextRadioCore core, int stationId){
        return new DeepLinkStationConsumer(core, stationId);
    }


    @Override
    public void accept(Object o) throws Exception {
        NextRadioCore.getStationForDeepLinkStep(core, stationId, (StationInfo)o);
    }
}
