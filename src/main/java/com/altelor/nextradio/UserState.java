/*
 * Chooses how a station starts: over FM, by posting an NRRadioAction to the bus, or as a stream,
 * by posting an NRStreamAction. The choice depends on headphones, airplane mode, network, device
 * compatibility and the user's FM-only and Wi-Fi-only settings. When a check fails, it posts an
 * NRRadioAvailabilityEvent warning, shows a dialog, or sends an error Intent to the service. The
 * FM-or-stream priority lives in AppPreferences and is mirrored in inStreamingMode and
 * NextRadioSDKWrapperProvider.mStreamIsOn. The isDisplayingAlert flag is cleared at the start of
 * each startRadio and set by any warning, which then suppresses error Intents and listen
 * reporting.
 */
package com.altelor.nextradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.altelor.core.objects.StationInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.activities.NowPlayingActivity;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.nextradio.fragments.AlertDialogUtil;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.nranalytics.GFbAnalytics;
import com.altelor.nextradio.ottos.NRRadioAction;
import com.altelor.nextradio.ottos.NRRadioAvailabilityEvent;
import com.altelor.nextradio.ottos.NRStreamAction;
import com.altelor.nextradio.views.IDisplaySettings;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.AppUsageProperties;
import com.altelor.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public class UserState {

    private static final String TAG = "UserState";

    /**
     * These values match getUserPriority, which maps a stored priority of false to 0 (FM) and true
     * to 1 (stream).
     */
    public static final int FM_STATE = 0;
    public static final int STREAM_STATE = 1;

    private static UserState userState;
    /**
     * Holds -1 until the first post. postRadioAction then sets it to FM_STATE, and streamOnly sets
     * it to STREAM_STATE.
     */
    public static int isplayingFmStation = -1;
    /**
     * Read from the stored priority when the singleton is built. After that, setRadioStreamingMode
     * keeps it in step with the preference.
     */
    public boolean inStreamingMode = AppPreferences.getInstance().getUserPriority();
    public boolean inBasicTunerMode = false;

    /**
     * Set only by updateListenSource and passed to recordRadioPlayAnalytics. It stays null until a
     * recognised source is given.
     */
    private String currentScreenName;
    /**
     * Set when a start shows a warning; it then suppresses that start's error intents and listen
     * reporting. Each start clears it first.
     */
    private boolean isDisplayingAlert;

    /**
     * Created lazily on the first call. Every caller then shares the same instance and its flags.
     */
    public static UserState getInstance() {
        if (userState == null) {
            userState = new UserState();
        }
        return userState;
    }

    /**
     * The boolean that postRadioAction returns is dropped here, so no player is opened from this
     * path.
     */
    public void postNowPlayingActivityAction(StationInfo info, final boolean intentFromNPA) {
        // Now Playing's menu passes true for "listen to FM" and false for "stream station".
        if (intentFromNPA) {
            postRadioAction(info);
        } else {
            postStreamAction(info);
        }
    }

    /**
     * Treats the start as not coming from auto-start.
     */
    public void startRadio(StationInfo info, boolean openPlayer) {
        startRadio(info, openPlayer, false);
    }

    /**
     * The application context is used here, which is why openNowPlayingActivity needs
     * FLAG_ACTIVITY_NEW_TASK. The alert flag is reset first so that a warning left over from an
     * earlier start cannot suppress this one.
     */
    public void startRadio(StationInfo info, boolean openPlayer, boolean fromAutoStart) {
        Context context = NextRadioApplication.getInstance().getApplicationContext();
        isDisplayingAlert = false;
        if (isCompatibleDevice(context, info, fromAutoStart)) {
            startAndOpenNowPlaying(info, context, openPlayer, fromAutoStart);
        }
    }

    /**
     * Returns false, and so skips the normal start, only when three things hold: the device is not
     * FM-compatible, a connection exists, and checkFmSettings passes. In that case the station is
     * streamed and Now Playing is opened directly. Both networkAvailable and checkFmSettings may
     * show a dialog and set isDisplayingAlert as a side effect.
     */
    private boolean isCompatibleDevice(Context context, StationInfo info, boolean fromAutoStart) {

        AppUsageProperties.getInstance().setRadioStartedWithNoHeadPhones(headPhoneArePluggedIn());

        if (AppPreferences.getInstance().isDeviceCompatible() || !networkAvailable() || !checkFmSettings(context, info, false)) {
            return true;
        }

        postStreamAction(info);
        openNowPlayingActivity(context, info, true, fromAutoStart);

        return false;

    }

    /**
     * With no connection, this only shows the connection alert. Otherwise it always asks to open
     * the player.
     */
    public void startStreamingOnlyRadio(StationInfo info) {
        Context context = NextRadioApplication.getInstance().getApplicationContext();
        if (networkAvailable()) {
            postStreamAction(info);
            openNowPlayingActivity(context, info, true, false);
        }
    }

    private void startAndOpenNowPlaying(StationInfo info, Context context, boolean openPlayer, boolean fromAutoStart) {
        Log.d(TAG, "Radio started: ");

        // This call runs changePriority, which rewrites the stored priority. It must therefore
        // come before the checks below, which read that priority.
        boolean isFmEnabled = isFmEnabled(info);

        // Proceeds when airplane mode is off, Wi-Fi is available, or the station can stream.
        // Otherwise it warns about airplane mode.
        if ((checkAirPlaneModeOff() || NetworkUtils.INSTANCE.isWifiAvailable(context) || isStreamingAvailable(info))) {
            if ((AppUsageProperties.isLocalFmStation != 0 || headPhoneArePluggedIn())) {
                // Passes when FM is not wanted, headphones are in, or a stream exists. So the only
                // case that falls through to the headphone warning is FM wanted, with no
                // headphones and no stream.
                if (!isFmEnabled || headPhoneArePluggedIn() || isStreamingAvailable(info)) {
                    // The FM path needs four things: FM enabled, a local station, settings that
                    // pass (which may show a dialog), and a deliver type of 1. For example, a
                    // local station with headphones in, FM priority and type 1 is posted as FM,
                    // and the player opens only if posting succeeds.
                    if (isFmEnabled && isLocal(info) && checkFmSettings(context, info, true) && isFmDeliverType(info)) {
                        reportListForGFbAnalytics(info, true);
                        if (postRadioAction(info)) {
                            openNowPlayingActivity(context, info, openPlayer, fromAutoStart);
                        }
                    } else {
                        // This is the stream fallback for streamable or HD stations.
                        // networkAvailable may show its own alert here and set the flag.
                        if ((isStreamingAvailable(info) || isHdStation(info)) && networkAvailable()) {
                            reportListForGFbAnalytics(info, false);
                            postStreamAction(info);
                            openNowPlayingActivity(context, info, openPlayer, fromAutoStart);
                        } else {
                            // For a non-local favourite that cannot stream, the service is asked
                            // only for a message. Any other unplayable case sends error(), which
                            // shuts down both FM and stream. Both are skipped once an alert has
                            // been shown.
                            if (info != null && !(info.isLocal) && info.isFavorited && !info.isStreamable()) {
                                if (!isDisplayingAlert) {
                                    context.startService(RadioAdapterIntentBuilder.errorToastMessage(context));
                                }
                            } else if (!isDisplayingAlert) {
                                context.startService(RadioAdapterIntentBuilder.error(context));
                            }
                        }
                    }
                } else {
                    displayNoHeadPhoneWaring(info);
                }
            } else {
                displayNoHeadPhoneWaring(info);
            }
        } else {
            displayAirplaneModeWaring();
        }

        // Runs on every path, including after warnings, but records nothing once this start has
        // set isDisplayingAlert. A null info still records play analytics.
        reportListenForLeanPlum(info);
    }

    private void reportListenForLeanPlum(StationInfo info) {
        if (!isDisplayingAlert) {
            if (info != null) {
                AnalyticHelper.getInstance().recordListeningState(String.valueOf(info.publicStationID));
            }
            AnalyticHelper.getInstance().recordRadioPlayAnalytics(info, currentScreenName);
        }
    }

    /**
     * The local-listen event fires whenever the station is local. The FM event fires only when
     * called from the FM path.
     */
    private void reportListForGFbAnalytics(StationInfo info, boolean isFm) {

        if (info != null) {
            if(info.isLocal)
                GFbAnalytics.INSTANCE.setFBLocalListenEvent();
            if(isFm)
                GFbAnalytics.INSTANCE.setFBFmListenEvent();

        }

    }

    private boolean isFirsTimeDialogRequired() {
        return AppPreferences.getInstance().isDeviceCompatible()
                && (needToDisplayFirstTimeStreamDialog() || needToDisplayNoHeadphoneDialog());
    }

    /**
     * The station is saved even when the post then fails. The method returns false without posting
     * when headphones are out (after warning) or when the item is null. On success it switches to
     * FM mode and posts action 5 with the frequency and subchannel.
     */
    private boolean postRadioAction(final StationInfo item) {
        saveStationInfo(item);
        if (headPhoneArePluggedIn()) {
            setRadioStreamingMode(false);
            if (item != null) {
                isplayingFmStation = FM_STATE;
                NextRadioApplication.postStickyToBus(this, new NRRadioAction() {
                    {
                        action = 5;
                        frequencyHz = item.getFrequencyHz();
                        subChannel = item.getFrequencySubChannel();
                    }
                });
            } else {
                return false;
            }
        } else {
            displayNoHeadPhoneWaring(item);
            return false;
        }

        return true;
    }

    /**
     * Streams at once in any of three cases: the first-time stream state is already set,
     * headphones are in, or the device is not FM-compatible. Otherwise it sets streaming mode and
     * posts the first-time warning (status 4) carrying the station, instead of streaming. This
     * warning does not set isDisplayingAlert.
     */
    private void postStreamAction(StationInfo info) {
        saveStationInfo(info);

        if (AppPreferences.getInstance().getStreamFirstTimeState() || headPhoneArePluggedIn() || !AppPreferences.getInstance().isDeviceCompatible()) {
            streamOnly(info);
        } else {
            setRadioStreamingMode(true);
            displayFirstTimeStreamMessage(info);
        }
    }

    private void streamOnly(final StationInfo item) {
        setRadioStreamingMode(true);
        isplayingFmStation = STREAM_STATE;
        NextRadioApplication.postToBus(this, new NRStreamAction() {
            {
                stationInfo = item;
            }
        });
    }


    /**
     * Writes the same mode to three places, the field, the stored priority and mStreamIsOn, so
     * that later reads agree.
     */
    public void setRadioStreamingMode(boolean setStreamingMode) {
        inStreamingMode = setStreamingMode;
        AppPreferences.getInstance().setUserPriority(inStreamingMode);
        NextRadioSDKWrapperProvider.mStreamIsOn = inStreamingMode;
    }

    private void displayAirplaneModeWaring() {
        isDisplayingAlert = true;
        displayWarning(null, 3);
    }


    private void displayNoHeadPhoneWaring(StationInfo item) {
        isDisplayingAlert = true;
        displayWarning(item, 0);
    }

    private void displayFirstTimeStreamMessage(StationInfo item) {
        displayWarning(item, 4);
    }

    /**
     * The status codes used here are 0 for no headphones, 3 for airplane mode and 4 for the
     * first-time stream message. The event goes to the default EventBus directly.
     */
    private void displayWarning(StationInfo item, int reason) {
        NRRadioAvailabilityEvent event = new NRRadioAvailabilityEvent();
        event.status = reason;
        event.stationInfo = item;
        EventBus.getDefault().post(event);
    }

    /**
     * Connectivity is checked against the application, while the dialog needs the current
     * activity. With no activity, the method still returns false and sets the flag, but shows
     * nothing.
     */
    private boolean networkAvailable() {
        Context context = NextRadioApplication.getInstance().getCurrentActivity();
        if (!NetworkUtils.INSTANCE.isNetworkConnectionAvailable(NextRadioApplication.getInstance())) {
            isDisplayingAlert = true;
            // Shows the alert on the current activity, if there is one, as a side effect of the
            // check.
            if (context != null) {
                AlertDialogUtil.INSTANCE.showAlertMessage(context, context.getString(R.string.cannot_connect_to), context.getString(R.string.please_check_your_connection));
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only when headphones are in, the stored priority is FM (0) and the device is
     * compatible.
     */
    public boolean isInFMState() {
        return headPhoneArePluggedIn() && getUserPriority() == FM_STATE
                && AppPreferences.getInstance().isDeviceCompatible();
    }

    private boolean isLocal(StationInfo station) {
        return station != null && station.isLocal;
    }

    private boolean isFmDeliverType(StationInfo station) {
        return station != null && station.getFmDeliverType() == 1;
    }

    public boolean canPlayFM() {
        return headPhoneArePluggedIn()
                && AppPreferences.getInstance().isDeviceCompatible();
    }

    /**
     * Sets streaming mode to false first, so inStreamingMode and mStreamIsOn stay false even if a
     * branch below stores a streaming priority. Because && binds tighter than ||, FM-only mode
     * alone selects FM priority whenever airplane mode is off. For example, take a streamable
     * non-HD station with no headphones, online, airplane mode off and FM-only mode off: only the
     * last branch matches, and the stored priority becomes true.
     */
    private void changePriority(StationInfo info) {
        setRadioStreamingMode(false);
        boolean isNetworkAvailable = NetworkUtils.INSTANCE.isNetworkConnectionAvailable(NextRadioApplication.getInstance());
        boolean streamOnlyOnWifi = AppPreferences.getInstance().isStreamingOnlyUsingWifiEnabled()
                && !NetworkUtils.INSTANCE.isWifiAvailable(NextRadioApplication.getInstance());

        if (isHdStation(info)) {
            AppPreferences.getInstance().setUserPriority(true);
        } else if (checkAirPlaneModeOff() && ((!isNetworkAvailable || streamOnlyOnWifi) && headPhoneArePluggedIn() || AppPreferences.getInstance().isFmOnlyModeEnabled())) {
            AppPreferences.getInstance().setUserPriority(false);
        } else if (isHdStation(info) || (isStreamingAvailable(info) && !headPhoneArePluggedIn())){
            AppPreferences.getInstance().setUserPriority(true);
        }
    }


    private boolean isHdStation(StationInfo station) {
        return station != null && station.isHdChannel();
    }

    /**
     * Maps the stored boolean to FM_STATE (false) or STREAM_STATE (true).
     */
    public int getUserPriority() {
        return AppPreferences.getInstance().getUserPriority() ? 1 : 0;
    }

    /**
     * This method has a side effect, because it calls changePriority. It is also true for a
     * non-streamable station whatever the priority.
     */
    private boolean isFmEnabled(StationInfo selectedStation) {
        changePriority(selectedStation);
        return getUserPriority() == FM_STATE
                || (selectedStation != null && !selectedStation.isStreamable());
    }

    private boolean headPhoneArePluggedIn() {
        return AppUsageProperties.getInstance().isHeadphonesPluggedIn();
    }

    private boolean checkAirPlaneModeOff() {
        return !NextRadioApplication.getInstance().isAirplaneModeOn();
    }

    private boolean isStreamingAvailable(StationInfo selectedStation) {
        return selectedStation != null && selectedStation.isStreamable();
    }

    private boolean needToDisplayNoHeadphoneDialog() {
        return !inStreamingMode && !headPhoneArePluggedIn();
    }

    private boolean needToDisplayFirstTimeStreamDialog() {
        return inStreamingMode && !AppPreferences.getInstance().getStreamFirstTimeState() && !headPhoneArePluggedIn();
    }

    /**
     * A null station is ignored, leaving the previously saved station in place.
     */
    private void saveStationInfo(StationInfo stationInfo) {
        if (stationInfo == null) return;

        AppUsageProperties.getInstance().setPublicStationId(stationInfo.publicStationID);
        AppUsageProperties.getInstance().setStationInfo(stationInfo);
    }

    private void openNowPlayingActivity(Context context, StationInfo info, boolean openPlayer, boolean fromAutoStart) {
        if (!openPlayer) return;
        // The main screen opens it as its now-playing bar does (the activity on phones, its
        // container on tablets); an open Now Playing screen shows the new station by itself.
        Activity activity = NextRadioApplication.getInstance().getCurrentActivity();
        if (activity instanceof StationsActivity) {
            ((StationsActivity) activity).onNowPlayingBarClick();
        } else if (!(activity instanceof NowPlayingActivity)) {
            Intent intent = new Intent(context, NowPlayingActivity.class);
            // Required because the context passed in here is the application context, not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Starts the Intent only when airplane mode is off, headphones are in and the device is
     * compatible. On an incompatible device, it does nothing and shows no warning.
     */
    void fmRadioFinalCheck(Intent intent, Context context) {
        if(!checkAirPlaneModeOff()) {
            displayAirplaneModeWaring();
        }else if(!headPhoneArePluggedIn()) {
            displayNoHeadPhoneWaring(null);
        }else if(AppPreferences.getInstance().isDeviceCompatible()) {
            RadioAdapterIntentBuilder.startIntent(context, intent);
        }
    }

    public void stopStream() {
        NextRadioApplication.postToBus(this, new NRStreamAction(true));
    }

    /**
     * Action 2 is posted sticky, like the FM start, with no station data.
     */
    public void stopRadio() {
        NextRadioApplication.postStickyToBus(this, new NRRadioAction() {
            {
                action = 2;
            }
        });
    }

    /**
     * Uses the FM speaker action only in FM state with no stream running, sending the stored
     * speaker state. In every other case the stream speaker is toggled.
     */
    public void toggleSpeaker() {
        if (isInFMState() && !NextRadioSDKWrapperProvider.mStreamIsOn) {
            NextRadioApplication.postStickyToBus(this, new NRRadioAction() {
                {
                    action = 8;
                    toggleSpeakerOutput = AppPreferences.getInstance().getOutPutSpeakerState();
                }
            });
        } else {
            NextRadioApplication.postToBus(this, new NRStreamAction() {
                {
                    toggleStreamSpeaker = true;
                }
            });
        }
    }

    /**
     * The "listened after update" mark is set for any source. Only the listed codes change the
     * screen name and the ReportingTracker default, and each keeps the same number. For example, 5
     * gives "liveGuide", while an unknown code leaves both as they were.
     */
    public void updateListenSource(int source) {
        AppPreferences.getInstance().setAppListenedAfterUpdate(true);

        switch (source) {
            case 1:
                currentScreenName = "nowPlaying";
                ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT = 1;
                break;
            case 5:
                currentScreenName = "liveGuide";
                ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT = 5;
                break;
            case 7:
                currentScreenName = "basicTuner";
                ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT = 7;
                break;
            case 8:
                currentScreenName = "genreGuide";
                ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT = 8;
                break;
            case 9:
                currentScreenName = "favorites";
                ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT = 9;
                break;
            case 13:
                currentScreenName = "search";
                ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT = 13;
                break;
            default:
                break;
        }
    }

    /**
     * Returns false only when it actually shows a dialog. With no current activity, it passes. In
     * FM-only mode, it calls station.isHdChannel() first, so the station must be non-null then.
     * The isLocal parameter is used only in the Wi-Fi branch, while the FM-only branch reads the
     * station's own flag. For example, with FM-only mode on, an HD station and an open activity,
     * the FM-only dialog is shown and false is returned.
     */
    private boolean checkFmSettings(Context context, StationInfo station, boolean isLocal){
        Activity activity = NextRadioApplication.getInstance().getCurrentActivity();
        if(AppPreferences.getInstance().isFmOnlyModeEnabled() && (station.isHdChannel() || !isLocal(station))){
            if(activity != null){
                showSettingsAlert(activity, true);
                return false;
            }
        }else if(AppPreferences.getInstance().isStreamingOnlyUsingWifiEnabled() && !NetworkUtils.INSTANCE.isWifiAvailable(context)){
            if(!isLocal) {
                if (activity != null) {
                    showSettingsAlert(activity, false);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The context is cast to IDisplaySettings, so the current activity must implement it. The
     * alert flag is set before the dialog shows, so this start's later error Intents are
     * suppressed.
     */
    private void showSettingsAlert(Context context, boolean fmOnly){
        isDisplayingAlert = true;
        IDisplaySettings view = (IDisplaySettings) context;
        if(fmOnly){
            view.displayFMOnlyDialog();
        }else{
            view.displayStreamWifiDialog();
        }
    }
}
