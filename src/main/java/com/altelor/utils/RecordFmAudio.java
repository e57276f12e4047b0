/*
 * Captures stereo 16-bit PCM at 44.1 kHz from AudioRecord source 1998 and plays it back through a
 * music-stream AudioTrack on a background render thread. A single shared instance holds the
 * recorder, the track and the thread, and both the callers and the render thread read these
 * fields. The usual order is intiRecordFm to store the AudioManager, then intiAudio to build the
 * recorder/track pair and start the thread. After that, enableFmAudio(true) rebuilds the pair and
 * wakes the thread, and enableFmAudio(false) interrupts the thread and releases both objects. The
 * thread starts recording and playback whenever it finds them stopped, drops the first three reads
 * after resetFrame, and writes every later read to the track.
 */
package com.altelor.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

public class RecordFmAudio {
    /**
     * Passed as the audioSource argument when the AudioRecord is created in initAudioRecordSink.
     */
    public static final int RADIO_TUNER = 1998;
    private static final String TAG = "FmService";
    private static RecordFmAudio instance;
    private static final int SAMPLE_RATE = 44100; // 44.1KHz
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_STEREO; // stereo
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT; // 16 bits
    /**
     * Serves as the recorder buffer size, the track buffer size and the chunk size for each read.
     * A stereo 16-bit frame is 4 bytes, so if this returned 3528 bytes, each read would carry 882
     * frames, about 20 ms of audio.
     */
    private static final int RECORD_BUF_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE,
            CHANNEL_CONFIG, AUDIO_FORMAT);
    /**
     * Number of reads discarded after resetFrame before any audio reaches the track.
     */
    private static final int AUDIO_FRAMES_TO_IGNORE_COUNT = 3;
    private AudioManager mAudioManager = null;
    /**
     * The render thread waits on this monitor, and startRender notifies it.
     */
    private Object mRenderLock = new Object(); // for audio playback thread
    private Thread mRenderThread = null;
    private AudioRecord mAudioRecord = null;
    private AudioTrack mAudioTrack = null;
    /**
     * Counts discarded reads. It is incremented only while below AUDIO_FRAMES_TO_IGNORE_COUNT, so
     * it stops at 3 until resetFrame sets it back to 0.
     */
    private int mCurrentFrame = 0;

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static RecordFmAudio getInstance() {
        if (instance == null) {
            instance = new RecordFmAudio();
        }
        return instance;
    }

    /**
     * The stored AudioManager receives the setParameters strings from exitRenderThread and the
     * render thread; while it is null, those calls are skipped.
     */
    public void intiRecordFm(AudioManager audioManager) {
        Log.d(TAG, "intiRecordFm");
        this.mAudioManager = audioManager;
    }

    /**
     * createRenderThread returns early when a thread already exists, so repeated calls start no
     * second thread.
     */
    public void intiAudio() {
        initAudioRecordSink();
        createRenderThread();
    }

    /**
     * Replaces the recorder and track with fresh ones, then wakes a thread blocked in
     * mRenderLock.wait(). The notify must sit inside the synchronized block, or it throws
     * IllegalMonitorStateException.
     */
    private synchronized void startRender() {
        Log.d(TAG, "startRender");
        releaseAudio();
        initAudioRecordSink();
        synchronized (mRenderLock) {
            mRenderLock.notify();
        }
    }

    /**
     * Each object is stopped before it is released, and the field is then nulled so the render
     * thread's null checks skip it.
     */
    private void releaseAudio() {
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    /**
     * exitRenderThread nulls mRenderThread, which lets a later call here start a new thread.
     */
    private synchronized void createRenderThread() {
        if (mRenderThread == null) {
            mRenderThread = new RenderThread();
            mRenderThread.start();
        }
    }

    /**
     * Setting the counter to 0 makes the render thread discard its next three reads.
     */
    public void resetFrame() {
        mCurrentFrame = 0;
    }

    private boolean isRender() {
        return true;
    }

    /**
     * Recorder and track share the same rate, channel layout and encoding, so bytes read can be
     * written to the track unchanged. The fields are overwritten without being released, which is
     * why startRender calls releaseAudio first.
     */
    private synchronized void initAudioRecordSink() {
        mAudioRecord = new AudioRecord(RADIO_TUNER, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT,
                RECORD_BUF_SIZE);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, CHANNEL_CONFIG,
                AUDIO_FORMAT, RECORD_BUF_SIZE, AudioTrack.MODE_STREAM);

    }

    private void startAudioTrack() {
        if (mAudioTrack != null &&
                mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
            releaseAudio();
            mAudioTrack.play();
        }
    }

    public void stopAudioTrack() {
        // The thread is interrupted before the objects it uses are stopped and released.
        exitRenderThread();
        if (mAudioTrack != null) {
            mAudioTrack.stop();
        }
        releaseAudio();
    }

    /**
     * true starts the track and rebuilds the pair through startRender; false interrupts the thread
     * and releases the audio objects.
     */
    public void enableFmAudio(boolean enable) {

        if (enable) {
            startAudioTrack();
            startRender();
        } else {
            stopAudioTrack();
        }
    }

    /**
     * Sends "AudioFmPreStop=1" before interrupting. The interrupt ends the loop at the next
     * Thread.interrupted() check, or throws InterruptedException out of wait().
     */
    private synchronized void exitRenderThread() {
        if (mAudioManager != null) {
            mAudioManager.setParameters("AudioFmPreStop=1");
        }
        if (mRenderThread != null) {
            mRenderThread.interrupt();
        }
        mRenderThread = null;
    }

    private class RenderThread extends Thread {
        /**
         * Returns true for counter values 0, 1 and 2, so three reads are dropped.
         */
        private boolean isAudioFrameNeedIgnore() {
            return mCurrentFrame < AUDIO_FRAMES_TO_IGNORE_COUNT;
        }

        @Override
        public void run() {
            try {
                // One buffer is reused for every read.
                byte[] audioRecordBuf = new byte[RECORD_BUF_SIZE];
                while (!Thread.interrupted()) {
                    if (isRender()) {
                        if (mAudioRecord != null) {
                            // The recorder starts on the first pass and again after startRender
                            // installs a new one, and "noise_suppression=auto" is sent each time
                            // it starts.
                            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                                mAudioRecord.startRecording();
                                if (mAudioManager != null) {
                                    mAudioManager.setParameters("noise_suppression=auto");
                                }
                            }

                            if (mAudioTrack != null &&
                                    mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                                mAudioTrack.play();
                            }
                            // Blocks until up to RECORD_BUF_SIZE bytes are read and returns the
                            // byte count or a negative error code.
                            int readSize = mAudioRecord.read(audioRecordBuf, 0,
                                    RECORD_BUF_SIZE);
                            // Discarded reads are counted whatever readSize is; after a reset,
                            // reads 1 to 3 are dropped and read 4 is written.
                            if (isAudioFrameNeedIgnore()) {
                                mCurrentFrame++;
                                continue;
                            }
                            if (readSize > 0) {
                                // Only the readSize valid bytes are copied and written.
                                byte[] tmpBuf = new byte[readSize];
                                System.arraycopy(audioRecordBuf, 0, tmpBuf, 0, readSize);
                                if (mAudioTrack != null) {
                                    mAudioTrack.write(tmpBuf, 0, tmpBuf.length);
                                }
                            } else {
                                Log.e(TAG, "RenderThread read data from AudioRecord " +
                                        "error size: " + readSize);
                            }
                        }
                    } else {
                        // This branch pauses output: it zeroes the counter, stops the track and
                        // recorder, and blocks until startRender notifies mRenderLock.
                        if (mAudioTrack != null) {
                            mCurrentFrame = 0;
                            if (mAudioTrack != null && mAudioTrack.getPlayState()
                                    == AudioTrack.PLAYSTATE_PLAYING) {
                                mAudioTrack.stop();
                            }
                            if (mAudioRecord != null && mAudioRecord.getRecordingState()
                                    == AudioRecord.RECORDSTATE_RECORDING) {
                                mAudioRecord.stop();
                            }
                            synchronized (mRenderLock) {
                                mRenderLock.wait();
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "RenderThread.run, thread is interrupted, need exit thread");
            } finally {
                // Runs on every exit path and stops only objects that are still active; releasing
                // them is left to releaseAudio.
                if (mAudioRecord != null && mAudioRecord.getRecordingState()
                        == AudioRecord.RECORDSTATE_RECORDING) {
                    mAudioRecord.stop();
                }
                if (mAudioTrack != null && mAudioTrack.getPlayState()
                        == AudioTrack.PLAYSTATE_PLAYING) {
                    mAudioTrack.stop();
                }
            }
        }
    }
}
