/*
 * Adapts the SFmRadio singleton to the IFmRadio and IFmLocalTune interfaces: commands go straight
 * to SFmRadio, while its events arrive on a listener built in the constructor and are forwarded to
 * the IRadioEventListener passed to setRadioCallback. The listener sits in a static field, so
 * constructing another instance disables the earlier listener and only the newest forwards events.
 * The current frequency, guarded by mLock, links both paths: powerOnAsync seeds it, frequency
 * events update it, power-off events clear it, and tuneAsync steps from it. setRadioCallback has
 * to run before events arrive, because the callbacks use the wrapper listener without a null
 * check.
 */
package com.altelor.radioadapters;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.altelor.core.interfaces.IFmBind;
import com.altelor.core.interfaces.IFmLocalTune;
import com.altelor.core.interfaces.IFmRadio;
import com.altelor.core.interfaces.IRadioEventListener;

import java.util.Objects;
import java.util.Random;

public class FmRadioFramework implements IFmRadio, IFmLocalTune {

    private static final String TAG = "FmRadioFramework";

    IRadioEventListener mWrapperListener;
    /**
     * Monitor for mCurrFreq and for forwarding power and frequency events to the wrapper.
     */
    final Integer mLock = 0;
    /**
     * Set when a seek is issued and cleared by the next non-zero frequency event, so overlapping
     * seeks are dropped.
     */
    boolean mIsSeeking;
    /**
     * Last known frequency, on the same scale as the band limits in getNewFreq; 0 means none is
     * known.
     */
    int mCurrFreq;
    /**
     * Tuning step on the frequency scale; the default equals withTuneStep(2).
     */
    private int mFrequencyStep = 200000;
    SFmRadio mFMRadio;
    private static MutableListener frameworkListener;
    /**
     * Stays null until init, and while null the headphone check on power-on is skipped.
     */
    Context mContext;

    public FmRadioFramework() {
        initiateListener();
        mFMRadio = SFmRadio.getInstance();
    }

    @Override
    public void withTuneStep(int step) {
        // Each unit is 100000, so withTuneStep(1) makes tuneAsync move one step by 100000.
        mFrequencyStep = step * 100000;
    }

    private void initiateListener() {
        // Only the most recently created listener forwards events
        if (frameworkListener != null) frameworkListener.disable();
        // The anonymous listener is bound to the instance that built it, so it reads and writes
        // that instance's mCurrFreq, mWrapperListener and mFMRadio.
        frameworkListener = new MutableListener() {
            // True after a power-on has been accepted; it drops duplicate power-on events and lets
            // the reasoned power-off run only once per session.
            private boolean mIsActive;


            @Override
            public void onSignalStrengthChanged(int strength) {
                if (mDisabled) return;
                mWrapperListener.onSignalStrengthChanged(strength);
            }

            @Override
            public void onRadioRDSRadioTextChanged(String radioText) {
                if (mDisabled) return;
                mWrapperListener.onRadioRDSRadioTextChanged(radioText);
            }

            @Override
            public void onRadioRDSProgramServiceChanged(String programService) {
                if (mDisabled) return;
                mWrapperListener.onRadioRDSProgramServiceChanged(programService);
            }

            @Override
            public void onRadioRDSProgramIdentificationChanged(String programIdentification) {
                if (mDisabled) return;
                mWrapperListener.onRadioRDSProgramIdentificationChanged(programIdentification);
            }

            @Override
            public void onRadioRDSAlternativeFrequenciesChanged(int[] frequencies) {
                if (mDisabled) return;
                mWrapperListener.onRadioRDSAlternativeFrequenciesChanged(frequencies);
            }

            @Override
            public void onRadioPoweredOn() {
                Log.d(TAG, "onRadioPoweredOn()");

                if (mDisabled) return;

                if (mIsActive) {
                    Log.w(TAG, "skipping onRadioPoweredOn - onRadioPoweredOn()");
                    return;
                }

                // Without a wired headset the radio is switched off again and mIsActive stays
                // false, so the wrapper never hears of this power-on.
                if (mContext != null) {
                    AudioManager audio = (AudioManager) Objects.requireNonNull(mContext.getSystemService(Context.AUDIO_SERVICE));
                    if (!audio.isWiredHeadsetOn()) {
                        Log.e(TAG, "radio was turned on, even though headphones are not plugged in");
                        mFMRadio.powerOffAsync();
                        return;
                    }
                }

                mIsActive = true;

                synchronized (mLock) {
                    mWrapperListener.onRadioPoweredOn();
                    // Reapplies the frequency seeded by powerOnAsync once the hardware reports it
                    // is on.
                    if (mCurrFreq != 0) {
                        mFMRadio.setFrequencyAsync(mCurrFreq);
                    }
                }


            }

            @Override
            public void onRadioPoweredOff() {
                Log.d(TAG, "onRadioPoweredOff()");

                if (mDisabled) return;

                // This variant reports reason 1 and clears the frequency at once, but leaves
                // mIsActive untouched.
                synchronized (mLock) {
                    mWrapperListener.onRadioPoweredOff(1);
                    mCurrFreq = 0;

                }
            }

            @Override
            public void onRadioFrequencyChanged(int frequency) {
                if (mDisabled) return;

                // A zero frequency is ignored before mIsSeeking is reset, so a seek that only ever
                // reports 0 keeps further seeks blocked.
                if (frequency == 0) {
                    return;
                }

                mIsSeeking = false;
                // Repeats of the stored frequency are not forwarded.
                if (mCurrFreq != frequency) {
                    Log.d(TAG, "onRadioFrequencyChanged(" + frequency + ")");
                    Log.d(TAG, "onRadioFrequencyChanged:" + mFMRadio.getIsPoweredOn());
                    mCurrFreq = frequency;
                    synchronized (mLock) {
                        mCurrFreq = frequency;
                        // The reported value passes through getNewFreq, so out-of-band values
                        // reach the wrapper already wrapped to the opposite band edge.
                        mWrapperListener.onRadioFrequencyChanged(getNewFreq(frequency), 0);
                    }
                } else {
                    Log.w(TAG, "skipping onRadioFrequencyChanged(" + frequency + ")");
                }
            }

            @Override
            public void onRadioPoweredOff(int reason) {
                Log.d(TAG, "onRadioPoweredOff(arg0)" + reason);

                if (mDisabled) return;

                synchronized (mLock) {
                    // Only a session accepted by onRadioPoweredOn is ended here; other reason
                    // codes mark it inactive without notifying the wrapper.
                    if (!mIsActive) return;
                    mIsActive = false;
                    if (reason == 1) {
                        Log.d(TAG, "LG FIX: onRadioPoweredOff(" + reason + ") waiting 2s");
                        // Captured so the delayed thread can tell whether a new power-on or tune
                        // changed the frequency during the wait.
                        final int offFreq = mCurrFreq;
                        // Notify the wrapper only after a short delay
                        new Thread(() -> {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            Log.d(TAG, "onRadioPoweredOff(" + reason + ")");
                            mWrapperListener.onRadioPoweredOff(reason);
                            synchronized (mLock) {
                                // The frequency is cleared only if the radio is still off and was
                                // not retuned in the meantime.
                                if (!mIsActive && mCurrFreq == offFreq) mCurrFreq = 0;
                            }

                        }).start();
                    }

                }
            }
        };

        // The random suffix only tells listeners apart in the log output.
        frameworkListener.setName("listener" + new Random().nextInt(100000));
    }

    @Override
    public int getCurrentFrequency() {
        synchronized (mLock) {
            return mCurrFreq;
        }
    }

    @Override
    public int[] getCurrentRDSAlternativeFrequencies() {
        return mFMRadio.getCurrentRDSAlternativeFrequencies();
    }

    @Override
    public String getCurrentRDSProgramIdentification() {
        return mFMRadio.getCurrentRDSProgramIdentification();
    }

    @Override
    public String getCurrentRDSProgramService() {
        return mFMRadio.getCurrentRDSProgramService();
    }

    @Override
    public String getCurrentRDSRadioText() {
        return mFMRadio.getCurrentRDSRadioText();
    }

    @Override
    public boolean getIsMuted() {
        return mFMRadio.getIsMuted();
    }

    @Override
    public boolean getIsPoweredOn() {
        return mFMRadio.getIsPoweredOn();
    }

    @Override
    public void init(Context context) {
        Log.d(TAG, "call init");
        this.mContext = context;
        // The context is stored before SFmRadio.init, so the headphone check works even if init
        // throws; the exception is printed and not rethrown.
        try {
            mFMRadio.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mute() {
        mFMRadio.mute();
    }

    @Override
    public void powerOffAsync() {
        Log.d(TAG, "powerOffAsync()");
        // Does nothing if the radio is already off; otherwise it also releases the SFmRadio
        // instance.
        if (mFMRadio.getIsPoweredOn()) {
            mFMRadio.powerOffAsync();
            mFMRadio.killRadioInstance();
        }
    }

    @Override
    public void powerOnAsync(int frequency, int region) {
        Log.d(TAG, "powerOnAsync(" + frequency + ")");
        synchronized (mLock) {
            // Seeded here so onRadioPoweredOn can apply it and tuneAsync can step from it.
            mCurrFreq = frequency;
        }
        mFMRadio.powerOnAsync(frequency, region);
    }

    @Override
    public void seekAsync(int direction) {
        Log.d(TAG, "seekAsync(" + direction + ")" + mIsSeeking);
        // mIsSeeking is read and set without mLock.
        if(!mIsSeeking){
            mIsSeeking = true;
            mFMRadio.seekAsync(direction);
        }
    }

    @Override
    public void setFrequencyAsync(int frequency) {
        Log.d(TAG, "setFrequencyAsync(" + frequency + ")");
        if (frequency != 0) {
            mFMRadio.setFrequencyAsync(frequency);
        }
    }

    @Override
    public void setRadioCallback(IRadioEventListener listener) {
        Log.d(TAG, "setRadioCallback()");
        // Registers the static listener, which is the one created by the most recently constructed
        // instance.
        mWrapperListener = listener;
        mFMRadio.setRadioCallback(frameworkListener);
    }

    @Override
    public void toggleSpeaker(boolean toSpeaker) {
        Log.d(TAG, "toggleSpeaker(" + toSpeaker + ")");
        mFMRadio.toggleSpeaker(toSpeaker);
    }

    @Override
    public void tuneAsync(int steps) {
        Log.d(TAG, "tuneAsync(" + steps + ")");
        // No snapping to the step grid happens; with the default step, 107900000 plus one step
        // gives 108100000, and getNewFreq wraps that to 87500000.
        int newFreq = mCurrFreq + (steps * mFrequencyStep);
        newFreq = getNewFreq(newFreq);
        mFMRadio.setFrequencyAsync(newFreq);
    }

    public void setFrequencyStep(int stepKHz) {
        // Same scaling as withTuneStep: each unit adds 100000 to the step.
        mFrequencyStep = stepKHz * 100000;
    }

    @Override
    public void unmute() {
        Log.d(TAG, "unmute()");
        mFMRadio.unmute();
    }

    @Override
    public void serviceShuttingDown() {
        // Unlike powerOffAsync, this runs whether or not the radio reports being on.
        mFMRadio.powerOffAsync();
        mFMRadio.killRadioInstance();
        // mWrapperListener is null until setRadioCallback runs. Reason code 1 is passed as
        // the argument.
        if (mWrapperListener != null) mWrapperListener.onRadioPoweredOff(1);
    }

    @Override
    public void setBinder(IFmBind binder) {
    }

    @Override
    public void powerOnAsync(int frequency, int subChannel, int region) {
    }

    @Override
    public void setFrequencyAsync(int frequency, int subChannel) {
        // The sub-channel is ignored and only the frequency is applied.
        setFrequencyAsync(frequency);
    }

    // Wraps around the FM band edges
    final int getNewFreq(int newFreq) {

        // Wraps to the opposite edge: 87300000 becomes 107900000, and 108100000 becomes 87500000.
        // In-band values pass through unchanged.
        if (newFreq > 107900000) {
            newFreq = 87500000;
        } else if (newFreq < 87500000) {
            newFreq = 107900000;
        }
        return newFreq;
    }


    /**
     * Adds a kill switch and a log name to the library listener; once disabled, every callback
     * above returns before reaching the wrapper.
     */
    abstract class MutableListener implements org.nablabs.libFmRadioInterface.IRadioEventListener {
        boolean mDisabled = false;
        String name;

        public void disable() {
            Log.d(TAG, "disable() " + name);
            // There is no re-enable path; a disabled listener stays silent for good.
            mDisabled = true;
        }

        public void setName(String name) {
            this.name = name;
            Log.d(TAG, "created " + name);
        }
    }
}
