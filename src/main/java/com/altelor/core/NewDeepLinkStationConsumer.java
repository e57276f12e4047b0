/*
 * Consumer that passes each NextRadioEventInfo it receives, along with the core, to
 * NextRadioCore.requestForNewDeepLinkStationStep; it keeps no other state.
 */
package com.altelor.core;

import com.altelor.core.objects.NextRadioEventInfo;

import io.reactivex.functions.Consumer;

final class NewDeepLinkStationConsumer implements Consumer {

    private final NextRadioCore core;

    private NewDeepLinkStationConsumer(NextRadioCore core){
        this.core = core;
    }

    public static Consumer create(NextRadioCore core){
        return new NewDeepLinkStationConsumer(core);
    }

    @Override
    public void accept(Object o) throws Exception {
        // A value of any other type fails this cast with ClassCastException.
        NextRadioCore.requestForNewDeepLinkStationStep(core, (NextRadioEventInfo)o);
    }
}
