/*
 * Callbacks for audio focus changes: a gain flag, full loss, and transient loss.
 */
package com.altelor.nextradio.fmradio;

public interface IAudioFocusListener {
	abstract public void audioFocusChange(boolean gain);
    abstract public void audioFocusLoss();
    abstract public void audioFocusLossTransient();
}
