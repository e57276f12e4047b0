package com.altelor.core.interfaces;

import android.content.Context;

/**
 * One FM tuner, as the radio adapters (com.altelor.radioadapters) wrap each vendor API. Commands
 * are asynchronous: results come back through the {@link IRadioEventListener} set with
 * setRadioCallback. Frequencies are in Hz.
 */
public interface IFmRadio {

    void init(Context context);

    void setBinder(IFmBind binder);

    void setRadioCallback(IRadioEventListener listener);

    void powerOnAsync(int frequency, int region);

    void powerOnAsync(int frequency, int subChannel, int region);

    void powerOffAsync();

    void setFrequencyAsync(int frequency);

    void setFrequencyAsync(int frequency, int subChannel);

    /**
     * Moves by the given number of tune steps (negative is down).
     */
    void tuneAsync(int steps);

    /**
     * Seeks to the next station up (positive) or down (negative).
     */
    void seekAsync(int direction);

    void mute();

    void unmute();

    void toggleSpeaker(boolean toSpeaker);

    void serviceShuttingDown();

    int getCurrentFrequency();

    boolean getIsPoweredOn();

    boolean getIsMuted();

    String getCurrentRDSRadioText();

    String getCurrentRDSProgramService();

    String getCurrentRDSProgramIdentification();

    int[] getCurrentRDSAlternativeFrequencies();

    default boolean getSupportHD() {
        return false;
    }

    default boolean isBluAdapter() {
        return false;
    }
}
