/*
 * Plays an internet radio stream through a Triton player and turns the player's state changes into
 * action strings for the status listener. playStream builds a station bundle from the launching
 * intent's extras, or from the app's current station info when there is no intent. It then
 * replaces any existing player, starts playback and arms a ten-second connect timeout. Player
 * callbacks update the cached state, report errors and, on cue points, push song metadata while
 * makeStreamRequest is true. stopStream and releasePlayer clear that flag and the pending
 * subscriptions, so the timeout cannot fire and later cue points send no metadata.
 */
package com.altelor.nextradio.streaming;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altelor.core.objects.StationInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.fmradio.IRadioErrorListener;
import com.altelor.nextradio.fmradio.IUpdateUIService;
import com.altelor.nextradio.listeners.IUpdateStatus;
import com.altelor.nextradio.services.RadioAdapterService;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.AppUsageProperties;
import com.tritondigital.player.MediaPlayer;
import com.tritondigital.player.TritonPlayer;
import com.tritondigital.util.AuthUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class TritionStreamingPlayer extends StreamBase implements MediaPlayer.OnStateChangedListener,
        MediaPlayer.OnCuePointReceivedListener, IUpdateUIService {

    private static final String cue_title = "cue_title";
    private static final String cue_track_artist = "track_artist_name";

    /**
     * Null when built with the three-argument constructor, which makes each playStream fall back
     * to the app's current station info.
     */
    private Intent radioIntent;
    private Bundle stationBundle;
    private TritonPlayer mTritonPlayer;
    /**
     * Holds the connect timer and the metadata-update subscriptions. stopStream and releasePlayer
     * call clear rather than dispose, so the container stays usable for the next playStream.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private int stationID = 0;
    /**
     * Last state seen from the player, which the timeout reads. It is reset to CONNECTING on every
     * playStream.
     */
    private int state = MediaPlayer.STATE_CONNECTING;
    /**
     * Gates cue-point metadata. playStream sets it true; stopStream, releasePlayer and the timeout
     * set it false.
     */
    private boolean makeStreamRequest = true;

    public TritionStreamingPlayer(IRadioErrorListener errorListener, IUpdateStatus updateStatus, Context context) {
        this.errorListener = errorListener;
        this.updateStatus = updateStatus;
        this.context = context;
        this.radioIntent = null;
    }

    /**
     * The intent extras BROADCASTER, NAME, MOUNT and STATION_ID supply the station on each play.
     */
    public TritionStreamingPlayer(IRadioErrorListener errorListener, IUpdateStatus updateStatus, Context context, Intent radioIntent) {
        this.errorListener = errorListener;
        this.updateStatus = updateStatus;
        this.context = context;
        this.radioIntent = radioIntent;
    }

    @Override
    public void releasePlayer() {
        // Cleared first, so a cue point that arrives while the player shuts down sends no
        // metadata.
        makeStreamRequest = false;
        if (!isTritionPlayerNull()) {
            mTritonPlayer.stop();
            mTritonPlayer.release();
        }
        // Drops a pending timeout, so a released stream is not later reported as timed out.
        disposables.clear();
    }

    private void convertIntentToRadioStation() {
        String broadcaster;
        String name;
        String mount;

        if (radioIntent != null) {
            broadcaster = radioIntent.getStringExtra("BROADCASTER");
            name = radioIntent.getStringExtra("NAME");
            mount = radioIntent.getStringExtra("MOUNT");
            // A missing STATION_ID extra leaves stationID at 0.
            stationID = radioIntent.getIntExtra("STATION_ID", 0);
        }
        else  {
            // Without an intent, name and mount are both the current station's stream URL.
            broadcaster = "NextRadio";
            StationInfo stationInfo = AppUsageProperties.getInstance().getStationInfo();
            name = stationInfo.getStreamUrl();
            mount = stationInfo.getStreamUrl();
            stationID = stationInfo.publicStationID;
        }

        // Failure and offset reports name reportURL, so it is set here before any player starts.
        reportURL = mount;
        stationBundle = createRadioBundle(broadcaster, name, mount);
    }

    private Bundle createRadioBundle(String broadcaster, String name, String mount) {

        // Country and postal code are read again on every play, so a changed location applies on
        // the next playStream.
        HashMap<String, String> targetingParams = new HashMap<>();
        targetingParams.put("DIST", "NextRadio");
        targetingParams.put("TGT", "NextRadioAndroid");
        targetingParams.put("country", NextRadioAndroid.getInstance().getCountryCode());
        targetingParams.put("postalcode", AppPreferences.getInstance().getPostalCode());

        HashMap<String, String> orConditionAdCap = new HashMap<>();
        orConditionAdCap.put("ads", "none");

        // The token carries the ads=none condition map built above and goes into the bundle as
        // auth_token.
        String auth_token = AuthUtil.createJwtToken("YOUR_TRITON_SECRET_KEY", "YOUR_TRITON_KEY_ID", true, "nextradio", orConditionAdCap);

        Bundle b = new Bundle();
        b.putString("station_broadcaster", broadcaster);
        b.putString("auth_token", auth_token);
        b.putString("station_name", name);
        b.putString("station_mount", mount);
        b.putSerializable("targeting_params", targetingParams);

        // Location tracking is requested only when the helper says the device is not on Android P;
        // otherwise the key is left out.
        if (!AppUsageProperties.getInstance().isCurrentOSAndroidP()) {
            b.putBoolean("targeting_location_tracking_enabled", true);
        }

        return b;
    }

    @Override
    public void playStream() {
        outToSpeakerCheck();
        // Mode 0 is AudioManager.MODE_NORMAL. It is set only when headphones are not plugged in.
        if (!AppUsageProperties.getInstance().isHeadphonesPluggedIn())
            AppUsageProperties.getInstance().getAudioManager().setMode(0);

        // The flag and state are reset before the new player exists. The timeout armed at the end
        // therefore starts from CONNECTING, and cue points are accepted.
        makeStreamRequest = true;
        state = MediaPlayer.STATE_CONNECTING;
        convertIntentToRadioStation();
        // Any previous player is released before it is replaced, so only one TritonPlayer holds
        // the stream. Its released state is not heard, so it cannot overwrite the 201 above.
        if (!isTritionPlayerNull()) {
            mTritonPlayer.setOnStateChangedListener(null);
            mTritonPlayer.release();
        }
        // A fresh player for each play, built from the bundle just derived.
        mTritonPlayer = new TritonPlayer(context, stationBundle);
        mTritonPlayer.setOnStateChangedListener(this);
        mTritonPlayer.setOnCuePointReceivedListener(this);
        updateStatus.initializeStartup();
        mTritonPlayer.play();
        NextRadioAndroid.getInstance().currentEventStreamImmediate(stationID, true);
        // Arms the ten-second check. A stop or release before then clears it.
        streamTimeOutInterval();
    }

    private Boolean isTritionPlayerNull() {
        return mTritonPlayer == null;
    }

    @Override
    public void stopStream() {
        makeStreamRequest = false;
        if (!isTritionPlayerNull()) {
                // Only stops the player and keeps it. It is released only by releasePlayer or by
                // the next playStream.
                mTritonPlayer.stop();
        }
        disposables.clear();
    }

    @Override
    public void onCuePointReceived(MediaPlayer mediaPlayer, Bundle bundle) {
        // Both values stay "default" when the bundle is null or a key is missing. song takes the
        // track-artist key and artistInfo takes the title key, so {track_artist_name: A,
        // cue_title: T} gives song A and artistInfo T.
        String song = "default", artistInfo = "default";
        if (bundle != null) {
            if (bundle.getString(cue_track_artist) != null)
                song = bundle.getString(cue_track_artist);
            if (bundle.getString(cue_title) != null)
                artistInfo = bundle.getString(cue_title);
        }
        // Skipped after a stop or timeout, and when no station info is set. stationID is refreshed
        // from the station info here, replacing any value taken from the intent.
        if (makeStreamRequest && AppUsageProperties.getInstance().getStationInfo() != null) {
            stationID = AppUsageProperties.getInstance().getStationInfo().publicStationID;
            // The subscription is kept in disposables, so stopStream cancels it.
            disposables.add(NextRadioAndroid.getInstance().updateStreamMetadata(AppUsageProperties.getInstance().getStationInfo(), song, artistInfo));
            reportStreamOffset(reportURL);
        }
    }

    @Override
    public void streamTimeOutInterval() {
        // Fires once on the main thread after 10 seconds and acts only if the cached state is
        // CONNECTING at that moment. For example, a play at t=0 with no other state by t=10
        // reports TIMEOUT and stops the stream.
        disposables.add(Observable.timer(10L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timer -> {
                    if (state == MediaPlayer.STATE_CONNECTING) {
                        // The flag is cleared before reporting, so no metadata is sent for the
                        // failed stream. stopStream then clears it again and drops this timer's
                        // own disposable.
                        makeStreamRequest = false;
                        errorListener.errorHasOccurred(new Exception("Stream Timed Out"), true);
                        NextRadioAndroid.getInstance().recordStreamFailure(reportURL, "TIMEOUT", ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT);
                        stopStream();
                    }
                }));
    }

    private boolean isPlaying() {
        // Reads the player's own state, not the cached state field.
        return !isTritionPlayerNull() && mTritonPlayer.getState() == MediaPlayer.STATE_PLAYING;
    }

    /**
     * Has a side effect. When the buy-this-song flag is set and the player is playing, it clears
     * the flag and returns true; later calls return false until the flag is set again.
     */
    private boolean isQuiting() {
        if (isTritionPlayerNull() || !RadioAdapterService.isBuyThisSongSelected)
            return false;
        if (isPlaying()) {
            RadioAdapterService.isBuyThisSongSelected = false;
            return true;
        }
        return false;
    }

    /**
     * True when a player exists and the cached state is completed or stopped, or when the action
     * already means powered off. That action also covers the error and released states.
     */
    private boolean stopService(String action) {
        return !isTritionPlayerNull() &&
                (state == MediaPlayer.STATE_COMPLETED || state == MediaPlayer.STATE_STOPPED
                    || action.equals("com.altelor.nextradio.ACTION_POWEREDOFF"));
    }

    /**
     * The parameter shadows the field. Returns true only when the buy-this-song flag is set, a
     * player is present and the given state equals 205.
     */
    private boolean powerOff(int state) {
        return (RadioAdapterService.isBuyThisSongSelected && !isTritionPlayerNull() && state == 205);
    }

    @Override
    public void onStateChanged(MediaPlayer mediaPlayer, int newState) {
        initCheck();
        // The field is updated before any check, so the timeout and stopService see the new value.
        state = newState;
        if (state == MediaPlayer.STATE_ERROR) {
            errorListener.errorHasOccurred(new Exception("Trition Error"), true);
            NextRadioAndroid.getInstance().recordStreamFailure(reportURL, "ERROR", ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT);
        }
        // Any state not matched below leaves action as an empty string.
        String action = "";
        if (state == MediaPlayer.STATE_CONNECTING) {
            action = "com.altelor.nextradio.ACTION_TRANSITIONING";
        } else if (state == MediaPlayer.STATE_PLAYING) {
            action = "com.altelor.nextradio.ACTION_NEWFREQ";
            NextRadioSDKWrapperProvider.mStreamIsOn = true;
            reportGoodSuccessConnection();
        } else if (state == MediaPlayer.STATE_ERROR || state == MediaPlayer.STATE_STOPPED ||
                state == MediaPlayer.STATE_COMPLETED || state == MediaPlayer.STATE_RELEASED) {
            action = "com.altelor.nextradio.ACTION_POWEREDOFF";
            NextRadioSDKWrapperProvider.mStreamIsOn = false;
        }
        // When this branch clears the buy-this-song flag, the isQuiting call below finds it false
        // and returns false. The two can never both react to one state change.
        if (powerOff(state)) {
            RadioAdapterService.isBuyThisSongSelected = false;
            action = "com.altelor.nextradio.ACTION_POWEREDOFF";
        }
        // Arguments are evaluated left to right, so isQuiting, which may clear the shared flag,
        // runs before stopService.
        updateStatus.streamUpdateService(action, isQuiting(), stopService(action));
    }

    @Override
    public void convertStationInfo(StationInfo stationInfo) {

    }

    @Override
    public void updateStatus(RadioAdapterService radioAdapterService) {

    }
}
