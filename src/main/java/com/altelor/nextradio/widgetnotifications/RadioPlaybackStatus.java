/*
 * Keeps the latest radio status in a lazily created singleton. RadioUI passes each NRRadioResult
 * to updateStatus; because the relay is a BehaviorRelay, a new subscriber first receives the most
 * recent result and then each later one.
 */
package com.altelor.nextradio.widgetnotifications;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.altelor.nextradio.ottos.NRRadioResult;

public class RadioPlaybackStatus {

    private static RadioPlaybackStatus playbackStatus;
    private BehaviorRelay<NRRadioResult> statusRelay = BehaviorRelay.create();

    private RadioPlaybackStatus(){}

    public static RadioPlaybackStatus getInstance(){
        if (playbackStatus == null){
            playbackStatus = new RadioPlaybackStatus();
        }
        return playbackStatus;
    }

    public void updateStatus(NRRadioResult result){
        statusRelay.accept(result);
    }

    public BehaviorRelay<NRRadioResult> subscribeToRelay(){
        return statusRelay;
    }
}
