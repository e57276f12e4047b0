/*
 * Adapts a Huawei FM receiver, wrapped by HuaweiRadioImpl, to the app's IFmRadio and IFmLocalTune
 * contracts, and plays only while holding Android audio focus. powerOnAsync normalises the
 * frequency, then a worker thread requests focus and, only if it is granted, tunes and reports
 * power-on through mHandler. mCurrFreqKHz is the shared current frequency, kept 1000 times smaller
 * than the values exchanged with the listener, e.g. 101100 internally and 101100000 in callbacks.
 * Focus loss and scan results from the receiver callback feed back into the same power-off and
 * tuning paths. init must run first, because it creates the receiver wrapper, the Handler and the
 * receiver callback.
 */
package com.altelor.radioadapters;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.altelor.core.interfaces.IFmBind;
import com.altelor.core.interfaces.IFmLocalTune;
import com.altelor.core.interfaces.IFmRadio;
import com.altelor.core.interfaces.IRadioEventListener;
import com.altelor.nextradio.fmradio.IAudioFocusListener;
import com.altelor.nextradio.fmradio.IFmStatusCallback;
import com.altelor.utils.AppUsageProperties;

public class FMRadioHuawei implements IFmRadio, IFmLocalTune, IAudioFocusListener{

    private static final String TAG = "FMRadioHuawei";
    private HuaweiRadioImpl mHuaweiRadioImpl;
    private IRadioEventListener mListener;
    private Thread mThreadRadioStart;
    private int mCurrFreqKHz = 0;
    /**
     * Step size in the internal scale; the default of 200 moves 101100 to 101300 per tune step.
     */
    private int mFrequencyStep = 200;
    private AudioManager mAudioManager;
	private NRAudioFCListener mAudioFocusListener;
	private Handler mHandler;
	
	@Override
	public void init(Context context) {
		mHuaweiRadioImpl = new HuaweiRadioImpl();
		// This Handler is bound to the calling thread's Looper, where listener callbacks are later
		// posted.
		mHandler = new Handler();
		mAudioManager = AppUsageProperties.getInstance().getAudioManager();
		initCallback();
	}

	@Override
	public void setRadioCallback(IRadioEventListener listener) {
		mListener = listener;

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
	public String getCurrentRDSProgramIdentification() {
		return null;
	}

	@Override
	public boolean getIsMuted() {
		return false;
	}

	/**
	 * Returns false when the wrapper has no receiver or when querying the on state throws.
	 */
	@Override
	public boolean getIsPoweredOn() {
		if (mHuaweiRadioImpl.getReceiver() == null) {
            return false;
        }
		
        try {
            return mHuaweiRadioImpl.isFmOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		return false;
	}

	/**
	 * Stops the receiver on the calling thread, marks the focus listener disabled and reports
	 * power-off with reason 1.
	 */
	@Override
	public void powerOffAsync() {
		try {
			mHuaweiRadioImpl.stopFm();
			
			if(mAudioFocusListener != null){
				mAudioFocusListener.setDisabled(true);
			}

			if(mListener != null) {
                mListener.onRadioPoweredOff(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void powerOnAsync(int frequencyKHz, int index) {
        
        // Values with more than seven decimal digits are divided by 1000, so 101100000 becomes
        // 101100, while 101100 is stored as is.
        if (String.valueOf(frequencyKHz).length() > 7)
        	this.mCurrFreqKHz = frequencyKHz / 1000;
        else
        	this.mCurrFreqKHz = frequencyKHz;

        if (mThreadRadioStart != null) {
            mThreadRadioStart.interrupt();
        }

        mThreadRadioStart = new Thread(new Runnable() {
            public void run() {
            	startAudioFocus();
            }
        });

        mThreadRadioStart.start();
	}

	
	/**
	 * Synchronized so that overlapping starts replace the focus listener one at a time, and the
	 * old listener is disabled first. The radio starts only when focus is granted outright; any
	 * other result leaves it off with no callback.
	 */
	private synchronized void startAudioFocus() {
		if(mAudioFocusListener != null){
			mAudioFocusListener.disable();
		}
		
		mAudioFocusListener = new NRAudioFCListener(this);
		mAudioFocusListener.setLastAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		Log.d(TAG, "requesting audio focus...");
        int result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.d(TAG, "requestAudioFocus() result="+result);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
        	startFmRadio();
        }
	}
	
	/**
	 * The tune reaches the receiver only if the receiver already reports itself on, as setStation
	 * checks.
	 */
	private void startFmRadio(){
		 try {
	            tuneToStation(mCurrFreqKHz);
	        } catch (Exception e) {
	            Log.e(TAG, "Enable Exception: " + e.getMessage());
	        }
		 
		 try{
	        // The listener is told after a 1 s delay on mHandler's thread, whether or not tuning
	        // succeeded.
	        mHandler.postDelayed(() -> {
	            mListener.onRadioPoweredOn();
	            mListener.onRadioFrequencyChanged(mCurrFreqKHz * 1000, 0);
	        }, 1000);
		 }catch (Exception e) {
	            e.printStackTrace();
	        }
	}

	@Override
	public int getCurrentFrequency() {
		return mCurrFreqKHz;
	}

	/**
	 * Takes the listener's scale, divides it by 1000 for the receiver and passes the original
	 * value straight back to the listener.
	 */
	@Override
	public void setFrequencyAsync(int frequency) {
		tuneToStation(translateFrequency(frequency));
		mListener.onRadioFrequencyChanged(frequency, 0);
	}

	/**
	 * Adds step times mFrequencyStep to the receiver's frequency, or to the stored one if reading
	 * fails, then wraps the result around the band. Example: 107900 + 200 = 108100, scaled to
	 * 108100000, which is above 107900000 and so becomes 87500000.
	 */
	@Override
	public void tuneAsync(int step) {
		int currFreqInKHz;
        try {
        	currFreqInKHz = mHuaweiRadioImpl.getFreq();
        } catch (Exception e){
        	currFreqInKHz = mCurrFreqKHz;
        	e.printStackTrace();
        }
		int frequency = currFreqInKHz + (step*mFrequencyStep);
		frequency = getNewFreq(frequency*1000);
        setFrequencyAsync(frequency);

	}

	@Override
	public void seekAsync(int direction) {
        // A direction below 1 plays the previous station and anything else plays the next.
        if (direction < 1) {
            try {
            	mHuaweiRadioImpl.playPreStation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mHuaweiRadioImpl.playNextStation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	public int[] getCurrentRDSAlternativeFrequencies() {
		return new int[0];
	}

	@Override
	public void toggleSpeaker(boolean enable) {
		try {
			// Enabling turns the speaker on and switches to in-communication mode; disabling
			// reverses the same three settings in the opposite order.
			if(enable){
				mAudioManager.setWiredHeadsetOn(false);
				mAudioManager.setSpeakerphoneOn(true);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setSpeakerphoneOn(false);
				mAudioManager.setWiredHeadsetOn(true);
			}
		} catch (Exception e) {
        	Log.e(TAG, "Remote Exception in toggleSpeaker");
        }
	}

	@Override
	public void serviceShuttingDown() {
		// Powers off first, then removes the receiver registrations and disables the focus
		// listener.
		powerOffAsync();
        try {
			mHuaweiRadioImpl.removeReceivers();
			if(mAudioFocusListener != null){
				mAudioFocusListener.disable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }
	
	private int translateFrequency(int frequencyKHz) {
        return frequencyKHz / 1000;
    }

    private void tuneToStation(int frequency) {
        try {
            setStation(frequency);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void withTuneStep(int step) {
		mFrequencyStep = step * 100; //function step is 0.1mhz.
		
	}

	@Override
	public void setFrequencyAsync(int frequencyKHz, int index) {
		
	}

	@Override
	public void powerOnAsync(int frequencyKHz, int index, int millis) {
		
	}
	
	@Override
	public void setBinder(IFmBind binder) {
		//not used
		
	}
	
	/**
	 * Stores the frequency even when the receiver is off, so getCurrentFrequency reflects it. The
	 * receiver call is made on a new thread, and only for positive values while the receiver is
	 * on.
	 */
	private void setStation(int freq) {
		mCurrFreqKHz = freq;
        if(mHuaweiRadioImpl.isFmOn() && freq>0) {
        	new Thread(() -> mHuaweiRadioImpl.setStation(freq)).start();
        }
    }
	
	private void notifyNRAdapter() {
        // The listener receives the stored frequency multiplied by 1000, on the handler's thread.
        mHandler.post(() -> {
			try {
				mListener.onRadioFrequencyChanged(mCurrFreqKHz * 1000, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
        });

    }

	@Override
	public void audioFocusLossTransient() {
		// A transient loss only reports power-off with reason 2 and does not stop the receiver.
		mListener.onRadioPoweredOff(2);	
	}

	@Override
	public void audioFocusChange(boolean focusGained) {
		if(!focusGained){
			powerOffAsync();
		}
	}

	@Override
	public void audioFocusLoss() {
		powerOffAsync();
	}
	
	/**
	 * Registers the receiver status callback; only searchStationResult acts, and the other methods
	 * are empty.
	 */
	private void initCallback(){
		if(mHuaweiRadioImpl != null){
			mHuaweiRadioImpl.setCallback(new IFmStatusCallback() {
				
				@Override
				public void searchStationStatus(boolean arg0, boolean arg1) {
					
				}
				
				@Override
				public void searchStationResult(int freq) {
					// The result is scaled by 1000 and wrapped into the band. The value stored
					// next is then replaced by setStation with the same frequency divided by 1000,
					// so 101100 passes through 101100000 and ends as 101100.
					int currentFreq = getNewFreq(freq*1000);
					mCurrFreqKHz = currentFreq;
					tuneToStation(translateFrequency(currentFreq));
					notifyNRAdapter();
				}
				
				@Override
				public void enableStatus(boolean arg0) {
					
				}
				
				@Override
				public void disableStatus(boolean arg0) {
					
				}
				
				@Override
				public void cancelSearch(boolean arg0) {
					
				}
			});
		}
		
	}
	
	/**
	 * Wraps out-of-band values to the opposite edge in the listener's scale: values above
	 * 107900000 become 87500000 and values below 87500000 become 107900000, so stepping past
	 * either end continues from the other end.
	 */
	private int getNewFreq(int frequencyKHz){
        if(frequencyKHz > 107900000){
            frequencyKHz = 87500000;
        }
        if (frequencyKHz < 87500000){
            frequencyKHz = 107900000;
        }
        	
        return frequencyKHz;

	}

	@Override
	public void unmute() {
		
	}

	@Override
	public void mute() {
		
	}
}
