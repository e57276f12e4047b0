/*
 * Adapts a bound Android FM radio service to the app's radio, local-tune and audio-focus
 * interfaces. A power-on runs on a background thread: it binds to the service through an explicit
 * intent, waits for the connection, requests audio focus, enables FM and, one second later, marks
 * the radio powered on and tells the listener. The frequency is kept in kHz in mCurrFreqKHz and
 * updated from service callbacks, while the public methods take and return Hz. A power-off records
 * a type (1 full, 2 transient) that the completion callback reads to decide whether to unbind.
 * init must run before powerOnAsync, and setRadioCallback before any callback arrives.
 */
package com.altelor.radioadapters;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.motorola.android.fmradio.IFMRadioService;
import com.motorola.android.fmradio.IFMRadioServiceCallback;
import com.altelor.core.interfaces.IFmBind;
import com.altelor.core.interfaces.IFmLocalTune;
import com.altelor.core.interfaces.IFmRadio;
import com.altelor.core.interfaces.IRadioEventListener;
import com.altelor.nextradio.fmradio.IAudioFocusListener;
import com.altelor.nextradio.fmrecord.RecordFmAudio;

import java.util.List;

/**
 * FM radio adapter for Motorola devices, backed by the Motorola FM radio service.
 */
public class FmRadioMotorola implements IFmRadio, IFmLocalTune, IAudioFocusListener {

    private static final String TAG = "FmRadioMotorola";

    // The Motorola FM radio service is available when exactly one service handles its action
    static boolean checkForLibrary(Context c) {
        // Uses the same action string that powerOnAsync binds with, so a true result means
        // createExplicitFromImplicitIntent will resolve a single component.
        PackageManager pm = c.getPackageManager();
        Intent intent = new Intent("com.motorola.android.fmradio.FMRADIO_SERVICE");
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(intent, 0);
        return (resolveInfo != null && resolveInfo.size() == 1);
    }

    @Override
    public void withTuneStep(int _100khzStep_) {
        // The argument counts 100 kHz units, so 2 gives 200 kHz, the default step that tuneAsync
        // adds to mCurrFreqKHz.
        mFrequencyStep = _100khzStep_*100;
    }

    @Override
    public void audioFocusLossTransient() {
        // Reports type 2 to the listener, the same value powerOffTransient stores, so a later
        // action-10 callback also reports 2 and keeps the service binding.
        mListener.onRadioPoweredOff(2);
        powerOffTransient();
    }

    @Override
    public void audioFocusChange(boolean audioFocused) {
        if (audioFocused) {
            // Regaining focus re-enables FM over the existing binding, while losing it here goes
            // through a full power-off.
            powerOnTransient();
        } else {
            powerOffAsync();
        }
    }

    @Override
    public void audioFocusLoss() {
        powerOffAsync();
    }

    /**
     * Held in kHz, so 92300 is 92.3 MHz; public methods multiply or divide by 1000 to convert to
     * or from Hz.
     */
    private int mCurrFreqKHz = 92300;
    private int mFrequencyStep = 200;
    /**
     * Set to 1 by powerOffAsync and 2 by powerOffTransient before disabling; the action-10
     * callback reads it.
     */
    private int mCurrRadioPowerOffType;
    private boolean mIsPoweredOn;
    private Thread mThreadRadioStart;
    private NRAudioFCListener mAudioFocusListener;

    private static final int MSG_SHOW_CALLBACK_RESULT = 1;
    private static final int MSG_SHOW_SCANNING_RESULT = 2;
    private static final int MSG_AUDIOFOCUS_CHANGED = 3;

    private Handler mHandler;

    private static int AudioManager_ROUTE_FM_HEADSET = 0;
    public static int AudioManager_ROUTE_FM_SPEAKER = 1;

    private int mAudioRouting = AudioManager_ROUTE_FM_HEADSET;

    private IRadioEventListener mListener;
    private AudioManager mAudioManager;

    private IFMRadioService mIFMRadioService = null;
    private String mEvent = "";
    private String mScanningResult = "";
    private Context mContext;
    private boolean mConnectedToService = false;
    /**
     * Set when the start thread gives up waiting for the connection, and consumed by
     * onServiceConnected so that the focus request still happens once the service connects.
     */
    private boolean mPendingFocus = false;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            mConnectedToService = true;
            mIFMRadioService = IFMRadioService.Stub.asInterface(service);
            try {
                // Registering here is what routes the service's results into onCommandComplete
                // below.
                mIFMRadioService.registerCallback(mCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "FMRadioService registration fail: " + e.getMessage());
            }
            // The flag is read and cleared under the same lock the start thread holds when it sets
            // it.
            synchronized (FmRadioMotorola.this) {
                if (!mPendingFocus) {
                    return;
                }
                mPendingFocus = false;
            }
            // A new thread keeps the 500 ms wait and the remote calls in updateAudioFocus off the
            // thread that delivers this connection callback.
            new Thread(() -> updateAudioFocus()).start();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mIFMRadioService keeps its old reference.
            mConnectedToService = false;
            Log.d(TAG, "enter on onServiceDisconnected ");
        }
    };

    private IFMRadioServiceCallback mCallback = new IFMRadioServiceCallback.Stub() {

        @Override
        public void onCommandComplete(int action, int status, String extra) throws RemoteException {
            mEvent = "Callback: " + action + "  Status=" + status;
            switch (action) {
                case 0:
                case 1:
                    // For actions 0 and 1 the radio is unmuted, which undoes the setMute(1) issued
                    // in updateAudioFocus, and extra is parsed as kHz.
                    mIFMRadioService.setMute(0);
                    int freq = Integer.parseInt(extra);
                    // The listener hears only real changes: with mCurrFreqKHz 92300 and extra
                    // "101100", it gets 101100000 Hz and the field becomes 101100.
                    if (freq != mCurrFreqKHz) {
                        mCurrFreqKHz = freq;
                        mListener.onSignalStrengthChanged(1);
                        mListener.onRadioFrequencyChanged(freq*1000, 0);
                    }
                    break;
                case 4:
                case 5:
                case 6:
                    mListener.onSignalStrengthChanged(3);
                    break;
                case 10:
                    try {
                        // Only a full power-off (type 1) unregisters and unbinds; after a
                        // transient one (type 2) the binding stays so powerOnTransient can
                        // re-enable FM.
                        if (mCurrRadioPowerOffType == 1) {
                            if(mIFMRadioService != null) {
                                mIFMRadioService.unregisterCallback(mCallback);
                            }
                            if (mConnectedToService) {
                                mContext.unbindService(mConnection);
                            }
                            mConnectedToService = false;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    mIsPoweredOn = false;
                    mListener.onRadioPoweredOff(mCurrRadioPowerOffType);
                    break;
                case 25:
                    // Updates the stored frequency during a scan without notifying the listener,
                    // so getCurrentFrequency still follows the scan.
                    mCurrFreqKHz = Integer.parseInt(extra);
                    mScanningResult = "In progress,found:  " + extra;
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void init(Context context) {

        Log.d(TAG, "init");
        mContext = context;
        mConnectedToService = false;
        // new Handler() binds to the calling thread's Looper, so onRadioEnabled's delayed update
        // later runs on the thread that called init.
        mHandler = new Handler();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void setRadioCallback(IRadioEventListener listener) {
        mListener = listener;
    }

    @Override
    public boolean getIsPoweredOn() {
        return mIsPoweredOn;
    }

    @Override
    public boolean getIsMuted() {
        boolean isMute = false;
        try {
            // Returns false when the remote call throws.
            isMute = mIFMRadioService.isMute();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isMute;
    }

    private void powerOffTransient() {
        Log.d(TAG, "powerOffTransient");
        boolean enableResult = false;
        // Set before disable so that the completion callback for this power-off reads type 2.
        mCurrRadioPowerOffType = 2;
        try {
            mIFMRadioService.disable();
            // Reading isFmOn after disable passes the service's actual state to notifyFMStatus.
            enableResult = mIFMRadioService.isFmOn();
            notifyFMStatus(enableResult);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                RecordFmAudio.getInstance().enableFmAudio(false);
            }
            mIsPoweredOn = false;
        } catch (RemoteException e) {
            Log.e(TAG, "Enable Exception: " + enableResult + e.getMessage());
        }
    }

    private void powerOnTransient() {
        Log.d(TAG, "powerOnTransient");
        boolean enableResult = false;
        try {
            // Does nothing if the service never connected.
            if (mIFMRadioService != null) {
                mIFMRadioService.enable(0);
                mIFMRadioService.setMute(0);
                enableResult = mIFMRadioService.isFmOn();
                // One retry after 500 ms; if FM is still off, onRadioEnabled is skipped and the
                // listener is not told.
                if (!enableResult){
                    Thread.sleep(500);
                    enableResult = mIFMRadioService.isFmOn();
                }
                if (enableResult) {
                    onRadioEnabled();
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Enable Exception: " + enableResult + e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void powerOffAsync() {
        boolean enableResult = false;
        // Type 1 makes the action-10 callback unregister and unbind, and clearing mPendingFocus
        // stops a connection that arrives later from requesting focus.
        mCurrRadioPowerOffType = 1;
        mPendingFocus = false;
        try {
            if (mIFMRadioService != null) {
                enableResult = mIFMRadioService.isFmOn();
                mIFMRadioService.disable();
                enableResult = mIFMRadioService.isFmOn();
                notifyFMStatus(enableResult);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    RecordFmAudio.getInstance().enableFmAudio(false);
                }
                if(mAudioFocusListener != null) {
                    mAudioFocusListener.setDisabled(true);
                }
                mIsPoweredOn = false;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Enable Exception: " + enableResult + e.getMessage());
        }
    }

    @Override
    public void powerOnAsync(int startingFrequency, int region) {
        // An interrupted earlier start thread that is still in its sleep loop returns without
        // requesting focus.
        if (mThreadRadioStart != null) {
            mThreadRadioStart.interrupt();
        }

        mThreadRadioStart = new Thread(() -> {
                mPendingFocus = false;
                // An existing connection is reused, so a second power-on does not bind again.
                if (!mConnectedToService) {
                    Intent intent = new Intent("com.motorola.android.fmradio.FMRADIO_SERVICE");
                    // createExplicitFromImplicitIntent returns null unless exactly one service
                    // matches the action.
                    Intent explicitIntent = createExplicitFromImplicitIntent(mContext, intent);
                    mContext.bindService(explicitIntent, mConnection, Context.BIND_AUTO_CREATE);
                }

                // startingFrequency is in Hz: 101100000 becomes 101100 kHz, which onRadioEnabled
                // later tunes to.
                mCurrFreqKHz = startingFrequency / 1000;
                // Wait up to 1.5 s for the service connection
                int count = 0;
                // 15 polls of 100 ms give at most 1.5 s. If the service has not connected by then,
                // focus is requested once it connects.
                while (!mConnectedToService && count < 15) {
                    try {
                        Thread.sleep(100);
                        count++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // Checked under the lock that onServiceConnected uses, so a connection that
                // arrives after the timeout finds mPendingFocus set.
                synchronized (FmRadioMotorola.this) {
                    if (!mConnectedToService) {
                        mPendingFocus = true;
                        return;
                    }
                }
                updateAudioFocus();
        });
        mThreadRadioStart.setName("MotorolaRadioStart");
        mThreadRadioStart.start();
    }

    /**
     * Disables any previous focus listener before replacing it and records a gain first, and the
     * radio is enabled only if the focus request is granted; otherwise nothing else happens.
     */
    private void updateAudioFocus() {
        if (mAudioFocusListener != null) {
            mAudioFocusListener.disable();
        }
        mAudioFocusListener = new NRAudioFCListener(this);
        mAudioFocusListener.setLastAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        int result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try {
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                boolean res = false;
                try {
                    res = mIFMRadioService.enable(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Enabling happens muted; unmuting waits for the service to report action 0 or 1,
                // the callback case that calls setMute(0).
                boolean muted = mIFMRadioService.setMute(1);

                boolean enableResult = mIFMRadioService.isFmOn();
                notifyFMStatus(enableResult);
                if (!enableResult){
                    Log.d(TAG, "waiting 500ms");
                    Thread.sleep(500);
                    enableResult = mIFMRadioService.isFmOn();
                }
                if (enableResult) {
                    onRadioEnabled();
                }
                Log.d(TAG, "enable return=" + res + ",isFmOn=" + enableResult + ",muted=" + muted);
            }
        }catch(Exception e1){
            e1.printStackTrace();
        }
    }

    private static Intent createExplicitFromImplicitIntent(Context context,
                                                           Intent implicitIntent) {

        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        // Make sure only one match was found
        Intent explicitIntent = null;
        // Zero or several matches give null, because an explicit component can only be chosen when
        // the match is unique.
        if (resolveInfo != null && resolveInfo.size() == 1) {
            ResolveInfo serviceInfo = resolveInfo.get(0);
            // Get component info and create ComponentName
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            // Create a new intent. Use the old one for extras and such reuse
            explicitIntent = new Intent(implicitIntent);

            // Set the component to be explicit
            explicitIntent.setComponent(component);
        }

        return explicitIntent;
    }

    @Override
    public void mute() {
        try {
            mIFMRadioService.setMute(1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unmute() {
        try {
            mIFMRadioService.setMute(0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCurrentFrequency() {
        // Converts the stored kHz back to Hz.
        return mCurrFreqKHz * 1000;
    }

    /* Get frequency changed event in callback method */
    @Override
    public void setFrequencyAsync(int frequencyHz) {
        boolean tune = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and later the recorder's frame state is reset before each retune.
            RecordFmAudio.getInstance().resetFrame();
        }
        try {
            // Integer division drops the sub-kHz part: 101150500 Hz tunes to 101150; mCurrFreqKHz
            // changes only when the callback reports the new frequency.
            mIFMRadioService.tune(frequencyHz / 1000);
        } catch (RemoteException e) {
            Log.e(TAG, "tune Exception: " + tune + e.getMessage());
        }
    }

    @Override
    public void tuneAsync(int direction) {
        // Steps from the last reported frequency: 92300 + 200*1 = 92500, while 87500 - 200 = 87300
        // wraps to 107900 and 107900 + 200 = 108100 wraps to 87500.
        int newFrequency = mCurrFreqKHz + mFrequencyStep * direction;
        Log.d(TAG, "tune(" + newFrequency + ");");
        if (newFrequency < 87500) {
            newFrequency = 107900; // band wrap
        }
        if (newFrequency > 107900) {
            newFrequency = 87500; // band wrap
        }
        setFrequencyAsync(newFrequency * 1000);
    }

    @Override
    public void seekAsync(int direction) {
        try {
            // Negative directions send 1, zero or positive send 0.
            mIFMRadioService.seek(direction < 0 ? 1 : 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getCurrentRDSRadioText() {
        // RDS data is not provided; all four RDS getters return null.
        return null;
    }

    @Override
    public String getCurrentRDSProgramIdentification() {
        return null;
    }

    @Override
    public String getCurrentRDSProgramService() {
        return null;
    }

    @Override
    public int[] getCurrentRDSAlternativeFrequencies() {
        return null;
    }

    @Override
    public void toggleSpeaker(boolean forceSpeaker) {
        int routing = forceSpeaker ? AudioManager_ROUTE_FM_SPEAKER : AudioManager_ROUTE_FM_HEADSET;
        // The routing is stored even without a service, so onRadioEnabled applies it on the next
        // enable.
        mAudioRouting = routing;
        try {
            if (mIFMRadioService != null)
                mIFMRadioService.setFMRouting(routing);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void serviceShuttingDown() {
        Log.d(TAG, "serviceShuttingDown");
        // Turns the radio off first and then drops the focus listener so that later focus events
        // do not power it back on.
        powerOffAsync();
        if (mAudioFocusListener != null) {
            mAudioFocusListener.disable();
        }
    }

    @Override
    public void powerOnAsync(int frequency, int HDSubChannel, int region) {

    }

    @Override
    public boolean getSupportHD() {
        return false;
    }

    @Override
    public void setFrequencyAsync(int frequency, int HDSubChannel) {
        setFrequencyAsync(frequency);
    }

    @Override
    public void setBinder(IFmBind binder) {

    }

    private void onRadioEnabled() {
        try {
            // Routing is applied before tuning, so a speaker choice made while off takes effect on
            // enable.
            mIFMRadioService.setFMRouting(mAudioRouting);
            mIFMRadioService.tune(mCurrFreqKHz);
            notifyFMStatus(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED) {
                // Audio capture is set up only on Android M and later, and only if RECORD_AUDIO
                // has been granted.
                RecordFmAudio.getInstance().intiAudio(true);
            }
            // The delay is scheduled on the Handler, so its thread (the one that called init) is
            // not blocked. mIsPoweredOn and the listener are updated only after one second.
            mHandler.postDelayed(() -> {
                mIsPoweredOn = true;
                mListener.onRadioPoweredOn();
                // Reports mCurrFreqKHz as it is when the delayed task runs, so a callback that
                // arrives within the second is reflected.
                mListener.onRadioFrequencyChanged(mCurrFreqKHz * 1000, 0);
            }, 1000);

        } catch (RemoteException e) {
            Log.e(TAG, "Failed in enable_complete: " + e.getMessage());
        }
    }

    private void notifyFMStatus(boolean isFMOn) {
        try {
            // Only below Android M is the status forwarded to the service; callers on M and later
            // toggle RecordFmAudio instead, and any exception is only printed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mIFMRadioService.notifyFMStatus(isFMOn);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isBluAdapter() {
        // Always reports that this is not the Blu adapter.
        return false;
    }

}
