/*
 * Turns widget and notification broadcasts into radio service commands. onReceive reads the
 * current station from AppUsageProperties and the "useFavoritesForSeek" preference, then
 * dispatches. Play chooses between streaming, tuning a frequency and powering on. Pause and stop
 * shut down both stream and FM. Next and previous pick a target through a chain of mode checks.
 * The seek helpers ask NextRadioAndroid for the neighbouring station and retry from the far band
 * edge when nothing is found; they store the chosen station in AppUsageProperties and then hand
 * the intent to the startService helper.
 */
package com.altelor.nextradio.widgetnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.RadioAdapterIntentBuilder;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.data.StationManager;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.AppUsageProperties;
import com.altelor.utils.ToasterStrudle;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Action strings matched in onReceive; RadioUI registers this receiver on its service for
     * NEXT, PAUSE, PLAY and PREV.
     */
    public final static String PLAY = "com.altelor.nextradio.action.PLAY";
    public final static String PAUSE = "com.altelor.nextradio.action.PAUSE";
    public final static String PREV = "com.altelor.nextradio.action.PREV";
    public final static String NEXT = "com.altelor.nextradio.action.NEXT";
    public final static String STOP = "com.altelor.nextradio.action.STOP";
    public final static String ACTION = "ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        StationInfo currentStationInfo = AppUsageProperties.getInstance().getStationInfo();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean favoritesSeek = defaultSharedPreferences.getBoolean("useFavoritesForSeek", false);
        String action = intent.getAction();
        // Set for every received broadcast, including actions that fall through to the default
        // branch.
        AppPreferences.getInstance().setAppListenedAfterUpdate(true);
        switch (action) {
            // PAUSE and STOP share the same handling: both shut down the stream and FM together
            // rather than pausing.
            case PAUSE:
                stopButtonPressed(context);
                break;
            case PREV:
                seekDown(currentStationInfo, favoritesSeek, context);
                break;
            case PLAY:
                startPlayingRadio(context, currentStationInfo);
                break;
            case STOP:
                stopButtonPressed(context);
                break;
            case NEXT:
                seekUp(currentStationInfo, favoritesSeek, context);
                break;
            default:
                break;
        }
    }


    /**
     * One intent stops both the stream and the FM tuner, whichever of them is running.
     */
    private void stopButtonPressed(Context context) {
        context.startService(RadioAdapterIntentBuilder.shutDownStreamAndFM(context));
    }

    private void displayToast(String message, Context context) {
        ToasterStrudle.displayToast(context, Toast.LENGTH_LONG, message);
    }

    /**
     * Streams only when a station is known and streamable, streaming is selected or FM can't play,
     * and FM-only mode is off. Example: streaming mode on, a streamable station and FM-only off
     * give a stream intent; the same station with FM-only on is tuned by frequency; no stored
     * station gives turnOn.
     */
    private void startPlayingRadio(Context context, StationInfo stationInfo) {
        boolean shouldPlayStream = ( stationInfo != null && UserState.getInstance().inStreamingMode && stationInfo.isStreamable() ||
                stationInfo != null && !UserState.getInstance().canPlayFM() && stationInfo.isStreamable() ) && !AppPreferences.getInstance().isFmOnlyModeEnabled();
        // The stream intent is built from NextRadioAndroid's current record for the station's
        // public id, not from the stored object; if that lookup yields null,
        // convertStationInfoToStreamIntent returns a stop-stream intent. stationInfo is never null
        // on the stream side, because shouldPlayStream is false whenever it is.
        Intent intent = shouldPlayStream ? convertStationInfoToStreamIntent(NextRadioAndroid.getInstance().getCurrentStationInfo(stationInfo.publicStationID), context) :
                stationInfo != null ? RadioAdapterIntentBuilder.setFreq(context, stationInfo.getFrequencyHz()) : RadioAdapterIntentBuilder.turnOn(context);
        startService(context, intent);
    }

    /**
     * Ordered decision chain in which the first matching branch wins. The FM-only-mode branches
     * cover both canPlayFM outcomes, so every later branch runs only with FM-only mode off and
     * weighs just favorites, FM availability and streaming mode.
     */
    private void seekUp(StationInfo stationInfo, boolean favoritesSeek, Context context) {
        if (stationInfo == null)
            return;
        // Checked only when seeking up: a non-empty station list with no local stations always
        // leads to streaming, carrying the favorites preference through.
        if (!StationManager.INSTANCE.isEmpty() && StationManager.INSTANCE.isNoLocalStations()) {
            playStreamStation(stationInfo, favoritesSeek, context, 1);
        } else if (AppPreferences.getInstance().isFmOnlyModeEnabled() && !UserState.getInstance().canPlayFM()) {
            // FM-only mode with FM unavailable leaves nothing playable, so only the headphones
            // toast is shown and no intent is sent.
            displayToast(context.getString(R.string.user_your_headphones), context);
        } else if (favoritesSeek && AppPreferences.getInstance().isFmOnlyModeEnabled() && UserState.getInstance().canPlayFM()) {
            playFavoriteFMStationIntent(stationInfo, context, 1);
        } else if (!favoritesSeek && AppPreferences.getInstance().isFmOnlyModeEnabled() && UserState.getInstance().canPlayFM()) {
            playFmIntent(context, 1);
        } else if (favoritesSeek && !UserState.getInstance().canPlayFM()) {
            // Without FM the seek moves between streams, passing favorites seeking on to the
            // streaming lookup.
            playStreamStation(stationInfo, true, context, 1);
        } else if (favoritesSeek && UserState.getInstance().canPlayFM()) {
            playFavoriteStationIntent(stationInfo, context, 1);
        } else if (!favoritesSeek && !UserState.getInstance().canPlayFM()) {
            playStreamStation(stationInfo, false, context, 1);
        } else if (!favoritesSeek && UserState.getInstance().canPlayFM() && UserState.getInstance().inStreamingMode) {
            // FM is available but the user is in streaming mode, so the seek stays on streams.
            playStreamStation(stationInfo, false, context, 1);
        } else {
            // Remaining case: FM available, no favorites seeking, not streaming, so the tuner
            // seeks up.
            playFmIntent(context, 1);
        }
    }

    /**
     * Mirrors seekUp with direction -1 but has no no-local-stations check, so that case falls
     * through to the same mode checks.
     */
    private void seekDown(StationInfo stationInfo, boolean favoritesSeek, Context context) {
        if (stationInfo == null)
            return;
        if (AppPreferences.getInstance().isFmOnlyModeEnabled() && !UserState.getInstance().canPlayFM()) {
            displayToast(context.getString(R.string.user_your_headphones), context);
        } else if (favoritesSeek && AppPreferences.getInstance().isFmOnlyModeEnabled() && UserState.getInstance().canPlayFM()) {
            playFavoriteFMStationIntent(stationInfo, context, -1);
        } else if (!favoritesSeek && AppPreferences.getInstance().isFmOnlyModeEnabled() && UserState.getInstance().canPlayFM()) {
            playFmIntent(context, -1);
        } else if (favoritesSeek && !UserState.getInstance().canPlayFM()) {
            playStreamStation(stationInfo, true, context, -1);
        } else if (favoritesSeek && UserState.getInstance().canPlayFM()) {
            playFavoriteStationIntent(stationInfo, context, -1);
        } else if (!favoritesSeek && !UserState.getInstance().canPlayFM()) {
            playStreamStation(stationInfo, false, context, -1);
        } else if (!favoritesSeek && UserState.getInstance().canPlayFM() && UserState.getInstance().inStreamingMode) {
            playStreamStation(stationInfo, false, context, -1);
        } else {
            playFmIntent(context, -1);
        }
    }

    /**
     * Stores -1 as the public station id, then asks the service to seek the tuner; direction is 1
     * for up and -1 for down.
     */
    private void playFmIntent(Context context, int direction) {
        AppUsageProperties.getInstance().setPublicStationId(-1);
        Intent intent = RadioAdapterIntentBuilder.seek(context, direction, true);
        startService(context, intent);
    }

    /**
     * A favorite that skipNonLocalFmOnlyStation flags is passed over by seeking again from it in
     * the same direction. If the lookup returns the station it started from, or the first favorite
     * it passed over, an error toast intent is sent instead.
     */
    private void playFavoriteStationIntent(StationInfo stationInfo, Context context, int direction) {
        playFavoriteStationIntent(stationInfo, context, direction, null);
    }

    /**
     * firstSkipped is null on the first call; once a station is skipped it holds that first
     * skipped favorite for every deeper call. Example: favorites A (current), B (not local, not
     * streamable) and C. The lookup from A returns B, so B is skipped and becomes firstSkipped.
     * The lookup from B returns C, which is saved and played. If the walk returns to B instead,
     * the error toast intent ends it.
     */
    private void playFavoriteStationIntent(StationInfo stationInfo, Context context, int direction, StationInfo firstSkipped) {
        StationInfo favoriteStation = getFavoriteStationInfo(stationInfo, direction, StationManager.INSTANCE.isFavStationsAvailable());
        // Compares against the station stored in AppUsageProperties. That station stays the same
        // throughout the recursion, because saveStationInfo runs only once a playable favorite is
        // found. A null lookup also ends here with the one-favorite toast.
        if (displayMessageWhenStationAreSame(favoriteStation, context)) return;
        if (skipNonLocalFmOnlyStation(favoriteStation)) {
            if (!favoriteStation.areSame(stationInfo) && (firstSkipped == null || !favoriteStation.areSame(firstSkipped))) {
                playFavoriteStationIntent(favoriteStation, context, direction, firstSkipped != null ? firstSkipped : favoriteStation);
            } else {
                startService(context, RadioAdapterIntentBuilder.errorToastMessage(context));
            }
        } else {
            saveStationInfo(favoriteStation);
            // Passing false lets startServiceAndPlayStation choose between stream and FM from the
            // station's own flags.
            startServiceAndPlayStation(favoriteStation, context, false);
        }
    }

    private void playFavoriteFMStationIntent(StationInfo stationInfo, Context context, int direction) {
        playFavoriteFMStationIntent(stationInfo, context, direction, null);
    }

    /**
     * Same skip-and-recurse walk as playFavoriteStationIntent, but it uses the FM favorites lookup
     * and always tunes the found station by frequency.
     */
    private void playFavoriteFMStationIntent(StationInfo stationInfo, Context context, int direction, StationInfo firstSkipped) {
        StationInfo favoriteFMStation = getFavFMStationInfo(stationInfo, direction);
        if (displayMessageWhenStationAreSame(favoriteFMStation, context)) return;
        if (skipNonLocalFmOnlyStation(favoriteFMStation)) {
            if (!favoriteFMStation.areSame(stationInfo) && (firstSkipped == null || !favoriteFMStation.areSame(firstSkipped))) {
                playFavoriteFMStationIntent(favoriteFMStation, context, direction, firstSkipped != null ? firstSkipped : favoriteFMStation);
            } else {
                startService(context, RadioAdapterIntentBuilder.errorToastMessage(context));
            }
        } else {
            saveStationInfo(favoriteFMStation);
            startServiceAndPlayStation(favoriteFMStation, context, true);
        }
    }

    /**
     * When no stream is on, the current station itself starts streaming and the seek doesn't move;
     * otherwise the neighbouring stream station is looked up.
     */
    private void playStreamStation(StationInfo stationInfo, boolean favoriteSeek, Context context, int direction) {
        if (!NextRadioSDKWrapperProvider.mStreamIsOn) {
            // start stream with stationInfo
            playStreamingStation(stationInfo, context);
        } else {
            // get the next stream station
            StationInfo streamFavoriteStation = getStreamingStationInfo(stationInfo, favoriteSeek, direction);
            // With favorites seeking, getting back the same public id means there is no other
            // favorite to move to, so the toast is shown. Without favorites seeking, a returned
            // station is played even if it is the same one.
            if (streamFavoriteStation != null && (streamFavoriteStation.publicStationID != stationInfo.publicStationID || !favoriteSeek)) {
                playStreamingStation(streamFavoriteStation, context);
            } else {
                displayToast(context.getString(R.string.single_fav_use_head_phones), context);
            }
        }
    }

    /**
     * shouldPlayFM true always tunes by frequency. Otherwise, stations that are not local or are
     * HD channels go to the stream, and local stations are tuned by frequency.
     */
    private void startServiceAndPlayStation(StationInfo stationInfo, Context context, boolean shouldPlayFM) {
        if (shouldPlayFM) {
            startService(context, RadioAdapterIntentBuilder.setFreq(context, stationInfo.getFrequencyHz()));
        } else if (!stationInfo.isLocal || stationInfo.isHdChannel()) {
            startService(context, (convertStationInfoToStreamIntent(stationInfo, context)));
        } else {
            startService(context, RadioAdapterIntentBuilder.setFreq(context, stationInfo.getFrequencyHz()));
        }
    }

    /**
     * Storing the target before playback starts makes the next seek begin from it and gives
     * displayMessageWhenStationAreSame its comparison point.
     */
    private void saveStationInfo(StationInfo stationInfo) {
        AppUsageProperties.getInstance().setPublicStationId(stationInfo.publicStationID);
        AppUsageProperties.getInstance().setStationInfo(stationInfo);
    }

    private boolean displayMessageWhenStationAreSame(StationInfo favoriteStation, Context context) {
        if (favoriteStation == null || favoriteStation.areSame(AppUsageProperties.getInstance().getStationInfo())) {
            displayToast(context.getString(R.string.you_only_have_one_fav), context);
            return true;
        }
        return false;
    }

    private boolean skipNonLocalFmOnlyStation(StationInfo favoriteStation) {
        // True for a favorite that is neither local nor streamable, so neither the tuner nor the
        // stream path can play it.
        return !favoriteStation.isLocal && favoriteStation.isFavorited && !favoriteStation.isStreamable();
    }

    private void playStreamingStation(StationInfo streamFavoriteStation, Context context) {
        AppUsageProperties.getInstance().setPublicStationId(streamFavoriteStation.publicStationID);
        AppUsageProperties.getInstance().setStationInfo(streamFavoriteStation);
        startService(context, convertStationInfoToStreamIntent(streamFavoriteStation, context));
    }

    /**
     * Asks for the next favorite from the current frequency and id. When none is returned, it
     * searches again from the opposite band edge with station id 0. Example: a seek up that finds
     * nothing retries from 87400000 Hz.
     */
    private StationInfo getFavoriteStationInfo(StationInfo stationInfo, int direction, boolean favoritesAvailable) {
        StationInfo favoriteStation = NextRadioAndroid.getInstance().getFavoriteStation(stationInfo.getFrequencyHz(), stationInfo.publicStationID, direction, favoritesAvailable);
        if (favoriteStation == null) {
            favoriteStation = NextRadioAndroid.getInstance().getFavoriteStation(getAlterFreq(direction), 0, direction, favoritesAvailable);
        }
        return favoriteStation;
    }

    /**
     * Same wrap-around retry as getFavoriteStationInfo, with the favorites flag passed to the
     * streaming lookup.
     */
    private StationInfo getStreamingStationInfo(StationInfo stationInfo, boolean favoriteSeek, int direction) {
        StationInfo favoriteStation = NextRadioAndroid.getInstance().getStreamingStationInfo(stationInfo.getFrequencyHz(), stationInfo.publicStationID, favoriteSeek, direction);
        if (favoriteStation == null) {
            favoriteStation = NextRadioAndroid.getInstance().getStreamingStationInfo(getAlterFreq(direction), 0, favoriteSeek, direction);
        }
        return favoriteStation;
    }

    /**
     * Same wrap-around retry, over FM favorites only.
     */
    private StationInfo getFavFMStationInfo(StationInfo stationInfo, int direction) {
        StationInfo favoriteStation = NextRadioAndroid.getInstance().getFavoriteFMStation(stationInfo.getFrequencyHz(), stationInfo.publicStationID, direction);
        if (favoriteStation == null) {
            favoriteStation = NextRadioAndroid.getInstance().getFavoriteFMStation(getAlterFreq(direction), 0, direction);
        }
        return favoriteStation;
    }

    /**
     * A null station yields a stop-stream intent. The stream type is compared case-insensitively
     * with "MOUNT", since it is upper-cased first; such stations go to the mount builder with the
     * stream URL in both URL arguments. Any other type, including a missing one, gets the plain
     * URL stream intent.
     */
    private static Intent convertStationInfoToStreamIntent(StationInfo stationInfo, Context context) {
        Intent returnIntent;

        if (stationInfo == null) {
            return RadioAdapterIntentBuilder.stopStreamIntent(context);
        }

        boolean isMount = false;

        if (stationInfo.getStreamType() != null)
            isMount = stationInfo.getStreamType().toUpperCase().equals("MOUNT");

        if (isMount) {
            returnIntent = RadioAdapterIntentBuilder.startTritionStreamIntent("NextRadio", stationInfo.getStreamUrl(),
                    stationInfo.getStreamUrl(), stationInfo.publicStationID, context);
        } else {
            returnIntent = RadioAdapterIntentBuilder.startURLStreamIntent(stationInfo.getStreamUrl(), stationInfo.publicStationID, context);
        }
        return returnIntent;
    }

    /**
     * ContextCompat.startForegroundService calls startForegroundService from API 26 on and
     * startService below it. Exceptions are printed and swallowed, so callers carry on and any
     * state they stored beforehand is kept.
     */
    private void startService(Context context, Intent intent) {
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Wraps around to the opposite end of the FM band when no station is found in the seek direction
    private int getAlterFreq(int direction) {
        // Example: direction -1 (down) returns 108000000 Hz; 1, or any other value, returns
        // 87400000 Hz.
        int alterFreq = 87400000;
        if (direction == -1) {
            alterFreq = 108000000;
        }
        return alterFreq;
    }
}
