// Stand-in for org.nablabs.libFmRadioImpl.FmRadio, the tuner of the NAB FM radio library that some
// phones carry in their system software (can't be had here). Only the members SFmRadio and
// FmRadioFramework call: a plain tuner that keeps its state and answers each command with the
// event the listener expects. Frequencies in Hz.
package org.nablabs.libFmRadioImpl;

import android.content.Context;

import org.nablabs.libFmRadioInterface.IRadioEventListener;

public class FmRadio {
    private IRadioEventListener listener;
    private boolean poweredOn;
    private boolean muted;
    private int frequency;

    public FmRadio() {
    }

    public void init(Context context) {
    }

    public void setRadioCallback(IRadioEventListener listener) {
        this.listener = listener;
    }

    public void powerOnAsync(int frequency, int region) {
        poweredOn = true;
        if (listener != null) {
            listener.onRadioPoweredOn();
        }
        setFrequencyAsync(frequency);
    }

    public void powerOffAsync() {
        poweredOn = false;
        if (listener != null) {
            listener.onRadioPoweredOff(1);
        }
    }

    public void setFrequencyAsync(int frequency) {
        this.frequency = frequency;
        if (listener != null) {
            listener.onRadioFrequencyChanged(frequency);
        }
    }

    public void seekAsync(int direction) {
        setFrequencyAsync(frequency + (direction < 0 ? -200000 : 200000));
    }

    public void mute() {
        muted = true;
    }

    public void unmute() {
        muted = false;
    }

    public boolean getIsMuted() {
        return muted;
    }

    public boolean getIsPoweredOn() {
        return poweredOn;
    }

    public void toggleSpeaker(boolean toSpeaker) {
    }

    public String getCurrentRDSRadioText() {
        return null;
    }

    public String getCurrentRDSProgramService() {
        return null;
    }

    public String getCurrentRDSProgramIdentification() {
        return null;
    }

    public int[] getCurrentRDSAlternativeFrequencies() {
        return null;
    }
}
