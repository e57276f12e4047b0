/*
 * Drives a MediaTek-style FM radio system service through its AIDL interface and adapts it to the
 * app's IFmRadio and IFmLocalTune contracts. powerOnAsync resolves one of three service actions to
 * an explicit intent. It binds on a worker thread and polls until the ServiceConnection reports
 * the link, then powers up at the requested frequency. The bound IFmRadioService kept in
 * mRemoteService is shared by the tuning, seek, mute and speaker methods, and most of their remote
 * calls are skipped while it is null. Caller frequencies are divided by 100000 to get tenths of a
 * megahertz, so 101100000 becomes 1011 and then 101.1f for the service. init must run before
 * powering on, since it supplies the Context and the Handler used for listener callbacks.
 */
package com.altelor.radioadapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mediatek.fmradio.IFmRadioService;
import com.mediatek.fmradio.IFmRadioServiceCallback;
import com.altelor.core.interfaces.IFmBind;
import com.altelor.core.interfaces.IFmLocalTune;
import com.altelor.core.interfaces.IFmRadio;
import com.altelor.core.interfaces.IRadioEventListener;

import java.util.List;

public class FMRadioBlu implements IFmRadio, IFmLocalTune{

    /**
     * The three service actions are tried in a fixed order by both powerOnAsync and
     * checkForLibrary: intentAction first, then bluIntentAction, then bluIntentAction2.
     */
    private static final String bluIntentAction = "mediatek.intent.action.FMRADIOSERVICE";
    private static final String bluIntentAction2 = "com.android.fmradio.IFmRadioService";
    private static final String intentAction = "android.intent.action.FMRADIOSERVICE";
    
    private static final String TAG = "BluAdapter";

    private Context mContext;
    private Handler mHandler;
    private IRadioEventListener mListener;
    /**
     * Written from the binder connection callback and read by the power-on worker thread, hence
     * volatile; serviceShuttingDown clears both flags again after unbinding.
     */
    private volatile boolean mIsServiceStarted = false;
    private volatile boolean mIsServiceBinded = false;
    /**
     * Holds the last frequency given to powerOnAsync, in the caller's scale, and
     * getCurrentFrequency returns it; tuning and seeking do not update it.
     */
    private int mCurrFreqKHz = 0;
    private Thread mThreadRadioStart;
    /**
     * Added to the service's tenths-of-MHz frequency per tune step. It stays 0 until withTuneStep
     * is called, so before that tuneAsync only re-tunes to the current frequency.
     */
    private int mFrequencyStep;
	/**
	 * Created at construction, so it posts to the Looper of the constructing thread; it runs only
	 * the delayed power-down.
	 */
	private Handler adsHandler = new Handler();

    
    
    public void init(Context context) {

        this.mContext = context;
        // This Handler is bound to the calling thread's Looper, and the listener notifications
        // from powerOnAsync and seekAsync run there.
        mHandler = new Handler();

    }

    public void setRadioCallback(IRadioEventListener listener) {
        mListener = listener;
    }

    public String getCurrentRDSProgramService() {
        return null;
    }

    public String getCurrentRDSRadioText() {
        return null;
    }

    public String getCurrentRDSProgramIdentification() {
        return null;
    }

    public boolean getIsMuted() {
        return false;
    }

    /**
     * Asks the bound service directly; the result is false when nothing is bound or when the
     * remote call fails.
     */
    public boolean getIsPoweredOn() {
        if (mRemoteService == null){
            return false;
        }

        try {
        	return mRemoteService.isPowerUp();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Debounces power-down by cancelling any still-pending stop and scheduling a fresh one 1 s
     * later, so several calls within a second lead to a single powerDownAsync.
     */
    public void powerOffAsync() {
    	
		if(stopRunnable != null){
			adsHandler.removeCallbacks(stopRunnable);
		}
    	adsHandler.postDelayed(stopRadio(), 1000);
    	

    }
    
    private Runnable stopRunnable;
    /**
     * Captures the service reference at posting time, so the delayed stop still reaches the
     * service after serviceShuttingDown clears mRemoteService. The runnable is also kept in
     * stopRunnable so a later powerOffAsync can cancel it.
     */
    private Runnable stopRadio() {
		
    	final IFmRadioService service = mRemoteService;
    	stopRunnable = new Runnable() {
    		@Override
    		public void run() {
    			try {
						// The service may not have been connected when this was posted.
						if(service != null){
							service.powerDownAsync();

						}
    				
    			} catch (RemoteException e) {
    				e.printStackTrace();
    			}
    		}
    	};
    	
    	return stopRunnable;
    }

    /**
     * Interrupts any earlier start thread, which makes it quit if it is still in its connection
     * wait, and then starts a new one; the index argument is not used.
     */
    public void powerOnAsync(int frequencyKHz, int index) {
        mCurrFreqKHz = frequencyKHz;
        if (mThreadRadioStart != null) {
            mThreadRadioStart.interrupt();
        }

        mThreadRadioStart = new Thread(() -> {
            try {
                // Binds only on the first start or after serviceShuttingDown has reset the flag;
                // otherwise the existing connection is reused.
                if (mIsServiceStarted == false) {
                    Intent intent = getImplicitIntent(intentAction);
                    int timeout = 0;

                    // Each fallback runs when the previous action resolves to zero services or to
                    // more than one, because the converter returns null in both cases.
                    if (intent == null)
                        intent = getImplicitIntent(bluIntentAction);

                    if (intent == null)
                        intent = getImplicitIntent(bluIntentAction2);

                    try {
                        // A SecurityException from binding ends the attempt without any listener
                        // callback.
                        mIsServiceBinded = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                    } catch (SecurityException e) {
                    	e.printStackTrace();
                    	return;
                    }
                    
                    // wait up to 60 s for the service connection
                    while ((mIsServiceStarted == false) && (timeout < 600)) {
                        try {
                            Thread.sleep(100);
                            timeout ++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                
                // Reached after a wait that timed out without a connection; no callback is sent in
                // that case.
                if (mRemoteService == null){
                	return;
                }
                
                // Example: 101100000 / 100000 = 1011, and 1011 / 10 = 101.1f is sent to the
                // service.
                mRemoteService.powerUpAsync(computeFrequency(translateFrequency(frequencyKHz)));
               
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }
            
            // The listener is told after a 1 s delay on mHandler's thread.
            mHandler.postDelayed(() -> {
                mListener.onRadioPoweredOn();
                mListener.onRadioFrequencyChanged(mCurrFreqKHz, 0);
            }, 1000);
            
        });
        
        mThreadRadioStart.start();

    }

    private Intent getImplicitIntent(final String intentAction) {
        Intent frImplicitIntent = new Intent(intentAction);
        frImplicitIntent = convertImplicitIntentToExplicitIntent(frImplicitIntent, mContext);
        return frImplicitIntent;
    }

    /**
     * Resolves the action against installed services and pins the intent to the single match. It
     * returns null when no service or more than one service answers.
     */
    private Intent convertImplicitIntentToExplicitIntent(Intent implicitIntent, Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName,
                                                serviceInfo.serviceInfo.name);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }
    
    /**
     * Falls back to the next action only when the previous one resolved no services, unlike the
     * power-on path. The result is true only if exactly one service answers the last query made
     * and its class name matches one of the listed FM service names.
     */
    static boolean checkForLibrary(Context context) {
        boolean isMTKmodule = false;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(intentAction);
        List<ResolveInfo> services = packageManager.queryIntentServices(intent, 0);
        if (services == null || services.size() == 0) {
            intent = new Intent(bluIntentAction);
            services = packageManager.queryIntentServices(intent, 0);
        }
        if (services == null || services.size() == 0) {
            intent = new Intent(bluIntentAction2);
            services = packageManager.queryIntentServices(intent, 0);
        }

        if (services != null && services.size() == 1) {
            ResolveInfo info = services.get(0);
            String className = info.serviceInfo.name;
            if (className.contains("com.mediatek.fmradio")) {
                isMTKmodule = true;
            } else if (className.equalsIgnoreCase("com.mediatek.fmradio.FmRadioService")) {
                isMTKmodule = true;
            } else if (className.equalsIgnoreCase("com.android.fmradio.FmService")) {
                isMTKmodule = true;
            }
        }
        return isMTKmodule;
    }

    private IFmRadioService mRemoteService;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // Runs when binding completes. It stores the proxy, registers mCallback and brings the
        // service to a usable state, then marks it started, which releases the polling loop in
        // powerOnAsync.
        public void onServiceConnected(ComponentName className, IBinder service) {
        	mRemoteService = IFmRadioService.Stub.asInterface(service);
            if (mRemoteService == null) {
                return;
            }

            try {
                mRemoteService.registerCallback(mCallback);

                // Check the current state of FM Service
                if (mRemoteService.isServiceInited()){ // ready
                    if (mRemoteService.isDeviceOpen()){ // device opened
                        // If the device is open but not powered up and in normal mode, it powers
                        // up at 1011 tenths (101.1); the polling thread then powers up again at
                        // the requested frequency.
                        if (!mRemoteService.isPowerUp() && mRemoteService.isModeNormal()){ // normal
                            powerUpFm();
                        } else if (!mRemoteService.isPowerUp() && !mRemoteService.isModeNormal()){ // powered down, mode not normal
                            Log.w(TAG, "Need to show no antenna dialog for plug out earphone in onPause state");
                        }
                    } else {
                        exitService();
                    }
                } else {
                    // An uninitialised service is initialised with the same 1011 default.
                    mRemoteService.initService(1011);
                }
            } catch (RemoteException e) {
            	Log.e(TAG, "Exception on Connection");
                e.printStackTrace();
            }

            // These flags are set even when a remote call above threw, so powerOnAsync still goes
            // on to its own power-up attempt.
            mIsServiceStarted = true;
            mIsServiceBinded = true;
            // The optional hook set through setBinder is told once a connection has produced a
            // non-null proxy.
            if(fmBinder != null) {
            	fmBinder.onBindComplete();
            }


        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    
    private IFmBind fmBinder;
    public void setBinder(IFmBind binder){
    	this.fmBinder = binder;
    }
    
    private void exitService() {
        Log.i(TAG, "exitService");
    }

    /**
     * A focus change reported by the service tears this adapter down and reports power-off with
     * reason 1, through notifyAudioFocus.
     */
    private IFmRadioServiceCallback mCallback = new IFmRadioServiceCallback.Stub(){
        public void audioFocusChanged() throws RemoteException {
            Log.d("Sample Activity", "Callback from Service");
            notifyAudioFocus();
        }
    };
    
    private void powerUpFm() {
        Log.v(TAG, "start powerUpFm");
    	
        try {
            if (mRemoteService != null) {
                mRemoteService.powerUpAsync(computeFrequency(1011));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.v(TAG, "end powerUpFm");
    }

    private void powerDownFm(){
    	Log.v(TAG, "powering down");
        try {
            if (mRemoteService != null) {
                mRemoteService.powerDownAsync();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    
    
    /**
     * Converts the caller's scale to tenths of a megahertz by integer division, so 101100000 gives
     * 1011 and any remainder below 100000 is dropped.
     */
    private int translateFrequency(int frequencyKHz) {
        return frequencyKHz / 100000;
    }


    /**
     * Takes tenths of a megahertz and sends the service the value in megahertz as a float.
     */
    private void tuneToStation(int frequency) {
        float FreqFloat = computeFrequency(frequency);
        try {
            if (mRemoteService != null) {
                mRemoteService.tuneStationAsync(FreqFloat);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same conversion as tuneToStation and starts a seek up or down from the given
     * frequency.
     */
    private void seekStation(int frequency, boolean isUp) {
        float FreqFloat = computeFrequency(frequency);
        try {
            if (mRemoteService != null) {
                mRemoteService.seekStationAsync(FreqFloat, isUp);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void mute() {
        try {
            if (mRemoteService != null) {
                mRemoteService.setMuteAsync(true);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void unmute() {
        try {
            if (mRemoteService != null) {
                mRemoteService.setMuteAsync(false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	}

	@Override
	public int getCurrentFrequency() {
		return mCurrFreqKHz;
	}

    /**
     * The listener gets the requested value at once, before the service has confirmed the tune.
     */
    @Override
    public void setFrequencyAsync(int frequencyKHz) {

    	int frequency = translateFrequency(frequencyKHz);
        tuneToStation(frequency);
        mListener.onRadioFrequencyChanged(frequencyKHz, 0);
    }

	/**
	 * Reads the service frequency in tenths of MHz, or uses 0 if that fails, and shifts it by step
	 * times mFrequencyStep. It tunes only inside 875 to 1079 and drops other results with no
	 * callback. Example: 1011 with step 1 and a step size of 2 gives 1013, which is tuned as
	 * 101.3f and reported as 101300000.
	 */
	@Override
	public void tuneAsync(int step) {
		int frequency;
		int currFrequency;
        try {
        	if (mRemoteService != null) {
            	frequency = mRemoteService.getFrequency();
        	} else {
        		frequency = 0;
        	}
        } catch (RemoteException e) {
        	frequency = 0;
            e.printStackTrace();
        }
		frequency = frequency + (step * mFrequencyStep);
		currFrequency = frequency;
		if(frequency >= 875 && frequency <= 1079){
			tuneToStation(frequency);
            mListener.onRadioFrequencyChanged(currFrequency * 100000, 0);
		}
	}

	@Override
	public void seekAsync(int direction) {
        int frequency;

        try {
        	if (mRemoteService != null) {
            	frequency = mRemoteService.getFrequency();
        	} else {
        		frequency = 0;
        	}
        } catch (RemoteException e) {
        	frequency = 0;
            e.printStackTrace();
        }

        
        // A direction below 1 seeks down and anything else seeks up, starting from the frequency
        // read again from the service here.
        if (direction < 1) {

            try {
                if (mRemoteService != null) {
                    mRemoteService.seekStationAsync(computeFrequency(mRemoteService.getFrequency()), false);
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (mRemoteService != null) {
                    mRemoteService.seekStationAsync(computeFrequency(mRemoteService.getFrequency()), true);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
        // The frequency read before the seek is the baseline used to notice when the seek has
        // moved.
        final int startFrequency = frequency;
        // Runs on mHandler's thread and sleeps there: first 500 ms, then up to 10 waits of 300 ms
        // while the frequency still equals the start value, about 3.5 s at most. It then reports
        // the frequency multiplied by 100000.
        mHandler.post(new Runnable() {
    		int origFreq;
    		int currFreq;
        	int counts = 10;
        	@Override
        	public void run() {
        		origFreq = startFrequency;
        		final IFmRadioService service = mRemoteService;
        		if (service == null) {
        			return;
        		}
                try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}       
				try {
			        // wait a bounded time for the seek to move off the start frequency
			        while(service.getFrequency() == origFreq && counts-- > 0) {
			            try {
			            	Thread.sleep(300);
			            } catch (InterruptedException e) {
			            }
			        }
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
        		try {
        			currFreq = service.getFrequency() * 100000;
        		} catch (RemoteException e) {
        			e.printStackTrace();
        		}
        		mListener.onRadioFrequencyChanged(currFreq, 0);
        	}
		});
	}

	@Override
	public int[] getCurrentRDSAlternativeFrequencies() {
		return new int[0];
	}

	@Override
	public void toggleSpeaker(boolean enable) {
        try {
            if (mRemoteService != null) {
                mRemoteService.setSpeakerPhoneOn(enable);
            }
        } catch (RemoteException e) {
        	Log.e(TAG, "Remote Exception in toggleSpeaker");
        }
	}

	/**
	 * powerOffAsync runs before mRemoteService is cleared so that its delayed stop captures the
	 * live service. Unbinding resets both flags, so the next powerOnAsync binds again.
	 */
	@Override
	public void serviceShuttingDown() {
		try {
			powerOffAsync();
			mRemoteService = null;
			Log.d(TAG, "shutdown");
            if (mIsServiceBinded == true) {

                mContext.unbindService(mServiceConnection);
                mIsServiceBinded = false;
                mIsServiceStarted = false;

            }
            Log.d(TAG, "end shutdown");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void withTuneStep(int step) {
		mFrequencyStep = step;
	}
	
	private void notifyAudioFocus() {
		
		serviceShuttingDown();
		mListener.onRadioPoweredOff(1);
	}
	
    /**
     * Converts tenths of a megahertz to megahertz, e.g. 1011 to 101.1f.
     */
    private float computeFrequency(int frequency) {
        float bandFreq = (float)frequency / 10;
        return bandFreq;
    }

	@Override
	public void setFrequencyAsync(int frequencyKHz, int rdsRetries) {
		
	}

	@Override
	public void powerOnAsync(int frequencyKHz, int rdsRetries, int millis) {
		
	}
}
