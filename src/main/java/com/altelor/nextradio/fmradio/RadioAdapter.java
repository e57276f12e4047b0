package com.altelor.nextradio.fmradio;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.altelor.core.interfaces.IFmBind;
import com.altelor.core.interfaces.IFmLocalTune;
import com.altelor.core.interfaces.IFmRadio;
import com.altelor.core.interfaces.IRadioEventListener;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.services.RadioAdapterService;
import com.altelor.nextradio.widgets.RadioActions;
import com.altelor.radioadapters.AdapterListing;
import com.altelor.utils.deviceinfo.DeviceManager;

/**
 * {@link RadioAdapter} controls the behavior for the different commands. 
 */
public class RadioAdapter {

	/** The tag used by logging. */
	public static String TAG = "RadioAdapter";
	/** Local instance of {@link IFmRadio} */
	private IFmRadio fmRadio;
	/** The current mode for fm radio (1 = off, 2 = on, 3 = transitioning). */
	private int mMode = RadioActions.MODE_ASLEEP;
	/** Seeking is on the fly */
	private boolean mIsSeeking;
	/** Whether the radio will be unmuted once it is turned on */
	private boolean mWillUnmuteWhenTurnedOn;
	/** The Power off reason code. */
	private int mPowerOffReasonCode;
	/** Expected freq to tune to. */
	private int mExpectedFreq;
	/** Latest tuned Frequency attempted . */
	private int mLastSentFreq;
	/**
	 * While true, notifyOfStatus reports reason code 2 in place of mPowerOffReasonCode.
	 */
	private boolean isPausing;
	private IRadioErrorListener mIRadioErrorListener;

	public void init(Context mContext, IRadioEventListener listner, IFmBind binder, String action) {

		// An instance is created at most once; later calls keep the existing one until
		// shutDownService or resetRadioAdapter replaces or drops it.
		if (fmRadio == null) {

			// Create the radio instance unless a stop arrives while the radio is off
			if (getMode() != RadioActions.MODE_ASLEEP || !action.equals("com.altelor.nextradio.action.STOP")) {

				// This may return null, and then the adapter stays uninitialised; every caller
				// must check isInit.
				fmRadio = AdapterListing.getFMRadioImplementation(mContext);

				if (fmRadio != null) {
					// Apply the current tune step to the new instance
					((IFmLocalTune) fmRadio)
							.withTuneStep(NextRadioSDKWrapperProvider.getInstance().getTuneStepValue());
					fmRadio.init(mContext);
					fmRadio.setBinder(binder);
					fmRadio.setRadioCallback(listner);
				}
			}
		}
	}

	public boolean isInit() {
		return fmRadio != null;
	}

	boolean isPausing() {
		return isPausing;
	}

	void setPausing(boolean isPausing) {
		this.isPausing = isPausing;
	}

	/**
	 * Gets the mode of Radio
	 **/
	public synchronized int getMode() {
		// Synchronized because the mode is read and written from more than one thread: 1 = off, 2
		// = on, 3 = transitioning.
		return mMode;
	}

	/**
	 * Sets the mode of Radio
	 **/
	public synchronized void setMode(int mode) {
		mMode = mode;
	}

	int getPowerOffReasonCode() {
		return mPowerOffReasonCode;
	}

	boolean isSeeking() {
		return mIsSeeking;
	}

	void setSeeking(boolean isSeeking) {
		mIsSeeking = isSeeking;
	}

	boolean isWillUnmuteWhenTurnedOn() {
		return mWillUnmuteWhenTurnedOn;
	}

	void setWillUnmuteWhenTurnedOn(boolean willUnmuteWhenTurnedOn) {
		mWillUnmuteWhenTurnedOn = willUnmuteWhenTurnedOn;
	}

	public void setIRadioErrorListener(IRadioErrorListener mIRadioErrorListener) {
		this.mIRadioErrorListener = mIRadioErrorListener;
	}

	int getLastSentFreq() {
		return mLastSentFreq;
	}

	void setLastSentFreq(int mLastSentFreq) {
		this.mLastSentFreq = mLastSentFreq;
	}

	int getExpectedFreq() {
		return mExpectedFreq;
	}

	void setExpectedFreq(int mExpectedFreq) {
		this.mExpectedFreq = mExpectedFreq;
	}

	void setPowerOffReasonCode(int mPowerOffReasonCode) {
		this.mPowerOffReasonCode = mPowerOffReasonCode;
	}

	private void setRadioListner(IRadioEventListener radioListener) {
		fmRadio.setRadioCallback(radioListener);
	}

	int getStepValue() {
		return NextRadioSDKWrapperProvider.getInstance().getTuneStepValue();
	}

	/** Resets the radio instance, powering it off if it is on **/
	public void resetRadioAdapter(IRadioEventListener radioListener, Context ctx) {
		// This always replaces the current instance, even when it is non-null.
		fmRadio = AdapterListing.getFMRadioImplementation(ctx.getApplicationContext());

		if (fmRadio != null) {
			fmRadio.init(ctx.getApplicationContext());
			setRadioListner(radioListener);

			// If the hardware is still on, power it off and drop the instance, so isInit is false
			// until the next init.
			if (fmRadio.getIsPoweredOn()) {
				fmRadio.powerOffAsync();
				fmRadio = null;
			}
		}

	}

	public void seekAsync(int lastSetFreq) {
		fmRadio.seekAsync(lastSetFreq);
	}

	public void tuneAsync(int tuneSteps) {
		fmRadio.tuneAsync(tuneSteps);
	}

	/**
	 * The wake lock is released before power-off, so it is never held by a radio that is shutting
	 * down.
	 */
	public void powerOffAsync() {
		releaseWakeLock();
		fmRadio.powerOffAsync();
	}

	public Boolean getIsPoweredOn() {
		return fmRadio != null && fmRadio.getIsPoweredOn();
	}

	public int getCurrentFrequency() {
		if (isInit()) {
			return fmRadio.getCurrentFrequency();
		} else {
			// Fallback of 87500000 Hz (87.5 MHz), the same default RadioCommand uses for SET_FREQ
			// and PLAY.
			return 87500000;
		}
	}

	public void setFrequencyAsync(int freq) {
		// A radio that is off is powered on at freq instead of being retuned.
		if (!isInit() || !fmRadio.getIsPoweredOn()) {
			playAction(freq);
		} else {
			mExpectedFreq = freq;
			fmRadio.setFrequencyAsync(freq);
		}
	}

	void internal_seek(int freqToSend) {
		try {
			// Set before the call so the seek callback sees that a seek is in progress; on failure
			// the error is reported without a toast.
			mIsSeeking = true;
			fmRadio.seekAsync(freqToSend);
		} catch (Exception ex) {
			if (mIRadioErrorListener != null) {
				mIRadioErrorListener.errorHasOccurred(ex, false);
			}
		}
	}

	/**
	 * Stops the player
	 */
	void stopAction() {
		if (fmRadio != null) {

			// power-off the radio if on
			mWillUnmuteWhenTurnedOn = true;
			setMode(RadioActions.MODE_TRANSITIONING);
			powerOffAsync();

		}
	}

	void playAction(int freqToSend) {
		// Mode 3 marks the radio as transitioning until the power-on completes; mExpectedFreq
		// records the frequency the callback should report.
		mWillUnmuteWhenTurnedOn = true;
		if (isInit()) {
			setMode(RadioActions.MODE_TRANSITIONING);
		}
		mExpectedFreq = freqToSend;
		powerOnAsync(freqToSend, 0);
	}

	public void powerOnAsync(int frequency, int hal_band_mode) {
		if (isInit()) {
			fmRadio.powerOnAsync(frequency, hal_band_mode);
			activateWakeLock();
		}
	}

	public void stopRadioIfRunning() {
		if (fmRadio != null && isInit()) {
			// Clears the pause so notifyOfStatus reports the real power-off reason and not 2.
			if (getMode() == RadioActions.MODE_AWAKE || getMode() == RadioActions.MODE_TRANSITIONING) {
				isPausing = false;
			}
			stopAction();
		}
	}

	public void unmute() {
		if (isInit()) {
			fmRadio.unmute();
		}
	}

	public void mute() {
		if (isInit()) {
			fmRadio.mute();
		}
	}

	private PowerManager.WakeLock wakeLock;

	private void activateWakeLock(){
            // The wake lock is only used on this device series; on others this returns at once.
            if(!DeviceManager.INSTANCE.isAlcatelIdol5Series()){
                return ;
            }
		// Keep a reference to the WakeLock so that it can be released later.
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) NextRadioApplication.getInstance().getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		}
		// PowerManager wake locks are reference-counted by default, so acquiring twice would need
		// two releases.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	private void releaseWakeLock(){
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Toggle to switch output to speaker
	 *
	 * @param toggleToSpeakers
	 * 		switch the output to speaker
	 */
	public void toggleSpeaker(boolean toggleToSpeakers) {
		if (fmRadio != null) {
			fmRadio.toggleSpeaker(toggleToSpeakers);
		}
	}

	public void shutDownService() {
		// Reason code 1 is reported by notifyOfStatus once the service shuts down.
		mPowerOffReasonCode = 1;
		// Mode 1 is set first, so the adapter's power-off report does not start another shutdown;
		// with a null instance it lets the next init create a fresh radio.
		setMode(RadioActions.MODE_ASLEEP);
		if (fmRadio != null) {
			fmRadio.serviceShuttingDown();
		}
		fmRadio = null;
	}

	public Bundle notifyOfStatus() {
		Bundle mBundle = new Bundle();
		// get the current state of radio
		// and notify status!!
		String action = getMode() == RadioActions.MODE_ASLEEP ? "com.altelor.nextradio.ACTION_POWEREDOFF"
				: (getMode() == RadioActions.MODE_TRANSITIONING) ? "com.altelor.nextradio.ACTION_TRANSITIONING"
				: "com.altelor.nextradio.ACTION_NEWFREQ";

		if (isPausing()) {
			mBundle.putInt("reasonCode", 2);
		} else {
			mBundle.putInt("reasonCode", mPowerOffReasonCode);
		}
		// One-shot flag: consumed here, and the radio is reported as powered off even while it is
		// on.
		if (fmRadio != null && RadioAdapterService.isBuyThisSongSelected && fmRadio.getIsPoweredOn()) {
			RadioAdapterService.isBuyThisSongSelected = false;
			action = "com.altelor.nextradio.ACTION_POWEREDOFF";
		}

		mBundle.putString("Action", action);
		// Reports the last frequency sent, which may differ from the one the hardware is tuned to.
		mBundle.putInt("frequencyHz", mLastSentFreq);
		return mBundle;
	}

    	}
