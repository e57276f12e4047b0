/*
 * Checks that the radio stops when another client takes full audio focus. start powers the radio
 * on at strongStation and stores the activity and radio that later callbacks need. The power-on
 * callback requests permanent music-stream focus. The result comes from the power-off callback:
 * reason code 1 while started passes, and reason code 2 fails.
 */
package com.altelor.nextradio.test.expectations;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import com.altelor.core.interfaces.IFmRadio;
import com.altelor.nextradio.test.AutomatedTestFragment;
import com.altelor.nextradio.test.AutomatedTestLogger;
import com.altelor.nextradio.test.AutomatedTestState;

public class AudioFocusExpectation extends Expectation {

	private static String TAG = "AudioFocusExpectation";
	private boolean mIsRadioOn = false;
	private IFmRadio mRadio;
	private Context mContext;
	private AutomatedTestState mState = new AutomatedTestState(TAG, "start");
	/**
	 * Ignores focus changes; it serves as the focus holder, and the same instance is passed to
	 * abandonAudioFocus when the radio goes off.
	 */
	private OnAudioFocusChangeListener mFocusListener = new OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};
	
	@Override
	public void onRadioPoweredOn() {
		super.onRadioPoweredOn();

		mState.become("started");
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

		// this will trigger the audio focus loss
		audioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	@Override
	public void onRadioPoweredOff(int reasonCode) {
		super.onRadioPoweredOff(reasonCode);
		// Focus is released only after the power-on callback has requested it.
		if (mState.is("started")) {
			((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE))
					.abandonAudioFocus(mFocusListener);
		}
		// Any reason code other than 1 or 2 leaves the expectation pending with no result.
		if (mState.is("started") && reasonCode == 1){
			mListener.onExpectationPassed();
		}
		// reason code 2 means the radio was suspended
		if (mState.is("started") && reasonCode == 2) {
			AutomatedTestLogger.Error(TAG, "unexpected call to onRadioPoweredOff with ReasonCode \"RADIO_SUSPENDED\"");
			mListener.onExpectationFailed();
		}
	}

	@Override
	public boolean start(Activity context, IFmRadio radio) {
		// When the precondition check fails, mContext stays null, so no radio callback may arrive
		// for this instance.
		if (!super.start(context, radio))
			return false;
		
		mStatus = 1;
		mContext = context;
		mRadio = radio;

		radio.powerOnAsync(AutomatedTestFragment.strongStation, 0);

		return true;
	}

	@Override
	public String getName() {
		return "Audio Focus Loss";
	}

}
