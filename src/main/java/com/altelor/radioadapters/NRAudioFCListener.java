/*
 * Turns Android audio focus callbacks into calls on an IAudioFocusListener, keeping the previous
 * change so a regained focus is reported only after a transient loss; a permanent loss abandons
 * focus before notifying.
 */
package com.altelor.radioadapters;

import android.media.AudioManager;

import com.altelor.nextradio.fmradio.IAudioFocusListener;
import com.altelor.utils.AppUsageProperties;

public class NRAudioFCListener implements AudioManager.OnAudioFocusChangeListener {
	private IAudioFocusListener mAudioFocusListener;
	private AudioManager mAudioManager;
	/** The last type of audio focus change event we received */
	private int mLastAudioFocusChange;
	private boolean disabled = false;
	private boolean isStream = false;

	public NRAudioFCListener(IAudioFocusListener mAudioFocusListener) {
		super();
		this.mAudioFocusListener = mAudioFocusListener;
		this.mAudioManager = AppUsageProperties.getInstance().getAudioManager();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			mAudioFocusListener.audioFocusLossTransient();
		} else if (mLastAudioFocusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
				&& focusChange == AudioManager.AUDIOFOCUS_GAIN) {

			// After a transient loss, a focus gain resumes (true) only with a wired headset on or
			// in stream mode; otherwise false is sent.
			if (mAudioManager.isWiredHeadsetOn() || isStream) {
				mAudioFocusListener.audioFocusChange(true);
			} else {
				// the last focus change is left as a transient loss here
				mAudioFocusListener.audioFocusChange(false);
				return;
			}
		}

		else {
			// Reached for a gain not preceded by a transient loss or for other values such as a
			// duckable loss; those are only recorded below.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				// A permanent loss gives focus back on the shared AudioManager before the listener
				// is told.
				mAudioManager.abandonAudioFocus(this);
				mAudioFocusListener.audioFocusLoss();
			}
		}

		// track our last focus change
		mLastAudioFocusChange = focusChange;
	}

	public void disable() {
		mAudioManager.abandonAudioFocus(this);
		disabled = true;
	}

	void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public int getLastAudioFocusChange() {
		return mLastAudioFocusChange;
	}

	public void setLastAudioFocusChange(int mLastAudioFocusChange) {
		this.mLastAudioFocusChange = mLastAudioFocusChange;
	}

	public void setIsStream(boolean str) {
		this.isStream = str;
	}
}
