/*
 * Adapts a bound FM radio system service to the app's radio, local-tune and audio-focus
 * interfaces. powerOnAsync binds the service from a background thread, and onServiceConnected then
 * registers the callback stub and requests audio focus. When focus is granted, FM is switched on
 * (with one retry after 500 ms), tuned to the stored frequency, and the listener is told it is
 * powered on one second later through the Handler. Service callbacks update mCurrFreqKHz and
 * forward changes on the Handler, while focus loss or a disable event runs powerOffAsync, which
 * switches FM off, unbinds and reports power off. init must run first, because binding, focus
 * requests and posting use the context, AudioManager and Handler it sets.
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

import com.hmdglobal.fmradioservice.IFMRadioService;
import com.hmdglobal.fmradioservice.IFMRadioServiceCallbacks;
import com.altelor.core.interfaces.IFmBind;
import com.altelor.core.interfaces.IFmLocalTune;
import com.altelor.core.interfaces.IFmRadio;
import com.altelor.core.interfaces.IRadioEventListener;
import com.altelor.nextradio.fmradio.IAudioFocusListener;

import java.util.List;

public class FmRadioNokiaAdapter implements IFmRadio, IFmLocalTune, IAudioFocusListener {

  /**
   * Holds 1000 times the value passed to the service's tune: the default 92300 * 1000 is sent as
   * tune(92300).
   */
  private int mCurrFreqKHz = 92300 * 1000;
  private IRadioEventListener mListener;
  /**
   * Added to the tune value once per tuneAsync step; withTuneStep(2) sets it to 200, so 92300
   * becomes 92500.
   */
  private int mFrequencyStep = 200;
  /**
   * Set true only by the delayed post in notifyPowerOnStatus, and cleared by powerOffAsync and
   * transient focus loss.
   */
  private boolean mIsPoweredOn;
  private AudioManager mAudioManager;
  private NRAudioFCListener mAudioFocusListener;
  private Context mContext;
  /**
   * Guards both binding and unbinding: powerOnAsync binds only while it is false, and
   * unBindService unbinds only while it is true.
   */
  private boolean mConnectedToService = false;
  private Handler mHandler;
  private Thread mThreadRadioStart;
  private static final String TAG = "FmRadioNokiaAdapter";
  private  static final String pkgName = "com.hmdglobal.fmradioservice";
  private  static final String targetClassName = "com.hmdglobal.fmradioservice.FMRadioService";
  private IFMRadioService mIFMRadioService = null;

  /**
   * Returns true only if exactly one service matches the explicit component and its class name
   * contains the package name. Otherwise, with that single match, it returns true if a running
   * service's class name equals the package or target class name, ignoring case. With zero or
   * several matches it returns false without looking at running services.
   */
  static boolean checkForLibrary(Context context) {
    PackageManager packageManager = context.getPackageManager();
    Intent intent = new Intent();
    intent.setComponent(new ComponentName(pkgName,targetClassName));
    List<ResolveInfo> list = packageManager.queryIntentServices(intent,PackageManager.MATCH_DEFAULT_ONLY);
    if (list != null && list.size() == 1) {
      if(list.get(0).serviceInfo.name.contains(pkgName))
        return true;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                String className = service.service.getClassName();
                if(className.equalsIgnoreCase(pkgName))
                {
                    return true;
                }
                if(className.equalsIgnoreCase(targetClassName))
                {
                    return true;
                }
        }
			}
    }
		return false;
	}

  private ServiceConnection mConnection = new ServiceConnection() {

    // Callbacks are registered before the audio focus request, so events raised while FM switches
    // on reach mCallback. A RemoteException here unbinds the service and clears mConnectedToService.
    public void onServiceConnected(ComponentName className, IBinder service) {
      // Set before the interface is obtained, so a later start thread sees the binding and does
      // not call bindService again.
      mConnectedToService = true;
      // This is called when the connection with the service has been
      // established, giving us the object we can use to
      // interact with the service.  We are communicating with our
      // service through an IDL interface, so get a client-side
      // representation of that from the raw service object.
      mIFMRadioService = IFMRadioService.Stub.asInterface(service);
      // Register for radio service events.
      try {
        mIFMRadioService.registerCallbacks(mCallback);
        updateAudioFocusChange();
      } catch (RemoteException r) {
        r.printStackTrace();
        unBindService();
      }
    }
    public void onServiceDisconnected(ComponentName className) {
      // This is called when the connection with the service has been
      // unexpectedly disconnected -- that is, its process crashed.
      mConnectedToService = false;
    }
  };

  private IFMRadioServiceCallbacks mCallback = new IFMRadioServiceCallbacks.Stub() {

    @Override
    public void onEnabled() throws RemoteException {
      Log.d(TAG, "onEnabled: ");
      // The stored frequency is passed, but the start thread only binds when not yet connected, so
      // while bound this adds no further step.
      powerOnAsync(mCurrFreqKHz,0);
    }

    @Override
    public void onDisabled() throws RemoteException {
      // Switches FM off, unbinds and reports power off with reason 1, as for a focus loss.
      powerOffAsync();
      Log.d(TAG, "onDisabled: ");
    }

    @Override
    public void onRadioReset() throws RemoteException {
      Log.d(TAG, "onRadioReset: ");
    }

    @Override
    public void onTuneStatusChanged(int freq) throws RemoteException {
      Log.d(TAG, "onTuneStatusChanged: "+freq);
      // Converts the service's frequency back to the stored scale, e.g. 98100 becomes 98100000,
      // before the listener is told on the Handler thread.
      mCurrFreqKHz = freq * 1000;
      notifyNRAdapter();

    }

    @Override
    public void onRadioTextChanged() throws RemoteException {
      // Both strings are fetched from the service on each change and pushed to the listener from
      // the binder thread; the RDS getters below do not cache them.
      mListener.onRadioRDSRadioTextChanged(mIFMRadioService.getRadioText());
      mListener.onRadioRDSProgramServiceChanged(mIFMRadioService.getProgramService());

    }

    @Override
    public void onAlternateFrequencyChanged() throws RemoteException {
      Log.d(TAG, "onAlternateFrequencyChanged: ");
    }

    @Override
    public void onSignalStrengthChanged() throws RemoteException {
      // Reports the fixed level 3 instead of a value read from the service.
      mListener.onSignalStrengthChanged(3);
    }

    @Override
    public void onSearchComplete(int freq) throws RemoteException {
      // A finished seek is handled like a tune change: store the frequency scaled by 1000, then
      // notify on the Handler.
      mCurrFreqKHz = freq * 1000;
      Log.d(TAG, "onSearchComplete: "+freq);
      notifyNRAdapter();
    }

    @Override
    public void onProgramServiceChanged() throws RemoteException {

    }

    @Override
    public void onMute(boolean mute) throws RemoteException {
      // Forwards the service's mute state back through mute and unmute, which call the service
      // again.
      if(mute)
        mute();
      else
        unmute();
    }

    @Override
    public void onAudioUpdate(boolean playing) throws RemoteException {
      Log.d(TAG, "onAudioUpdate: "+playing);
    }

    @Override
    public void onStationRDSSupported(boolean snr) throws RemoteException {
      Log.d(TAG, "onStationRDSSupported: ");
    }

    @Override
    public void getStationParamCb(int RSSI, int MOVINGAVG) throws RemoteException {

    }

    @Override
    public void getBlendCb(int BLEND, int AUDIOLEV) throws RemoteException {

    }

    @Override
    public void getChDetThCb(int v4, int v6) throws RemoteException {

    }

    @Override
    public void getStationDbgParamCb(int PILOTRSSI, int SIGNALRSSI) throws RemoteException {

    }

    @Override
    public void getSigThCb(int SIGRSSI, int SIGCNR) throws RemoteException {

    }

    @Override
    public void DefDataRdCb(int defDataId, int value) throws RemoteException {

    }

    @Override
    public void setBlendCb(int j) throws RemoteException {

    }

    @Override
    public void DefDataWrtCb(int value) throws RemoteException {

    }

    @Override
    public void setChDetThCb(int j) throws RemoteException {

    }

    @Override
    public void onSearchListComplete() throws RemoteException {

    }

    @Override
    public void onRecordingStopped() throws RemoteException {
      Log.d(TAG, "onRecordingStopped: ");
    }

    @Override
    public void onExtenCountryCodeChanged() throws RemoteException {

    }

    @Override
    public void onExtenRadioTextChanged() throws RemoteException {
      Log.d(TAG, "onExtenRadioTextChanged: ");
    }

    @Override
    public void onRecordingStarted() throws RemoteException {
      Log.d(TAG, "onRecordingStarted: ");
    }

    @Override
    public void onSeekNextStation() throws RemoteException {
      Log.d(TAG, "onSeekNextStation: ");
    }

    @Override
    public void onA2DPConnectionstateChanged(boolean state) throws RemoteException {
      Log.d(TAG, "onA2DPConnectionstateChanged: "+state);
    }

    @Override
    public void onFmAudioPathStarted() throws RemoteException {
      Log.d(TAG, "onFmAudioPathStarted: ");
    }

    @Override
    public void onFmAudioPathStopped() throws RemoteException {
      Log.d(TAG, "onFmAudioPathStopped: ");
    }
  };

  @Override
  public void audioFocusLossTransient() {
    // Reports reason 2 and clears the power flag, but neither switches FM off nor unbinds, unlike
    // a full loss.
    onRadioPoweredOff(2);
    mIsPoweredOn = false;
  }

  @Override
  public void audioFocusChange(boolean focusGain) {
    // A gain needs no action here; only a loss powers the radio off.
    if (!focusGain) {
      powerOffAsync();
    }
  }

  @Override
  public void audioFocusLoss() {
    powerOffAsync();
  }

  @Override
  public void init(Context mContext) {
    Log.d(TAG, "init");
    this.mContext = mContext;
    mConnectedToService = false;
    // Created without a Looper argument, so it belongs to the calling thread's Looper, and every
    // delayed power-on notice and frequency notice runs on that thread.
    mHandler = new Handler();
    mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
  }

  @Override
  public void setRadioCallback(IRadioEventListener callback) {
    this.mListener = callback;
  }

  @Override
  public boolean getIsPoweredOn() {
    return mIsPoweredOn;
  }

  @Override
  public void powerOnAsync(int frequency, int timeOut, int i) {

  }

  @Override
  public void withTuneStep(int step) {
    // Scales the step by 100 into tune units, e.g. 1 gives 100 and 2 gives 200.
    this.mFrequencyStep = step * 100;
  }

  @Override
  public void powerOffAsync() {

    // fmOff and the speaker switch run only while a service interface exists. Unbinding and the
    // power flag run either way, even if fmOff throws. In that case only the speaker switch is
    // skipped.
    try {
      if (mIFMRadioService != null) {
        mIFMRadioService.fmOff();
        toggleSpeaker(false);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    unBindService();
    if (mAudioFocusListener != null) {
      // Marks the current focus listener disabled so it no longer drives this adapter after power
      // off.
      mAudioFocusListener.setDisabled(true);
    }
    mIsPoweredOn = false;
  }

  @Override
  public void powerOnAsync(int frequency, int timeOut) {

    // An earlier start thread is interrupted and replaced by the new one.
    if (mThreadRadioStart != null) {
      mThreadRadioStart.interrupt();
    }

    // The frequency and timeout arguments are not used; after binding, tuning uses mCurrFreqKHz.
    mThreadRadioStart = new Thread(() -> {
      if (!mConnectedToService) {
        bindService();
      }
    });

    mThreadRadioStart.setName("RadioStart");
    mThreadRadioStart.start();
  }

  private void bindService() {

    Intent i = new Intent();
    i.setComponent(new ComponentName(pkgName, targetClassName));
    // BIND_AUTO_CREATE starts the service if needed; the power-on chain continues in
    // onServiceConnected, which Android calls on the main thread.
    mContext.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
  }

  private void unBindService() {
    try {
      // Unbinding twice is avoided by the flag; the listener gets reason 1 only when an unbind
      // actually happened, and any exception is printed and ignored.
      if(mConnection!=null && mConnectedToService) {
        mContext.unbindService(mConnection);
        mConnectedToService = false;
        onRadioPoweredOff(1);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void onRadioPoweredOff(int reason) {
    if (mListener != null) {
      mListener.onRadioPoweredOff(reason);
    }
  }


  private void updateAudioFocusChange() {

    // Disables any previous focus listener before replacing it, so only the newest one reacts to
    // focus changes.
    if (mAudioFocusListener != null) {
      mAudioFocusListener.disable();
    }

    mAudioFocusListener = new NRAudioFCListener(this);
    mAudioFocusListener.setLastAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    // Focus is requested for the music stream; if it is not granted, FM is neither switched on nor
    // announced, and the listener hears nothing.
    int res = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    boolean fmOn = false;

    if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      if (mIFMRadioService != null) {
        try {
           // If FM is already on, the fmOn call is skipped and the radio is only tuned and
           // announced.
           fmOn = isFmOn();
          if(!fmOn)
          fmOn = switchOnFm();
        } catch (Exception e) {
          e.printStackTrace();
        }
        try {
          Log.d(TAG, "isPowered: "+isFmOn());
          // Retry once if the radio did not switch on at the first attempt.
          if(!fmOn) {
            mHandler.postDelayed(() -> {
              try {
                // The retry announces power on only if fmOn reports success; a second failure
                // leaves the radio off without notice.
                if (switchOnFm()) {
                  onRadioEnabled();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }, 500);
          } else {
            onRadioEnabled();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private boolean isFmOn() throws RemoteException {
    return mIFMRadioService != null ? mIFMRadioService.isFmOn() : false;
  }
  private boolean switchOnFm() throws RemoteException {
    return  mIFMRadioService != null ? mIFMRadioService.fmOn() : false;
  }

  private void onRadioEnabled() {
    try {
      // Low power mode is turned off before tuning to the stored frequency, so the radio plays at
      // the last known station.
      mIFMRadioService.setLowPowerMode(false);
      Log.d(TAG, "onRadioEnabled: " + mCurrFreqKHz );
      setFrequencyAsync(mCurrFreqKHz);
      notifyPowerOnStatus();

    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  private void notifyPowerOnStatus() {

    // mIsPoweredOn becomes true only after the 1 s delay, so getIsPoweredOn returns false until
    // then. The delay is scheduled on the Handler, so its thread is not blocked.
    mHandler.postDelayed(() -> {
      mIsPoweredOn = true;
      mListener.onRadioPoweredOn();
      // Reports the stored frequency with 0 as the second argument, the same as notifyNRAdapter.
      mListener.onRadioFrequencyChanged(mCurrFreqKHz, 0);
    }, 1000);
  }

  @Override
  public boolean getIsMuted() {
    // A RemoteException is reported as not muted.
    try {
      return mIFMRadioService.isMuted();
    } catch (RemoteException e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  public void mute() {
    try {
      mIFMRadioService.mute();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void unmute() {
    try {
      mIFMRadioService.unMute();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }


  @Override
  public int getCurrentFrequency() {
    return mCurrFreqKHz;
  }

  @Override
  public void setFrequencyAsync(int frequencyKhz) {
    // Stored before the remote call, so getCurrentFrequency returns the requested value even if
    // tune throws.
    mCurrFreqKHz = frequencyKhz;
    try {
      Log.d(TAG, "setFrequencyAsync: "+frequencyKhz  / 1000);
      // Integer division drops the lowest three digits, e.g. 92350123 is sent as 92350.
      mIFMRadioService.tune( frequencyKhz  / 1000);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }


  private void notifyNRAdapter() {

   // IF current frequency is changed form FmRadio then inform to NRAdapter timely.
    mHandler.post(() -> {
      try {
        mListener.onRadioFrequencyChanged(mCurrFreqKHz , 0);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }

  @Override
  public void setFrequencyAsync(int frequencyKhz, int freqStepKHz) {
    // The step argument is ignored; tuning uses only the frequency.
    setFrequencyAsync(frequencyKhz);
  }

  @Override
  public void tuneAsync(int step) {

    // Works in tune units: 92300000 / 1000 + 200 * 1 gives 92500, stored as 92500000.
    int newFrequency = (mCurrFreqKHz / 1000 + (mFrequencyStep * step));
    Log.d(TAG, "tune(" + newFrequency + ");");
    // Wrap around at the ends of the FM band.
    if (newFrequency < 87500) {
      // Going below the band jumps to the top, e.g. 87500 - 200 = 87300 becomes 107900.
      newFrequency = 107900;
    }
    if (newFrequency > 107900) {
      // Going above the band jumps to the bottom, e.g. 107900 + 200 = 108100 becomes 87500; this
      // check cannot undo the previous one, since 107900 is not above the limit.
      newFrequency = 87500;
    }

    setFrequencyAsync(newFrequency*1000);
  }

  @Override
  public void seekAsync(int direction) {
    try {
      // Zero counts as a downward seek, passed as false; any positive direction seeks with true.
      if (direction <= 0) {
        mIFMRadioService.seek(false);
      } else {
        mIFMRadioService.seek(true);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  @Override
  public String getCurrentRDSRadioText() {
    return null;
  }

  @Override
  public String getCurrentRDSProgramService() {
    return null;
  }

  @Override
  public String getCurrentRDSProgramIdentification() {
    return null;
  }

  @Override
  public int[] getCurrentRDSAlternativeFrequencies() {
    return null;
  }

  @Override
  public void toggleSpeaker(boolean toggle) {
    try {
      // Without a bound service interface the speaker request is silently dropped.
      if (mIFMRadioService != null) {
        mIFMRadioService.enableSpeaker(toggle);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }

  }

  @Override
  public void serviceShuttingDown() {

    if(mIFMRadioService != null) {
      // Powers off and unbinds first, then unregisters the callbacks through the interface
      // reference, which is still held.
      powerOffAsync();
      try {
        mIFMRadioService.unregisterCallbacks();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    if (mAudioFocusListener != null) {
      // The focus listener is disabled even when no service interface was ever obtained.
      mAudioFocusListener.disable();
    }
  }

  @Override
  public void setBinder(IFmBind bind) {

  }
}
