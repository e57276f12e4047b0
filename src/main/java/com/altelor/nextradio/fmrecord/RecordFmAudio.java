/*
 * Plays FM tuner audio through the music stream by reading it from an AudioRecord on the tuner
 * source and writing it to an AudioTrack on a single RenderThread. intiAudio, when Bluetooth audio
 * is active or forceStart is set, replaces any old record and track pair and starts the thread.
 * enableFmAudio(true) rebuilds the pair and wakes a parked thread through mRenderLock, and
 * enableFmAudio(false) interrupts the thread and releases both. mIsRender decides whether the
 * thread copies audio or parks, and the instance monitor keeps the pair from being swapped
 * mid-copy.
 */
package com.altelor.nextradio.fmrecord;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

import com.altelor.utils.AppPreferences;
import com.altelor.utils.AppUsageProperties;

public class RecordFmAudio {

    private static final String TAG = "RecordFmAudio";
    /**
     * Reads 0 to 2 after each reset of mCurrentFrame are discarded, three in all.
     */
    private static final int AUDIO_FRAMES_TO_IGNORE_COUNT = 3;
    /**
     * Created by the first getInstance call; the constructor is also public, so callers may build
     * other instances.
     */
    private static RecordFmAudio instance = null;
    /**
     * The render thread waits on this while mIsRender is false, and startRender notifies it.
     */
    private final Object mRenderLock = new Object();
    private Thread mRenderThread = null;
    private AudioRecord mAudioRecord = null;
    private AudioTrack mAudioTrack = null;

    /**
     * Counts reads since resetFrame or since the thread last parked, and is compared against the
     * discard count.
     */
    private int mCurrentFrame = 0;

    private boolean isRecordingStarted = false;
    /**
     * Picks copy or park in the render loop; it is set true by intiAudio and enableFmAudio(true),
     * and false by stopAudioTrack.
     */
    private boolean mIsRender = true;
    private AudioManager mAudioManager;

    // Audio configuration details

    // FM tuner audio source
    private static int RADIO_TUNER = 1998;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNEL_CONFIG = 1;
    private static final int SAMPLE_RATE = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
    /**
     * Computed once at class load, and the same size serves the record, the track and the render
     * thread's read buffer.
     */
    private static int RECORD_BUF_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);

    public static RecordFmAudio getInstance() {
        if (instance == null) {
            instance = new RecordFmAudio();
        }
        return instance;
    }

    public RecordFmAudio() {
        mAudioManager = AppUsageProperties.getInstance().getAudioManager();
    }

    public void setFmSrc(int audioSrc) {
        RADIO_TUNER = audioSrc;
    }

    private boolean isBluetoothHeadsetConnected() {
        // Returns false unless isCurrentOSAndroidM is true.
        if (!AppUsageProperties.getInstance().isCurrentOSAndroidM()) {
            return false;
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null &&
                    adapter.isEnabled() &&
                    adapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
        }
    }

    public void checkBtConnection() {
        // Saves listening type 3 when a headset is connected, else 0; the headset check already
        // returns false when isCurrentOSAndroidM is false.
        if (isBluetoothHeadsetConnected()
                && AppUsageProperties.getInstance().isCurrentOSAndroidM()) {
            AppPreferences.getInstance().saveBTListeningType(3);
        } else {
            AppPreferences.getInstance().saveBTListeningType(0);
        }
    }

    public void intiAudio(boolean forceStart) {
        if (!AppUsageProperties.getInstance().isCurrentOSAndroidM()) {
            return;
        }

        if (mAudioManager != null &&
                (mAudioManager.isBluetoothA2dpOn() || isBluetoothHeadsetConnected() || forceStart)) {
            // Set before the release so the thread, once it sees the new pair, copies instead of
            // parking.
            mIsRender = true;
            releaseAudio();
            try {
                // Waits 500 ms between releasing the old pair and creating the new one; an
                // interrupt is printed and the rebuild goes on.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            initAudioRecordSink();
            // Does nothing if a thread already exists; that thread finds the new pair on its next
            // pass but is not woken if parked.
            createRenderThread();
        }
    }

    /**
     * Synchronized with the render loop's copy step, so the loop never reads a half-built pair;
     * nothing is started here, because the loop starts recording and playback when it finds them
     * stopped.
     */
    private synchronized void initAudioRecordSink() {
        mAudioRecord = new AudioRecord(
                RADIO_TUNER,
                SAMPLE_RATE,
                CHANNEL_CONFIG,
                AUDIO_FORMAT,
                RECORD_BUF_SIZE);

        mAudioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                SAMPLE_RATE,
                CHANNEL_CONFIG,
                AUDIO_FORMAT,
                RECORD_BUF_SIZE,
                AudioTrack.MODE_STREAM);
    }

    private synchronized void createRenderThread() {
        if (mRenderThread == null) {
            // One thread at a time; exitRenderThread clears the field so a later call can start
            // another.
            mRenderThread = new RenderThread();
            mRenderThread.start();
        }
    }

    private synchronized void releaseAudio() {
        try {
            isRecordingStarted = false;
            if (mAudioRecord != null) {
                // stop is called only on initialized objects, since Android throws
                // IllegalStateException otherwise; release and nulling follow either way, which
                // makes the loop skip its copy step.
                if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    mAudioRecord.stop();
                }
                mAudioRecord.release();
                mAudioRecord = null;
            }
            if (mAudioTrack != null) {
                if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    mAudioTrack.stop();
                }
                mAudioTrack.release();
                mAudioTrack = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetFrame() {
        mCurrentFrame = 0;
    }

    public boolean isAudioRecording() {
        return isRecordingStarted;
    }

    private boolean isRender() {
        return mIsRender;
    }

    private synchronized void exitRenderThread() {
        if (mAudioManager != null) {
            mAudioManager.setParameters("AudioFmPreStop=1");
        }

        if (mRenderThread != null)
            mRenderThread.interrupt();

        mRenderThread = null;
    }

    private void stopAudioTrack() {
        try {
            exitRenderThread();
            if (mAudioTrack != null) {
                mAudioTrack.pause();
                mAudioTrack.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after the thread is told to exit, and both objects are then released.
        mIsRender = false;
        releaseAudio();
    }

    public void stopA2dpPlayback(){
        try {
            // A platform error here is printed rather than thrown.
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startA2DPPlayback(){
        try {
            mAudioManager.setBluetoothScoOn(true);
            mAudioManager.startBluetoothSco();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void startRender() {
        // Rebuilds the pair under the instance monitor, then takes mRenderLock to wake a parked
        // thread; run takes these two locks separately.
        releaseAudio();
        initAudioRecordSink();

        synchronized (mRenderLock) {
            mRenderLock.notify();
        }
    }

    public void enableFmAudio(boolean isOn) {
        if (isOn) {
            // Set first so a woken thread copies rather than parking again.
            mIsRender = true;
            startAudioTrack();
            startRender();

        } else {
            stopAudioTrack();
        }
    }

    private void startAudioTrack() {
        // Acts only when a track exists and is stopped; releaseAudio then clears both objects,
        // leaving startRender to build new ones.
        if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {

            releaseAudio();
            mIsRender = true;

            if (mAudioTrack != null) {
                mAudioTrack.play();
            }
        }
    }

    public void pauseAudio() {
        if (mAudioTrack != null) {
            // Only the track is paused, and the record side and the render loop are left as they
            // are.
            mAudioTrack.pause();
        }
    }

    public void resumeAudio() {
        if (mAudioTrack != null) {
            mAudioTrack.play();
        }
    }

    private class RenderThread extends Thread {
        @Override
        public void run() {
            try {
                // Allocated once and reused for every read.
                byte[] buffer = new byte[RECORD_BUF_SIZE];
                while (!Thread.interrupted()) {
                    if (isRender()) {
                        // Held for the whole start, read and write step so releaseAudio and
                        // initAudioRecordSink cannot swap objects mid-copy.
                        synchronized (RecordFmAudio.this) {
                        if (mAudioRecord != null) {
                            // The first pass with a new AudioRecord starts recording, marks
                            // recording as started and sets noise_suppression=auto.
                            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                                isRecordingStarted = true;
                                Log.d(TAG, "RECORDSTATE_STOPPED: " + mAudioRecord.getRecordingState());

                                mAudioRecord.startRecording();
                                if (mAudioManager != null) {
                                    mAudioManager.setParameters("noise_suppression=auto");
                                }
                            }

                            if (mAudioTrack != null &&
                                    mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                                mAudioTrack.play();
                            }

                            int size = mAudioRecord.read(buffer, 0, RECORD_BUF_SIZE);
                            // Counted before the size check, so failed reads also use up the
                            // discarded frames; after resetFrame, reads one to three are dropped
                            // and the fourth is written.
                            if (isAudioFrameNeedIgnore()) {
                                mCurrentFrame++;
                                continue;
                            }
                            if (size <= 0) {
                                Log.e(TAG, "RenderThread read data from AudioRecord error size: " + size);
                                continue;
                            }

                            // Copies exactly size bytes so a short read writes no stale data from
                            // an earlier pass.
                            byte[] tempBuffer = new byte[size];
                            System.arraycopy(buffer, 0, tempBuffer, 0, size);
                            if (mAudioTrack != null && isRender()) {
                                mAudioTrack.write(tempBuffer, 0, tempBuffer.length);
                            }
                        }
                        }
                    } else {
                        if (mAudioTrack != null) {
                            // Resetting the count drops the first three frames again after waking;
                            // parking happens only while a track exists.
                            mCurrentFrame = 0;
                            isRecordingStarted = false;

                            if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                mAudioTrack.stop();
                            }
                            if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                mAudioRecord.stop();
                            }
                            synchronized (mRenderLock) {
                                // wait releases mRenderLock until startRender notifies or the
                                // thread is interrupted.
                                mRenderLock.wait();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception, including the InterruptedException from wait, ends the loop here,
                // and the thread field and audio objects are then cleared.
                Log.d(TAG, "RenderThread.run, thread is interrupted, need exit thread");
                exitRenderThread();
                stopAudioTrack();
            } finally {
                // Runs on every exit to stop whatever is still recording or playing.
                isRecordingStarted = false;
                if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    mAudioRecord.stop();
                }
                if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    mAudioTrack.stop();
                }
            }
        }

        private boolean isAudioFrameNeedIgnore() {
            // True for mCurrentFrame 0, 1 and 2.
            return mCurrentFrame < AUDIO_FRAMES_TO_IGNORE_COUNT ? true : false;
        }
    }
}
