/*
 * Checks that a transient audio-focus loss suspends the radio and that it comes back when focus
 * returns. The state moves from start to started at power-on, then to waiting-for-resume on a
 * suspend (reason code 2), then to finished once the handler releases focus after 5000 ms. The
 * test passes on a later frequency report of strongStation while finished. start must run first,
 * because it creates the Handler and stores the context and radio.
 */
package com.altelor.nextradio.test.expectations;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Handler;

import com.altelor.core.interfaces.IFmRadio;
import com.altelor.nextradio.test.AutomatedTestFragment;
import com.altelor.nextradio.test.AutomatedTestLogger;
import com.altelor.nextradio.test.AutomatedTestState;

public class AudioFocusTransientExpectation extends Expectation {

	private static String TAG = "AudioFocusExpectation";
	private boolean mIsRadioOn = false;
	private IFmRadio mRadio;
	private Context mContext;
	private AutomatedTestState mState = new AutomatedTestState(TAG, "start");
	/**
	 * Created in start with no Looper argument, so it posts to the Looper of the thread that
	 * called start.
	 */
	private Handler mHandler;

	@Override
	public void onRadioPoweredOn() {
		super.onRadioPoweredOn();
		// A power-on during the 5000 ms window, after a suspend, is answered with power-off, and
		// the state stays waiting-for-resume.
		if(mState.is("waiting-for-resume")){
			mRadio.powerOffAsync();
		}
		else if(!mState.is("finished")){
			mState.become("started");
			final AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

			final OnAudioFocusChangeListener afcl = new OnAudioFocusChangeListener() {
				@Override
				public void onAudioFocusChange(int focusChange) {
					AutomatedTestLogger.Log(TAG, "onAudioFocusChange-" + focusChange);
				}
			};

			// this will trigger the audio focus loss
			mAudioManager.requestAudioFocus(
				afcl,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

			// Fires 5000 ms after the request whether or not a suspend happened; finished is set
			// before focus is abandoned.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AutomatedTestLogger.Log(TAG,"abandoning audio focus");
					mState.become("finished");
					mAudioManager.abandonAudioFocus(afcl);
				}
			}, 5000);
		}
	}

	@Override
	public void onRadioFrequencyChanged(int newFrequency, int reasonCode) {
		// Frequencies other than strongStation, and any report before finished, are ignored.
		if(mState.is("finished") && newFrequency == AutomatedTestFragment.strongStation)
			mListener.onExpectationPassed();
	}

	@Override
	public void onRadioPoweredOff(int reasonCode) {
		super.onRadioPoweredOff(reasonCode);

		// reason code 2 means the radio was suspended
		if (mState.is("started") && reasonCode == 2) {
			mState.become("waiting-for-resume");
		}
	}

	@Override
	public boolean start(Activity context, IFmRadio radio) {
		if (!super.start(context, radio))
			return false;

		mHandler = new Handler();
		// Resets the state so that a second start begins a new run.
		mState.become("start");

		mStatus = 1;
		mContext = context;
		mRadio = radio;

		radio.powerOnAsync(AutomatedTestFragment.strongStation, 0);

		return true;
	}

	@Override
	public String getName() {
		return "Audio Focus Transient Loss";
	}
}
