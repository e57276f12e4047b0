// Stand-in for the Triton Digital player SDK's com.tritondigital.player.MediaPlayer (not served): the player
// base with its state codes and the two listeners TritionStreamingPlayer implements.
package com.tritondigital.player;

import android.os.Bundle;

public abstract class MediaPlayer {

    public static final int STATE_CONNECTING = 201;
    public static final int STATE_ERROR = 202;
    public static final int STATE_PLAYING = 203;
    public static final int STATE_STOPPED = 204;
    public static final int STATE_COMPLETED = 205;
    public static final int STATE_RELEASED = 206;

    public interface OnStateChangedListener {
        void onStateChanged(MediaPlayer player, int state);
    }

    public interface OnCuePointReceivedListener {
        void onCuePointReceived(MediaPlayer player, Bundle cuePoint);
    }

    public abstract void play();

    public abstract void stop();

    public abstract void release();

    public abstract int getState();

    public abstract void setOnStateChangedListener(OnStateChangedListener listener);

    public abstract void setOnCuePointReceivedListener(OnCuePointReceivedListener listener);
}
