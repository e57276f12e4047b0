/*
 * Applies each NextRadioEventInfo received from a stream to the StationInfo fixed at creation, by
 * calling NextRadioCore.applyEventToStationPrimary with the core.
 */
package com.altelor.core;

import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;

import io.reactivex.functions.Consumer;

final class StationEventConsumer implements Consumer {

    private final NextRadioCore core;
    /**
     * The same StationInfo object receives every event this instance handles, so repeated
     * emissions all apply to one station.
     */
    private final StationInfo info;

    private StationEventConsumer(NextRadioCore core, StationInfo stationInfo){
        this.core = core;
        this.info = stationInfo;
    }

    public static Consumer create(NextRadioCore core, StationInfo stationInfo){
        return new StationEventConsumer(core, stationInfo);
    }

    @Override
    public void accept(Object o) throws Exception {
        NextRadioCore.applyEventToStationPrimary(core, info, (NextRadioEventInfo)o);
    }
}
