/*
 * Drives an FM radio that runs in a separate bound service, reached through the IFMRadioService
 * binder, and reports its state to an IRadioEventListener. powerOnAsync starts a worker thread
 * that binds the service when needed, polls for the connection, requests audio focus and turns FM
 * on; onRadioEnabled then routes audio, tunes, and posts the power-on and frequency events through
 * the Handler. Audio-focus events come back through IAudioFocusListener and either power the radio
 * off or re-enable it. init must run first, since it sets the context, Handler and AudioManager.
 * Tuning, muting and seeking use the binder set in onServiceConnected, so they rely on a completed
 * bind.
 */
package com.altelor.radioadapters;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.caf.fmradio.IFMRadioService;
import com.caf.fmradio.IFMRadioServiceCallbacks;
import com.altelor.core.interfaces.IFmBind;
import com.altelor.core.interfaces.IFmLocalTune;
import com.altelor.core.interfaces.IFmRadio;
import com.altelor.core.interfaces.IRadioEventListener;
import com.altelor.nextradio.fmradio.IAudioFocusListener;
import com.altelor.utils.AppUsageProperties;

import java.util.List;

/**
 * Frequencies are held in kHz inside the class and exchanged with callers in Hz; the tune step is
 * also in kHz.
 */
public class FmRadioQualComm implements IFmRadio, IFmLocalTune, IAudioFocusListener {
    private final static String pkgName = "com.caf.fmradio";
    private static final String targetClassName = pkgName + ".FMRadioService";
    private static final String TAG = "FmRadioQualComm";
    /**
     * Current frequency in kHz; 92300 stays in effect until a power-on or tune stores another
     * value.
     */
    private int mCurrFreqKHz = 92300;
    private boolean mIsPoweredOn;
    private int mLastAudioFocusChange;
    private Handler mHandler;
    private Context mContext;
    private int mAudioRouting = 0;
    /**
     * Default of 200 kHz is replaced by withTuneStep and used by tuneAsync.
     */
    private int mFrequencyStep = 200; //in kHz
    private IRadioEventListener mListener;
    public int getCurrentFrequency() {
        // Converts the stored kHz to Hz, e.g. 92300 becomes 92,300,000.
        return mCurrFreqKHz * 1000;
    }

    /**
     * Returns true only when the explicit intent for the service class resolves to exactly one
     * service whose class name contains the package name. Otherwise it scans the running services
     * for a class name equal to the package or service class name, ignoring case. Zero or several
     * resolved services give false.
     */
    static boolean checkForLibrary(Context c) {
        PackageManager pm = c.getPackageManager();
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkgName, targetClassName));
        List<ResolveInfo> list = pm.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null && (list.size() == 1)){
            ResolveInfo info = list.get(0);
            // This local shadows the static pkgName, so the static field is qualified with the
            // class name below.
            String pkgName = info.serviceInfo.packageName;
            if (info.serviceInfo.name.contains(FmRadioQualComm.pkgName)){
                return true;
            }
            else{
                ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
                if (manager != null) {
                    // Integer.MAX_VALUE asks for the running services with no practical limit on
                    // their count.
                    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                            Integer.MAX_VALUE)) {
                        String service_name = service.service.getClassName();
                        if(service_name.equalsIgnoreCase(FmRadioQualComm.pkgName) ||
                                service_name.equalsIgnoreCase(FmRadioQualComm.targetClassName)){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void withTuneStep(int tuneStep) {
        // The step arrives in units of 100 kHz: 2 gives the default 200 kHz, 1 gives 100 kHz.
        mFrequencyStep = tuneStep * 100;
    }

    @Override
    public void audioFocusLossTransient() {
        // The listener is told first, then only the local power flag is cleared; the service is
        // not turned off, so a later gain can resume through powerOnTransient.
        mListener.onRadioPoweredOff(2);
        powerOffTransient();
    }

    @Override
    public void audioFocusChange(boolean isGain) {
        // A gain re-enables without requesting focus again; a loss fully powers off.
        if(isGain){
            powerOnTransient();
        }else{
            powerOffAsync();
        }
    }

    @Override
    public void audioFocusLoss() {
        powerOffAsync();
    }

    @Override
    public void init(Context context) {
        Log.d(TAG, "init");
        mContext = context;
        mConnectedToService = false;
        mHandler = new Handler();
        mAudioManager = AppUsageProperties.getInstance().getAudioManager();
    }

    @Override
    public void setRadioCallback(IRadioEventListener listener) {
        mListener = listener;
    }

    public boolean getIsPoweredOn() {
        return mIsPoweredOn;
    }

    private void powerOffTransient() {
        mIsPoweredOn = false;
    }

    /**
     * Does not turn FM on itself: it waits 500 ms once if the service does not yet report FM on,
     * and re-enables routing and tuning only when it is on by then.
     */
    private void powerOnTransient() {
        try {
            boolean isFmOn = mIFMRadioService.isFmOn();
            if (!isFmOn) {
                Thread.sleep(500);
                isFmOn = mIFMRadioService.isFmOn();
            }
            if (isFmOn) {
                onRadioEnabled();
            }
        }
        catch (RemoteException | InterruptedException e){
            e.printStackTrace();
        }
    }
    public void powerOffAsync() {
        try{
            // The focus listener is disabled and the power flag cleared only when fmOff does not
            // throw.
            mIFMRadioService.fmOff();
            if (mAudioFocusListener != null) {
                mAudioFocusListener.setDisabled(true);
            }
            mIsPoweredOn = false;
        }catch(RemoteException e){
            e.printStackTrace();
        }
    }

    /**
     * Holds the latest start thread so a new power-on request can interrupt the previous one.
     */
    private Thread mThreadRadioStart;
    public void powerOnAsync(final int desiredFrequencyHz, final int tuneOption) {
        if (mThreadRadioStart != null) {
            // An earlier start that is still polling for the binding returns when its sleep is
            // interrupted.
            mThreadRadioStart.interrupt();
        }
        mThreadRadioStart = new Thread(() -> {
            if (!mConnectedToService) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkgName, targetClassName));
                // BIND_AUTO_CREATE creates the service if it is not running; binding is skipped
                // while already connected.
                mContext.bindService(intent, mConnection,
                        Context.BIND_AUTO_CREATE);
            }
            // Stored before the wait so onRadioEnabled tunes to it, e.g. 98,100,000 Hz becomes
            // 98100 kHz.
            mCurrFreqKHz = (desiredFrequencyHz / 1000);
            int waitTimeMs = 0;
            // waitTimeMs counts 100 ms polls, not milliseconds, so the wait lasts at most 15
            // polls, about 1.5 s. Focus is requested after the loop whether or not the connection
            // arrived.
            while (!mConnectedToService && waitTimeMs < 15) {
                try {
                    Thread.sleep(100);
                    waitTimeMs++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
            updateAudioFocusChange();
        });
        mThreadRadioStart.setName("RadioStart");
        mThreadRadioStart.start();
    }

    /**
     * Replaces any previous focus listener with a new one, requests music focus, and only when
     * focus is granted makes sure FM is on and then enables the radio.
     */
    private void updateAudioFocusChange() {
        NRAudioFCListener audioFocusListener;
        if (mAudioFocusListener != null) {
            mAudioFocusListener.disable();
        }
        audioFocusListener = new NRAudioFCListener(this);
        mAudioFocusListener = audioFocusListener;
        // The new listener starts with AUDIOFOCUS_GAIN recorded as its last change, before the
        // request is made.
        mAudioFocusListener.setLastAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        int result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Starts false so that a failed query falls through to the retry below.
            boolean isFmOn = false;
            try {
                isFmOn = mIFMRadioService.isFmOn();
                if (!isFmOn) {
                    mIFMRadioService.fmOn();
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                }
                catch (Exception next){
                    next.printStackTrace();
                    return;
                }
            }
            // retry once if the radio did not report being on
            try {
                // After 500 ms, fmOn is called again and the state re-read; onRadioEnabled runs
                // only when the service reports FM on.
                if (!isFmOn) {
                    Thread.sleep(500);
                    mIFMRadioService.fmOn();
                    isFmOn = mIFMRadioService.isFmOn();
                }
                if (isFmOn) {
                    onRadioEnabled();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routing happens before tuning. The power flag and listener events are set on the Handler's
     * thread after a 1 s delay, so mIsPoweredOn stays false until then.
     */
    private void onRadioEnabled() {
        try {
            mIFMRadioService.routeAudio(mAudioRouting);
            mIFMRadioService.tune(mCurrFreqKHz);
            mHandler.postDelayed(() -> {
                mIsPoweredOn = true;
                mListener.onRadioPoweredOn();
                // The frequency is sent in Hz, e.g. 98100 kHz is reported as 98,100,000.
                mListener.onRadioFrequencyChanged((mCurrFreqKHz * 1000), 0);
            }, 1000);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean getIsMuted() {
        try {
            // A failed remote call is reported as not muted.
            return mIFMRadioService.isMuted();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }


    public void mute() {
        try {
            mIFMRadioService.mute();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unmute() {
        try {
            mIFMRadioService.unMute();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setFrequencyAsync(final int desiredFrequencyHz) {
        // Integer division drops any part below 1 kHz, e.g. 98,150,500 Hz becomes 98150. The local
        // value is updated even when the remote tune throws.
        mCurrFreqKHz = desiredFrequencyHz / 1000; // set our state so that functional state of the app is as expected
        try {
            mIFMRadioService.tune(desiredFrequencyHz / 1000);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives service events once registered in onServiceConnected; these calls arrive on binder
     * threads. RDS text is forwarded directly, tune status goes through the Handler, and most
     * other events do nothing.
     */
    private IFMRadioServiceCallbacks mCallback = new IFMRadioServiceCallbacks.Stub() {

        @Override
        public void onTuneStatusChanged() throws RemoteException {
            // Tune status reports the locally stored frequency, not one read back from the
            // service.
            FmRadioQualComm.this.notifyNRAdapter();
        }

        @Override
        public void onRadioTextChanged() throws RemoteException {
            // Both radio text and program service are fetched on a radio-text change;
            // onProgramServiceChanged itself does nothing.
            mListener.onRadioRDSRadioTextChanged(mIFMRadioService.getRadioText());
            mListener.onRadioRDSProgramServiceChanged(mIFMRadioService.getProgramService());
        }

        @Override
        public void onProgramServiceChanged() throws RemoteException {
        }

        @Override
        public void onAlternateFrequencyChanged() throws RemoteException {
        }

        @Override
        public void onSignalStrengthChanged() throws RemoteException {
            mListener.onSignalStrengthChanged(3);
        }

        @Override
        public void onAudioUpdate(boolean isStereo) throws RemoteException {
        }

        @Override
        public void onSearchComplete() throws RemoteException {
        }

        @Override
        public void onSearchListComplete() throws RemoteException {
            Log.e(TAG, "onSearchListComplete: " );
        }

        @Override
        public void onStationRDSSupported(boolean isRDSSupported) throws RemoteException {
        }

        @Override
        public void onMute(boolean isMuted) throws RemoteException {
            // Repeats the reported mute state back to the service by issuing the same mute or
            // unmute.
            if(isMuted)
                mute();
            else
                unmute();
        }

        @Override
        public void onRecordingStarted() throws RemoteException {
            Log.e(TAG, "onRecordingStarted: " );
        }

        @Override
        public void onRecordingStopped() throws RemoteException {
        }

        @Override
        public void onRadioReset() throws RemoteException {
        }

        @Override
        public void onExtenRadioTextChanged() throws RemoteException {
        }

        @Override
        public void onDisabled() throws RemoteException {
        }

        @Override
        public void onEnabled() throws RemoteException {
        }

        @Override
        public void onSeekNextStation() throws RemoteException {
        }
    };

    private void notifyNRAdapter() {
        // Posting moves the listener call onto the Handler's thread; exceptions from the listener
        // are caught and printed there.
        mHandler.post(() -> {
            try {
                mListener.onRadioFrequencyChanged((mCurrFreqKHz * 1000), 0);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        });
    }
    public void tuneAsync(int direction) {
        // direction multiplies the step, so its sign picks up or down. Band edges wrap: 87500 down
        // by 200 gives 87300, which becomes 107900; 107900 up by 200 gives 108100, which becomes
        // 87500.
        int desiredFrequencyKHz = mCurrFreqKHz + (direction * mFrequencyStep);
        Log.d(TAG, "tune(" + desiredFrequencyKHz + ");");
        if (desiredFrequencyKHz < 87500) {
            desiredFrequencyKHz = 107900;
        }
        if (desiredFrequencyKHz > 107900) {
            desiredFrequencyKHz = 87500;
        }
        setFrequencyAsync(desiredFrequencyKHz * 1000);
    }

    public void seekAsync(int direction) {
        try {
            // Direction 0 passes false to seek; every other value passes true.
            if (direction == 0){
                mIFMRadioService.seek(false);
            }else{
                mIFMRadioService.seek(true);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void toggleSpeaker(boolean isOn) {
        try {
            // The null check makes this a no-op before the first binding.
            if (mIFMRadioService != null)
                mIFMRadioService.enableSpeaker(isOn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Powers off, unregisters callbacks and unbinds only while bound. The focus listener is
     * disabled and audio focus abandoned in either case.
     */
    public void serviceShuttingDown() {
        if (mIFMRadioService != null){
            powerOffAsync();
            try {
                mIFMRadioService.unregisterCallbacks();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Cleared here because onServiceDisconnected is not called for a deliberate
            // unbindService.
            mConnectedToService = false;
        }
        if(mAudioFocusListener != null){
            mAudioFocusListener.disable();
        }
    }

    /**
     * Set in onServiceConnected, cleared on disconnect and shutdown, and polled by the start
     * thread.
     */
    private boolean mConnectedToService = false;
    /**
     * Binder proxy, null until the first connection; a disconnect does not clear it.
     */
    private IFMRadioService mIFMRadioService = null;
    private AudioManager mAudioManager;
    private NRAudioFCListener mAudioFocusListener;

    private ServiceConnection mConnection = new ServiceConnection() {

        /**
         * Binding this service to the FMService.
         */
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mConnectedToService = true;
            mIFMRadioService = IFMRadioService.Stub.asInterface(service);
            try {
                // A failed registration is ignored, so the connection stays in place without event
                // callbacks.
                mIFMRadioService.registerCallbacks(mCallback);
            } catch (RemoteException e) {
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Called when the connection with the service has been lost
            mConnectedToService = false;
        }
    };

    @Override
    public void setBinder(IFmBind binder) {

    }

    /**
     * Returns null; RDS text and program service reach callers only through the listener calls in
     * mCallback.
     */
    @Override
    public String getCurrentRDSProgramIdentification() {
        return null;
    }

    @Override
    public String getCurrentRDSProgramService() {
        return null;
    }

    @Override
    public String getCurrentRDSRadioText() {
        return null;
    }

    @Override
    public int[] getCurrentRDSAlternativeFrequencies() {
        return null;
    }

    @Override
    public void setFrequencyAsync(int desiredFrequencyHz, int tuneOption) {
        setFrequencyAsync(desiredFrequencyHz);
    }
    @Override
    public void powerOnAsync(int desiredFrequencyHz, int tuneOption, int stationType) {}

}
