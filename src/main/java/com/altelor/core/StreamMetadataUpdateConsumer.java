/*
 * Consumer that calls NextRadioCore.updateStreamMetadataStep with the core, the StationInfo fixed
 * at creation and each StationInfo it receives, so one stored station is paired with every
 * incoming one.
 */
package com.altelor.core;

import com.altelor.core.objects.StationInfo;

import io.reactivex.functions.Consumer;

final class StreamMetadataUpdateConsumer implements Consumer {

    private final NextRadioCore core;
    private final StationInfo info;

    private StreamMetadataUpdateConsumer(NextRadioCore core, StationInfo info) {
        this.core = core;
        this.info = info;
    }

    public static Consumer create(NextRadioCore core, StationInfo info) {
        return new StreamMetadataUpdateConsumer(core, info);
    }

    @Override
    public void accept(Object o) throws Exception {
        // The stored info is passed first and the received value second.
        NextRadioCore.updateStreamMetadataStep(core, info, (StationInfo)o);
    }
}
