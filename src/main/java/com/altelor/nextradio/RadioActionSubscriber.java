package com.altelor.nextradio;

import android.content.Context;

import com.altelor.nextradio.ottos.NRRadioAction;

import org.greenrobot.eventbus.Subscribe;

/**
 * Turns the FM requests posted on the bus (NRRadioAction) into RadioAdapterService commands.
 * Play, tune and seek pass UserState's final check (airplane mode, headphones, device), which
 * warns instead of starting the radio; stop and the speaker switch go straight to the service.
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
}
