package com.altelor.nextradio.streaming;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.altelor.core.objects.StationInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.fmradio.IRadioErrorListener;
import com.altelor.nextradio.fmradio.RadioAdapter;
import com.altelor.nextradio.listeners.IUpdateStatus;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.AppUsageProperties;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Objects;

/** StreamBase is the abstract base for all implemented streaming classes
 *  All methods here are block reusable code from concrete classes implementing playStream and stopStream
 */
public abstract class StreamBase {

    /**
     * Status strings passed to recordStreamFailure. OK is also sent through it when a connection
     * succeeds.
     */
    static final String STREAM_ERROR = "ERROR";
    static final String STREAM_TIME_OUT = "TIMEOUT";
    private static final String STREAM_BAD_CONNECTION = "NO_CONNECTION";
    private static final String STREAM_OK = "OK";

    IRadioErrorListener errorListener;
    IUpdateStatus updateStatus;
    Context context;

    /**
     * Set once the offset decision has been made, so the offset is recorded at most once per
     * instance.
     */
    private boolean reportedStreamingOffset = false;
    /**
     * 0 until the first metadata arrival, which is skipped because that song was already playing
     * on connect.
     */
    private int reportFirstFullSong = 0;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    String reportURL = "";
    public final CompositeDisposable disposables = new CompositeDisposable();

    public abstract void playStream();

    public abstract void stopStream();

    public abstract void releasePlayer();

    public abstract void convertStationInfo(StationInfo stationInfo);

    /** Headphone Plug in check
     *  Routes audio to the speaker or the wired headset according to the saved preference
     */
    public void outToSpeakerCheck() {
        // Routing is only changed while headphones are plugged in.
        if (AppUsageProperties.getInstance().isHeadphonesPluggedIn()) {
            try {
                if (AppPreferences.getInstance().getOutPutSpeakerState()) {
                    AppUsageProperties.getInstance().getAudioManager().setWiredHeadsetOn(false);
                    AppUsageProperties.getInstance().getAudioManager().setSpeakerphoneOn(true);
                    // Speakerphone is applied together with communication mode. The other branch
                    // restores normal mode and sends audio to the headset.
                    AppUsageProperties.getInstance().getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
                } else {
                    AppUsageProperties.getInstance().getAudioManager().setMode(AudioManager.MODE_NORMAL);
                    AppUsageProperties.getInstance().getAudioManager().setSpeakerphoneOn(false);
                    AppUsageProperties.getInstance().getAudioManager().setWiredHeadsetOn(true);
                }
            } catch (Exception ex) {}
        }
    }

    /** Initializes the SDK with the current radio source when the SDK wrapper reports it has initialized
     *
     */
    void initCheck(){
        if (NextRadioSDKWrapperProvider.getInstance().hasInitialized()) {
            NextRadioApplication.getInstance().initSDK(AppPreferences.getInstance().getRadioSourceName());
        }
    }

    /** Record the streaming offset from the radio player
     *
     * @param stream_url
     */
    void reportStreamOffset(String stream_url) {

        final String successStreamLookup = NextRadioAndroid.getInstance().getSuccessStreamLookup();

        // successStreamLookup must not be null, since isEmpty is called on it.
        if (!reportedStreamingOffset && !successStreamLookup.isEmpty()) {

            // don't submit an offset if we are not listening to a full song from the beginning
            // we skip the first song if it is streaming when connected
            if (reportFirstFullSong == 0)
                reportFirstFullSong++;
            else {
                // Only current events of item type 1 are recorded. The flag below is set either
                // way, so no later song is tried.
                if (NextRadioSDKWrapperProvider.mLastCurrentEvent != null && NextRadioSDKWrapperProvider.mLastCurrentEvent.getItemType() == 1){
                    NextRadioAndroid.getInstance().recordStreamOffset(stream_url, successStreamLookup);
                }
                reportedStreamingOffset = true;
            }
        }
    }

    /** Acquires a Wi-Fi lock and a partial wake lock while a stream is playing
     *
     */
    @SuppressLint("WakelockTimeout")
    public void activateWakeLock() {

        // Make sure we can still download when in the background for Lockscreen playing
        // prevent the wifi from sleeping while device is in background while your app's service is running
        if (wifiLock == null) {
            // requireNonNull throws if the system returns no Wi-Fi service.
            wifiLock = ((WifiManager)Objects.requireNonNull(NextRadioApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE))).createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        }
        if (wifiLock != null) {
            // Without reference counting, one release frees the lock however many times acquire
            // was called.
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
        }
        if (wakeLock == null) {
            final PowerManager pm = (PowerManager) NextRadioApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            if (pm != null)
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RadioAdapter.TAG);
        }
        // The wake lock keeps the default reference counting, so the isHeld check keeps repeated
        // calls from stacking acquires.
        if (!wakeLock.isHeld())
            wakeLock.acquire();
    }

    /** Release the wake and Wi-Fi locks held while streaming
     *
     */
    public void releaseWakeLock() {
        // Both checks allow this to be called before activateWakeLock, or more than once.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /** This is a report call made when a player has a connection problem to the server
     */
    public void reportBadConnection() {
        // reportURL stays empty until a subclass sets a stream url.
        NextRadioAndroid.getInstance().recordStreamFailure(reportURL, STREAM_BAD_CONNECTION, ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT);
    }

    /** This is a report call made when a good connection is established to the server
     */
    void reportGoodSuccessConnection() {
        // Success is reported through the same recording call, with the OK status.
        NextRadioAndroid.getInstance().startListeningTracker();
        NextRadioAndroid.getInstance().recordStreamFailure(reportURL, STREAM_OK, ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT);
    }

    /** TimeOut Stream
     * This would time how long it takes to load a stream
     */
    public abstract void streamTimeOutInterval();
}
