package com.altelor.radioadapters;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.altelor.core.interfaces.IFmBind;
import com.altelor.core.interfaces.IFmLocalTune;
import com.altelor.core.interfaces.IFmRadio;
import com.altelor.core.interfaces.IRadioEventListener;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.fmradio.IAudioFocusListener;

/**
 * The app's own tuner, picked by AdapterListing where no vendor FM tuner is found (an emulator, a
 * test host). It has no hardware: it keeps the tuned frequency on the FM band (87.5 to 107.9 MHz,
 * in Hz) in the current tune step, and takes RDS texts from the station list for that frequency
 * (call letters as program service, slogan as radio text, PI code). Like the vendor adapters it
 * takes audio focus on power-on and answers every command through the listener, posted to the
 * main thread.
 */
public class FmRadioEmulated implements IFmRadio, IFmLocalTune, IAudioFocusListener {

    private static final String TAG = "FmRadioEmulated";

    private static final int BAND_LOW = 87500000;
    private static final int BAND_HIGH = 107900000;

    /**
     * In Hz; withTuneStep gives it in 100 kHz units.
     */
    private int mFrequencyStep = 200000;
    private int mCurrFreq = BAND_LOW;
    private boolean mIsPoweredOn;
    /**
     * Off for a transient loss of audio focus, to come back on when the focus returns.
     */
    private boolean mIsPaused;
    private boolean mIsMuted;
    private String mRadioText;
    private String mProgramService;
    private String mProgramIdentification;

    private IRadioEventListener mListener;
    private Handler mHandler;
    private AudioManager mAudioManager;
    private NRAudioFCListener mAudioFocusListener;

    @Override
    public void withTuneStep(int step) {
        mFrequencyStep = step * 100000;
    }

    @Override
    public void init(Context context) {
        Log.d(TAG, "init");
        mHandler = new Handler(Looper.getMainLooper());
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void setBinder(IFmBind binder) {
    }

    @Override
    public void setRadioCallback(IRadioEventListener listener) {
        mListener = listener;
    }

    @Override
    public void powerOnAsync(int frequency, int region) {
        if (mAudioFocusListener != null) {
            mAudioFocusListener.disable();
        }
        mAudioFocusListener = new NRAudioFCListener(this);
        mAudioFocusListener.setLastAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        int result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Without focus the tuner stays off, as the vendor adapters do.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w(TAG, "audio focus not granted");
            return;
        }
        // Powered on at the frequency, which is reported when the caller tunes after the
        // power-on (the player and the FM test screens do).
        mCurrFreq = inBand(frequency);
        mIsPoweredOn = true;
        mIsPaused = false;
        mHandler.post(() -> mListener.onRadioPoweredOn());
    }

    @Override
    public void powerOnAsync(int frequency, int subChannel, int region) {
        powerOnAsync(frequency, region);
    }

    @Override
    public void powerOffAsync() {
        if (mAudioFocusListener != null) {
            mAudioFocusListener.disable();
        }
        if (mIsPoweredOn || mIsPaused) {
            mIsPoweredOn = false;
            mIsPaused = false;
            mHandler.post(() -> mListener.onRadioPoweredOff(1));
        }
    }

    @Override
    public void setFrequencyAsync(int frequency) {
        int previous = mCurrFreq;
        int tuned = inBand(frequency);
        mCurrFreq = tuned;
        // Each request is answered with the frequency it tuned, also when another follows at once.
        mHandler.post(() -> notifyTuned(tuned, previous));
    }

    @Override
    public void setFrequencyAsync(int frequency, int subChannel) {
        setFrequencyAsync(frequency);
    }

    @Override
    public void tuneAsync(int steps) {
        setFrequencyAsync(wrap(mCurrFreq + steps * mFrequencyStep));
    }

    /**
     * Steps through the band in the given direction, wrapping at its edges, to the first
     * frequency the station list has a station on; with none anywhere it stops on the next step.
     */
    @Override
    public void seekAsync(int direction) {
        int step = direction < 0 ? -mFrequencyStep : mFrequencyStep;
        int first = wrap(mCurrFreq + step);
        int frequency = first;
        // At most one pass over the band's steps.
        for (int steps = (BAND_HIGH - BAND_LOW) / mFrequencyStep + 1; findStation(frequency) == null; steps--) {
            if (steps == 0) {
                frequency = first;
                break;
            }
            frequency = wrap(frequency + step);
        }
        setFrequencyAsync(frequency);
    }

    @Override
    public void mute() {
        mIsMuted = true;
    }

    @Override
    public void unmute() {
        mIsMuted = false;
    }

    @Override
    public void toggleSpeaker(boolean toSpeaker) {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(toSpeaker);
        }
    }

    @Override
    public void serviceShuttingDown() {
        Log.d(TAG, "serviceShuttingDown");
        powerOffAsync();
    }

    @Override
    public int getCurrentFrequency() {
        return mCurrFreq;
    }

    @Override
    public boolean getIsPoweredOn() {
        return mIsPoweredOn;
    }

    @Override
    public boolean getIsMuted() {
        return mIsMuted;
    }

    @Override
    public String getCurrentRDSRadioText() {
        return mRadioText;
    }

    @Override
    public String getCurrentRDSProgramService() {
        return mProgramService;
    }

    @Override
    public String getCurrentRDSProgramIdentification() {
        return mProgramIdentification;
    }

    @Override
    public int[] getCurrentRDSAlternativeFrequencies() {
        return null;
    }

    @Override
    public void audioFocusChange(boolean gain) {
        if (!gain) {
            powerOffAsync();
        } else if (mIsPaused) {
            // Plays on where it was: the frequency is reported again.
            mIsPoweredOn = true;
            mIsPaused = false;
            int tuned = mCurrFreq;
            mHandler.post(() -> notifyTuned(tuned, tuned));
        }
    }

    @Override
    public void audioFocusLoss() {
        powerOffAsync();
    }

    /**
     * A transient loss pauses the tuner: the listener hears power-off reason 2 and the focus
     * listener is kept, so a regained focus lets it play on where it was.
     */
    @Override
    public void audioFocusLossTransient() {
        if (mIsPoweredOn) {
            mIsPoweredOn = false;
            mIsPaused = true;
            mHandler.post(() -> mListener.onRadioPoweredOff(2));
        }
    }

    private void notifyTuned(int frequency, int previous) {
        if (mListener == null) {
            return;
        }
        StationInfo station = findStation(frequency);
        mListener.onRadioFrequencyChanged(frequency, previous);
        // A frequency with a station in the list comes in strong, any other one weak.
        mListener.onSignalStrengthChanged(station != null ? 3 : 1);

        String programService = station != null ? station.getCallLetters() : null;
        String radioText = station != null ? station.getSlogan() : null;
        String programIdentification = station != null ? station.piCode : null;
        if (!same(programService, mProgramService)) {
            mProgramService = programService;
            mListener.onRadioRDSProgramServiceChanged(programService);
        }
        if (!same(radioText, mRadioText)) {
            mRadioText = radioText;
            mListener.onRadioRDSRadioTextChanged(radioText);
        }
        if (!same(programIdentification, mProgramIdentification)) {
            mProgramIdentification = programIdentification;
            mListener.onRadioRDSProgramIdentificationChanged(programIdentification);
        }
    }

    private static StationInfo findStation(int frequency) {
        for (StationInfo station : StationManager.INSTANCE.getStationList()) {
            if (station.getFrequencyHz() == frequency && !station.isHdChannel()) {
                return station;
            }
        }
        return null;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Past either band edge the frequency jumps to the other edge, as the vendor adapters do.
     */
    private static int wrap(int frequency) {
        if (frequency > BAND_HIGH) {
            return BAND_LOW;
        } else if (frequency < BAND_LOW) {
            return BAND_HIGH;
        }
        return frequency;
    }

    private static int inBand(int frequency) {
        return Math.max(BAND_LOW, Math.min(BAND_HIGH, frequency));
    }
}
