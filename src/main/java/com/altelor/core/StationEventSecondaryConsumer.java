/*
 * Same shape as StationEventConsumer, but each received NextRadioEventInfo goes to
 * NextRadioCore.applyEventToStationSecondary, with the core and the StationInfo stored at
 * creation.
 */
package com.altelor.core;

import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;

import io.reactivex.functions.Consumer;

final class StationEventSecondaryConsumer implements Consumer {

    private final NextRadioCore core;
    /**
     * One StationInfo per consumer; every event this instance receives is applied to it.
     */
    private final StationInfo info;

    private StationEventSecondaryConsumer(NextRadioCore core, StationInfo info) {
        this.core = core;
        this.info = info;
    }

    public static Consumer create(NextRadioCore core, StationInfo info) {
        return new StationEventSecondaryConsumer(core, info);
    }

    @Override
    public void accept(Object o) throws Exception {
        NextRadioCore.applyEventToStationSecondary(core, info, (NextRadioEventInfo)o);
    }
}
