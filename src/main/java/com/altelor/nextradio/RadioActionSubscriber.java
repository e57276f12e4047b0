package com.altelor.nextradio;

import android.content.Context;

import com.altelor.nextradio.ottos.NRRadioAction;
import com.altelor.nextradio.ottos.NRStreamAction;

import org.greenrobot.eventbus.Subscribe;

/**
 * Turns the FM requests posted on the bus (NRRadioAction) into RadioAdapterService commands.
 * Play, tune and seek pass UserState's final check (airplane mode, headphones, device), which
 * warns instead of starting the radio; stop and the speaker switch go straight to the service.
 * The stream requests (NRStreamAction) become the service's stream commands: stop, speaker, or a
 * start by Triton for "MOUNT" stations and by URL for the others (as the notification's do).
 * NextRadioApplication registers one with the bus for the life of the app.
 */
public class RadioActionSubscriber {

    private final Context context;

    public RadioActionSubscriber(Context context) {
        this.context = context.getApplicationContext();
    }

    @Subscribe
    public void onRadioAction(NRRadioAction radioAction) {
        switch (radioAction.action) {
            case 2:
                context.startService(RadioAdapterIntentBuilder.turnOff(context, false));
                break;
            case 3:
                UserState.getInstance().fmRadioFinalCheck(RadioAdapterIntentBuilder.tune(context, radioAction.direction), context);
                break;
            case 4:
                UserState.getInstance().fmRadioFinalCheck(RadioAdapterIntentBuilder.seek(context, radioAction.direction, false), context);
                break;
            case 5:
                UserState.getInstance().fmRadioFinalCheck(RadioAdapterIntentBuilder.setFreq(context, radioAction.frequencyHz), context);
                break;
            case 8:
                context.startService(RadioAdapterIntentBuilder.toggleSpeakerOutput(context, radioAction.toggleSpeakerOutput));
                break;
        }
    }

    @Subscribe
    public void onStreamAction(NRStreamAction streamAction) {
        if (streamAction.stopStream) {
            context.startService(RadioAdapterIntentBuilder.stopStreamIntent(context));
        } else if (streamAction.toggleStreamSpeaker) {
            streamAction.toggleSpeaker(context);
        } else if (streamAction.stationInfo != null && "MOUNT".equalsIgnoreCase(streamAction.stationInfo.getStreamType())) {
            streamAction.startTritionStream(context);
        } else {
            streamAction.startURLStream(context);
        }
    }
}
