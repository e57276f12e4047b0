/*
 * Drives an FM radio chip through a separate system service. Commands go out as service intents
 * carrying a "command" extra, and results come back as callback broadcasts. A receiver turns those
 * broadcasts into listener events and cached state: power, frequency, mute, signal and RDS text.
 * Frequencies are kept in Hz here but sent and received in kHz. Power, mute and RSSI commands are
 * started directly, while tune and seek commands pass through an 800 ms gate that keeps only the
 * newest waiting one. init must run before anything that sends intents, and powerOnAsync proceeds
 * only once audio focus is granted.
 */
package com.altelor.radioadapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.altelor.core.interfaces.IFmBind;
import com.altelor.core.interfaces.IFmLocalTune;
import com.altelor.core.interfaces.IFmRadio;
import com.altelor.core.interfaces.IRadioEventListener;
import com.altelor.nextradio.fmradio.IAudioFocusListener;

public class FmRadioHTC implements IFmRadio, IFmLocalTune, IAudioFocusListener {
    private static final int PRIORITY_HIGH = 3;
    private static final int PRIORITY_LOW = 1;
    private static final int PRIORITY_MEDIUM = 2;
    private static final String TAG = "HTCEVOLTE";
    private static final String TAG_INTENT_GATING = "HTCEVOLTE-GATING";
    /**
     * Created anew on every powerOnAsync and disabled on power off; stays null until the first
     * power on, which is why powerOffAsync checks it.
     */
    private NRAudioFCListener mAudioFocusListener;
    private AudioManager mAudioManager;
    private int mLastAudioFocusChange;
    private BroadcastReceiver mBroadcastReceiver;
    private Context mContext;
    /**
     * Last known frequency in Hz, for example 87500000 for 87.5 MHz; seeded from saved preferences
     * in init and updated from tune and seek callbacks.
     */
    private int mCurrFrequency = 0;
    /**
     * Step for manual tuning in Hz; 200000 moves 0.2 MHz per tuneAsync call.
     */
    private int mFrequencyStep = 200000;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the gate timer and the
     * delayed post-power-on work both run on that thread.
     */
    private Handler mHandler = new Handler();
    private boolean mIsMuted;
    /**
     * Set by seekAsync and cleared by any seek or tune callback; while it is true, further seek
     * requests are dropped.
     */
    protected boolean mIsSeeking;
    /**
     * Becomes true on almost every service callback, not just the power-on one, and false only on
     * the turn-off callback or at the start of powerOnAsync.
     */
    private boolean mIsStarted;
    /**
     * Guards against posting the gate runnable twice, which would shorten the gating window.
     */
    private boolean mIsTimerRunning;
    private IRadioEventListener mListener;
    /**
     * The single tune or seek intent waiting for the gate; a newer request replaces it rather than
     * queueing behind it.
     */
    private Intent mNextIntent;
    private int mNextIntentPriority;
    private Intent mQueuedIntent;
    /**
     * Starts at -120 dBm until the first RSSI report arrives.
     */
    private int mRSSI_DBM = -120;
    private String mRdsPI = "";
    private String mRdsPS;
    private String mRdsRT;
    /**
     * Defaults to false, so right after construction the first gated request waits the full 800 ms
     * instead of being sent at once.
     */
    private boolean mReadyForNewIntent;
    // Sends the pending tune/seek intent, if any, then keeps the gating timer running until the queue is empty.
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (FmRadioHTC.this.mNextIntent != null) {
                Log.d(FmRadioHTC.TAG_INTENT_GATING, "startService:" + FmRadioHTC.this.getIntentDescription(FmRadioHTC.this.mNextIntent));
                FmRadioHTC.this.mContext.startService(FmRadioHTC.this.mNextIntent);
                FmRadioHTC.this.mNextIntentPriority = -1;
                FmRadioHTC.this.mNextIntent = null;
                FmRadioHTC.this.mIsTimerRunning = false;
                FmRadioHTC.this.startIntentTimer();
                return;
            }
            Log.d(FmRadioHTC.TAG_INTENT_GATING, "no pending intent");
            FmRadioHTC.this.mNextIntent = null;
            FmRadioHTC.this.mReadyForNewIntent = true;
            FmRadioHTC.this.mIsTimerRunning = false;
            FmRadioHTC.this.mNextIntentPriority = -1;
        }
    };
    /**
     * Selected audio path; false means headset until toggleSpeaker is called.
     */
    private boolean mUseSpeaker;

    /**
     * The argument is multiplied by 100000 Hz, so withTuneStep(2) gives the default 200000 Hz and
     * withTuneStep(1) gives 0.1 MHz steps.
     */
    public void withTuneStep(int stepMhz) {
        this.mFrequencyStep = stepMhz * 100000;
    }

    private void registerBroadcastReceiver() {
        // A null check prevents registering twice; destroy clears the field so a later
        // powerOnAsync can register again.
        if (this.mBroadcastReceiver != null) {
            return;
        }
        this.mBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.htc.fmservice.callback")) {
                    Bundle bundle = intent.getExtras();
                    // Bundle.getInt returns 0 for a missing key, so callbacks that lack a field
                    // read it as 0.
                    final int msg = bundle.getInt("command");
                    final int freq = bundle.getInt("freq");
                    final String rds = bundle.getString("rds");
                    final String rds_rt = bundle.getString("rds_rt");
                    final int rssi_dbm = bundle.getInt("rssi");
                    final int rssi_rssi = bundle.getInt("rssi_raw");
                    final int volume_level = bundle.getInt("volume_level");
                    Log.d(FmRadioHTC.TAG, "onReceive() command:" + msg);
                    switch (msg) {
                        // After power-on, RSSI reporting is enabled and, half a second later, the
                        // audio path is reapplied and the chip is tuned to the remembered
                        // frequency through the gate.
                        case HTCFMIntent.WHAT_TURN_ON:
                            FmRadioHTC.this.mIsStarted = true;
                            if (FmRadioHTC.this.mListener != null) {
                                FmRadioHTC.this.mListener.onRadioPoweredOn();
                            }
                            FmRadioHTC.this.mIsStarted = true;
                            FmRadioHTC.this.turnOnRSSI();
                            FmRadioHTC.this.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FmRadioHTC.this.toggleSpeaker(FmRadioHTC.this.mUseSpeaker);
                                    FmRadioHTC.this.setFrequencyAsync(FmRadioHTC.this.mCurrFrequency);
                                    if (FmRadioHTC.this.mListener != null) {
                                        FmRadioHTC.this.mListener.onRadioFrequencyChanged(FmRadioHTC.this.mCurrFrequency, 0);
                                    }
                                }
                            }, 500);
                            return;
                        // The listener gets code 1 only if the radio was running; the receiver is
                        // also unregistered only in that case, so a stray turn-off callback while
                        // stopped changes nothing.
                        case HTCFMIntent.WHAT_TURN_OFF:
                            if (FmRadioHTC.this.mListener != null && FmRadioHTC.this.mIsStarted) {
                                FmRadioHTC.this.mListener.onRadioPoweredOff(1);
                            }
                            if (FmRadioHTC.this.mIsStarted) {
                                FmRadioHTC.this.destroy();
                            }
                            FmRadioHTC.this.mIsStarted = false;
                            return;
                        // The service reports frequency in kHz; multiplying by 1000 brings it back
                        // to Hz. The listener and saved preference change only when the value
                        // differs, so a repeated tune callback for 98100 kHz while already at
                        // 98100000 Hz does nothing.
                        case HTCFMIntent.WHAT_SEEK_UP:
                        case HTCFMIntent.WHAT_SEEK_DOWN:
                        case HTCFMIntent.WHAT_TUNE:
                            FmRadioHTC.this.mIsSeeking = false;
                            FmRadioHTC.this.mIsStarted = true;
                            if (FmRadioHTC.this.mCurrFrequency != freq * 1000) {
                                FmRadioHTC.this.mCurrFrequency = freq * 1000;
                                if (FmRadioHTC.this.mListener != null) {
                                    Log.d(FmRadioHTC.TAG, "freq changed:" + FmRadioHTC.this.mCurrFrequency);
                                    FmRadioHTC.this.mListener.onRadioFrequencyChanged(FmRadioHTC.this.mCurrFrequency, 0);
                                }
                                FmRadioHTC.this.saveFreq(FmRadioHTC.this.mCurrFrequency);
                                return;
                            }
                            return;
                        case HTCFMIntent.WHAT_MUTE:
                            FmRadioHTC.this.mIsStarted = true;
                            FmRadioHTC.this.mIsMuted = true;
                            return;
                        case HTCFMIntent.WHAT_UNMUTE:
                            FmRadioHTC.this.mIsStarted = true;
                            FmRadioHTC.this.mIsMuted = false;
                            return;
                        // Maps dBm to three levels: -100 gives 1, -90 gives 2, -80 gives 3; the
                        // bounds -95 and -85 fall in levels 1 and 3.
                        case HTCFMIntent.WHAT_RSSI_REPORT:
                            FmRadioHTC.this.mIsStarted = true;
                            FmRadioHTC.this.mRSSI_DBM = rssi_dbm;
                            int signalStrength = 1;
                            if (FmRadioHTC.this.mRSSI_DBM > -95) {
                                signalStrength = FmRadioHTC.this.mRSSI_DBM < -85 ? 2 : 3;
                            }
                            if (FmRadioHTC.this.mListener != null) {
                                FmRadioHTC.this.mListener.onSignalStrengthChanged(signalStrength);
                            }
                            Log.d(FmRadioHTC.TAG, "rssi_rssi:" + rssi_rssi + " rssi_dbm:" + rssi_dbm);
                            return;
                        case HTCFMIntent.WHAT_SET_VOLUME:
                            Log.d(FmRadioHTC.TAG, "WHAT_SET_VOLUME:" + volume_level);
                            FmRadioHTC.this.mIsStarted = true;
                            return;
                        // RDS text is forwarded to the listener before it is cached, so a listener
                        // that reads the getter during the callback still sees the previous value.
                        case HTCFMIntent.WHAT_RDS_PS:
                            FmRadioHTC.this.mIsStarted = true;
                            if (FmRadioHTC.this.mListener != null) {
                                FmRadioHTC.this.mListener.onRadioRDSProgramServiceChanged(rds);
                            }
                            FmRadioHTC.this.mRdsPS = rds;
                            return;
                        case HTCFMIntent.WHAT_RDS_RT:
                            FmRadioHTC.this.mIsStarted = true;
                            if (FmRadioHTC.this.mListener != null) {
                                FmRadioHTC.this.mListener.onRadioRDSRadioTextChanged(rds_rt);
                            }
                            FmRadioHTC.this.mRdsRT = rds_rt;
                            return;
                        default:
                            return;
                    }
                }
            }
        };
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.htc.fmservice.callback");
        this.mContext.registerReceiver(this.mBroadcastReceiver, mIntentFilter);
    }

    /**
     * Reports power-off with code 2 and mutes, but leaves the chip on so focus can be restored
     * without a full restart.
     */
    public void audioFocusLossTransient() {
        this.mListener.onRadioPoweredOff(2);
        mute();
    }

    /**
     * When focus comes back, the listener is told the radio is on at the cached frequency and the
     * audio path is reopened; any other change powers the chip off.
     */
    public void audioFocusChange(boolean isFocusRestored) {
        if (isFocusRestored) {
            this.mListener.onRadioPoweredOn();
            this.mListener.onRadioFrequencyChanged(this.mCurrFrequency, 0);
            unmute();
            return;
        }
        powerOffAsync();
    }

    public void audioFocusLoss() {
        powerOffAsync();
    }

    /**
     * A freq of -1 is sent with the RSSI commands; the service's reading of it is not visible
     * here.
     */
    private void turnOnRSSI() {
        Intent turnOnRSSI = new Intent("com.htc.fmservice");
        turnOnRSSI.putExtra("command", HTCFMIntent.WHAT_RSSI_ON);
        turnOnRSSI.putExtra("freq", -1);
        startIntent(turnOnRSSI);
    }

    /**
     * Written to a multi-process preferences file with apply(), which commits in the background;
     * init reads the same key on the next start.
     */
    private void saveFreq(int freq) {
        this.mContext.getSharedPreferences("remote_preferences", Context.MODE_MULTI_PROCESS).edit().putInt("lastTunedFrequency", freq).apply();
    }

    private void turnOffRSSI() {
        Intent turnOffRSSI = new Intent("com.htc.fmservice");
        turnOffRSSI.putExtra("command", HTCFMIntent.WHAT_RSSI_OFF);
        turnOffRSSI.putExtra("freq", -1);
        startIntent(turnOffRSSI);
    }

    /**
     * When moving from speaker to headset, a volume command is sent first and then the route
     * broadcast; the route broadcast with state 1 is also what unmute relies on.
     */
    public void toggleSpeaker(boolean useExternalSpeaker) {
        Log.d(TAG, "toggleSpeaker-" + useExternalSpeaker);
        if (this.mUseSpeaker && !useExternalSpeaker) {
            Intent intent = new Intent("com.htc.fmservice");
            intent.putExtra("command", HTCFMIntent.WHAT_SET_VOLUME);
            intent.putExtra("volume_level", 0.3d);
            startIntent(intent);
        }
        this.mUseSpeaker = useExternalSpeaker;
        Intent speakerQueryIntent = new Intent("com.htc.intent.action.FM");
        speakerQueryIntent.putExtra("state", 1);
        if (useExternalSpeaker) {
            speakerQueryIntent.putExtra("path", HTCFMIntent.PATH_SPEAKER);
        } else {
            speakerQueryIntent.putExtra("path", HTCFMIntent.PATH_HEADSET);
        }
        this.mContext.sendBroadcast(speakerQueryIntent);
    }

    public void setRadioCallback(IRadioEventListener listener) {
        Log.d(TAG, "setRadioCallback");
        this.mListener = listener;
    }

    public boolean getIsPoweredOn() {
        Log.d(TAG, "getIsPoweredOn-" + this.mIsStarted);
        return this.mIsStarted;
    }

    /**
     * Focus is abandoned before the shutdown commands, so the disabled listener is not left
     * registered with the audio manager.
     */
    public void powerOffAsync() {
        Log.d(TAG, "powerOffAsync");
        if (this.mAudioFocusListener != null) {
            this.mAudioFocusListener.setDisabled(true);
            this.mAudioManager.abandonAudioFocus(this.mAudioFocusListener);
        }
        shutdownChip(false);
    }

    /**
     * Mute, RSSI off and turn-off are sent directly, in that order, bypassing the gate; the
     * turn-off callback then triggers destroy.
     */
    private void shutdownChip(boolean fromReceiver) {
        Log.d(TAG, "shutdownChip");
        mute();
        turnOffRSSI();
        Intent fmIntent = new Intent("com.htc.fmservice");
        fmIntent.putExtra("command", HTCFMIntent.WHAT_TURN_OFF);
        startIntent(fmIntent);
    }

    /**
     * Any failure to unregister is only printed, and the field then stays non-null, which blocks a
     * later re-registration.
     */
    private void destroy() {
        Log.d(TAG, "destroy()");
        try {
            this.mContext.unregisterReceiver(this.mBroadcastReceiver);
            this.mBroadcastReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void powerOnAsync(int frequency, int lastSearchDirection, int startingAreaFrequency) {
    }

    /**
     * Clears the started flag first, so getCurrentFrequency returns 0 until the power-on callback.
     * If focus is denied, nothing is sent and no callback follows.
     */
    public void powerOnAsync(int startingFrequency, int startingAreaFrequency) {
        this.mIsStarted = false;
        this.mAudioFocusListener = new NRAudioFCListener(this);
        this.mAudioFocusListener.setLastAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        int result = this.mAudioManager.requestAudioFocus(this.mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.d(TAG, "requestAudioFocus() result=" + result);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            registerBroadcastReceiver();
            this.mCurrFrequency = startingFrequency;
            Intent turnON = new Intent("com.htc.fmservice");
            turnON.putExtra("command", HTCFMIntent.WHAT_TURN_ON);
            // Hz to kHz: 98100000 is sent as 98100.
            turnON.putExtra("freq", startingFrequency / 1000);
            turnON.putExtra("band", 1);
            startIntent(turnON);
            Log.d(TAG, "WHAT_TURN_ON startingFrequency=" + startingFrequency);
        }
    }

    public boolean getIsMuted() {
        return this.mIsMuted;
    }

    /**
     * Sends the route broadcast with state 0 on the current path and marks the radio muted at
     * once, without waiting for a callback.
     */
    public void mute() {
        Intent speakerQueryIntent = new Intent("com.htc.intent.action.FM");
        speakerQueryIntent.putExtra("state", 0);
        speakerQueryIntent.putExtra("path", this.mUseSpeaker ? HTCFMIntent.PATH_SPEAKER : HTCFMIntent.PATH_HEADSET);
        this.mContext.sendBroadcast(speakerQueryIntent);
        this.mIsMuted = true;
    }

    /**
     * Reopens the current path; mIsMuted is cleared only when the service sends its unmute
     * callback.
     */
    public void unmute() {
        toggleSpeaker(this.mUseSpeaker);
    }

    /**
     * Returns 0 rather than the cached value while the radio is not started.
     */
    public int getCurrentFrequency() {
        if (this.mIsStarted) {
            return this.mCurrFrequency;
        }
        return 0;
    }

    /**
     * Out-of-band input wraps to the opposite end of 87.5–107.9 MHz; 87000000 becomes 107900000.
     * The frequency is saved later by the tune callback, not here.
     */
    public void setFrequencyAsync(int newFreq) {
        Log.d(TAG, "tune(" + newFreq + ");");
        if (newFreq < 87500000) {
            newFreq = 107900000;
        }
        if (newFreq > 107900000) {
            newFreq = 87500000;
        }
        Intent tuneIntent = new Intent("com.htc.fmservice");
        tuneIntent.putExtra("command", HTCFMIntent.WHAT_TUNE);
        tuneIntent.putExtra("freq", newFreq / 1000);
        setNextIntent(tuneIntent);
    }

    /**
     * The step is applied to the cached frequency and wraps at the band edges: at 87500000 with
     * direction -1 and a 200000 step, 87300000 becomes 107900000, sent as 107900. The new value is
     * saved before the service confirms it.
     */
    public void tuneAsync(int direction) {
        int newFreq = this.mCurrFrequency + (this.mFrequencyStep * direction);
        Log.d(TAG, "tune(" + newFreq + ");");
        if (newFreq < 87500000) {
            newFreq = 107900000;
        }
        if (newFreq > 107900000) {
            newFreq = 87500000;
        }
        saveFreq(newFreq);
        Intent tuneIntent = new Intent("com.htc.fmservice");
        tuneIntent.putExtra("command", HTCFMIntent.WHAT_TUNE);
        tuneIntent.putExtra("freq", newFreq / 1000);
        setNextIntent(tuneIntent);
    }

    /**
     * Only one seek can be in flight; mIsSeeking is cleared when any seek or tune callback
     * arrives.
     */
    public void seekAsync(int direction) {
        if (!this.mIsSeeking) {
            this.mIsSeeking = true;
            Intent seekIntent = new Intent("com.htc.fmservice");
            if (direction < 0) {
                seekIntent.putExtra("command", HTCFMIntent.WHAT_SEEK_DOWN);
            } else {
                seekIntent.putExtra("command", HTCFMIntent.WHAT_SEEK_UP);
            }
            seekIntent.putExtra("freq", 89700);
            setNextIntent(seekIntent);
        }
    }

    public void setFrequencyAsync(int frequency, int startingAreaFrequency) {
        setFrequencyAsync(frequency);
    }

    public String getCurrentRDSRadioText() {
        return this.mRdsRT;
    }

    public String getCurrentRDSProgramIdentification() {
        return this.mRdsPI;
    }

    public int[] getCurrentRDSAlternativeFrequencies() {
        return null;
    }

    public String getCurrentRDSProgramService() {
        return this.mRdsPS;
    }

    public void init(Context context) {
        Log.d(TAG, "init()HTCEVOLTE");
        this.mContext = context;
        this.mCurrFrequency = PreferenceManager.getDefaultSharedPreferences(this.mContext).getInt("lastTunedFrequency", 87500000);
        // The starting frequency comes from the multi-process file that saveFreq writes,
        // defaulting to 87.5 MHz when nothing was saved.
        this.mCurrFrequency = this.mContext.getSharedPreferences("remote_preferences", Context.MODE_MULTI_PROCESS).getInt("lastTunedFrequency", 87500000);
        // "audio" is the value of Context.AUDIO_SERVICE.
        this.mAudioManager = (AudioManager) context.getSystemService("audio");
        registerBroadcastReceiver();
    }

    public void setBinder(IFmBind binder) {
    }

    /**
     * Opens an 800 ms window in which new gated intents are held instead of sent; the runnable
     * then sends the held one and reopens the window, or marks the gate ready.
     */
    private void startIntentTimer() {
        if (!this.mIsTimerRunning) {
            Log.d(TAG_INTENT_GATING, ">> starting timer");
            this.mReadyForNewIntent = false;
            this.mIsTimerRunning = true;
            this.mHandler.postDelayed(this.runnable, 800);
        }
    }

    /**
     * Used for power, RSSI and volume commands, which must not be dropped or replaced by newer
     * tune requests.
     */
    private synchronized void startIntent(Intent intent) {
        Log.d(TAG_INTENT_GATING, "startService-direct:" + getIntentDescription(intent));
        this.mContext.startService(intent);
    }

    /**
     * When the gate is ready, the intent is sent at once and the window starts. Otherwise it
     * overwrites any waiting intent, so three quick tunes inside one window result in only the
     * last being sent.
     */
    private void setNextIntent(Intent intent) {
        Log.w(TAG_INTENT_GATING, "current intent priority:" + this.mNextIntentPriority);
        if (intent != null) {
            Log.d(TAG_INTENT_GATING, "setNextIntent:" + getIntentDescription(intent));
        }
        if (this.mReadyForNewIntent) {
            this.mNextIntent = null;
            this.mNextIntentPriority = -1;
            Log.d(TAG_INTENT_GATING, "quickStartService:" + getIntentDescription(intent));
            this.mContext.startService(intent);
        } else {
            if (this.mNextIntent != null) {
                Log.w(TAG_INTENT_GATING, "intent overridden:" + getIntentDescription(this.mNextIntent) + " with " + getIntentDescription(intent));
            }
            this.mNextIntent = intent;
        }
        startIntentTimer();
    }

    /**
     * Turns the command extra into a label for gating logs; tune labels include the kHz frequency.
     */
    private String getIntentDescription(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return "unknown";
        }
        int command = intent.getIntExtra("command", 0);
        if (command == HTCFMIntent.WHAT_SEEK_DOWN) {
            return "WHAT_SEEK_DOWN";
        }
        if (command == HTCFMIntent.WHAT_SEEK_UP) {
            return "WHAT_SEEK_UP";
        }
        if (command == HTCFMIntent.WHAT_TURN_OFF) {
            return "WHAT_TURN_OFF";
        }
        if (command == HTCFMIntent.WHAT_TURN_ON) {
            return "WHAT_TURN_ON";
        }
        if (command == HTCFMIntent.WHAT_UNMUTE) {
            return "WHAT_UNMUTE";
        }
        if (command == HTCFMIntent.WHAT_MUTE) {
            return "WHAT_MUTE";
        }
        if (command == HTCFMIntent.WHAT_TUNE) {
            return "WHAT_TUNE:" + intent.getIntExtra("freq", 0);
        }
        if (command == HTCFMIntent.WHAT_RSSI_ON) {
            return "WHAT_RSSI_ON";
        }
        if (command == HTCFMIntent.WHAT_RSSI_OFF) {
            return "WHAT_RSSI_OFF";
        }
        if (command == HTCFMIntent.WHAT_SET_VOLUME) {
            return "WHAT_SET_VOLUME";
        }
        return "UNKNOWN";
    }

    /**
     * When the radio is not running, no turn-off callback would unregister the receiver, so it is
     * unregistered here before the usual power-off.
     */
    public void serviceShuttingDown() {
        if (!this.mIsStarted) {
            destroy();
        }
        powerOffAsync();
        if (this.mAudioFocusListener != null) {
            this.mAudioFocusListener.setDisabled(true);
        }
    }
}
