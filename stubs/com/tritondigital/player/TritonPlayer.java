// Stand-in for the Triton Digital player SDK's com.tritondigital.player.TritonPlayer (not served). Triton's
// stream servers can't be had here, so this is a plain player that plays nothing: play() goes through
// connecting to playing, stop() to stopped and release() to released, each state change told to the state
// listener on the main thread. It sends no cue points.
package com.tritondigital.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TritonPlayer extends MediaPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_STOPPED;
    private OnStateChangedListener stateListener;
    private OnCuePointReceivedListener cuePointListener;

    public TritonPlayer(Context context, Bundle settings) {
    }

    @Override
    public void play() {
        if (state == STATE_RELEASED) return;
        setState(STATE_CONNECTING);
        setState(STATE_PLAYING);
    }

    @Override
    public void stop() {
        if (state == STATE_RELEASED) return;
        setState(STATE_STOPPED);
    }

    @Override
    public void release() {
        setState(STATE_RELEASED);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        stateListener = listener;
    }

    @Override
    public void setOnCuePointReceivedListener(OnCuePointReceivedListener listener) {
        cuePointListener = listener;
    }

    private void setState(int newState) {
        state = newState;
        handler.post(() -> {
            if (stateListener != null) stateListener.onStateChanged(this, newState);
        });
    }
}
