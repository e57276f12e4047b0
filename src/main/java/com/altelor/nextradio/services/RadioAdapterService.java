/*
 * Runs FM radio and internet-stream playback as one Android service. onCreate builds the shared
 * RadioPlayer, the RadioUI media session and a RadioCommand, then registers headset/airplane and
 * connectivity receivers. onStartCommand forwards media-button intents and dispatches on the
 * "RADIO_COMMAND" extra to FM handling, Trition or ExoPlayer stream start, stop, speaker toggle or
 * sleep timer; starting either source first stops the other. Players call back through
 * IUpdateStatus, IRadioErrorListener and IAudioFocusListener, and those callbacks push status
 * bundles to RadioUI. The adapter, player, focus listener and handler are static, so the static
 * helpers reach the same objects as the instance.
 */
package com.altelor.nextradio.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaButtonReceiver;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.altelor.core.interfaces.IFmBind;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.fmradio.IAudioFocusListener;
import com.altelor.nextradio.fmradio.IRadioErrorListener;
import com.altelor.nextradio.fmradio.RadioAdapter;
import com.altelor.nextradio.fmradio.RadioCommand;
import com.altelor.nextradio.fmradio.RadioPlayer;
import com.altelor.nextradio.listeners.IUpdateStatus;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.ottos.NRRadioResult;
import com.altelor.nextradio.ottos.NRSleepTimerUpdate;
import com.altelor.nextradio.receivers.NetworkChangeReceiver;
import com.altelor.nextradio.streaming.HeadsetServiceCheck;
import com.altelor.nextradio.streaming.StreamBase;
import com.altelor.nextradio.streaming.StreamingExoPlayer;
import com.altelor.nextradio.streaming.TritionStreamingPlayer;
import com.altelor.nextradio.widgetnotifications.RadioPlaybackStatus;
import com.altelor.nextradio.widgetnotifications.RadioUI;
import com.altelor.nextradio.widgets.RadioActions;
import com.altelor.radioadapters.NRAudioFCListener;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.AppUsageProperties;
import com.altelor.utils.NetworkUtils;
import com.altelor.utils.ToasterStrudle;

import io.fabric.sdk.android.Fabric;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.EService;

@EService
public class RadioAdapterService extends Service implements
        IFmBind,
        IRadioErrorListener,
        IUpdateStatus,
        IAudioFocusListener {

    public final static String TAG = "RadioAdapterService";
    /**
     * Boolean extra key; when it is true, onStartCommand stops the service and skips every
     * RADIO_COMMAND.
     */
    public static final String STOP_SERVICE = "STOP_SERVICE";

    /**
     * Reset from every non-null start intent; while true, streamUpdateService and
     * radioUpdateService push no UI updates.
     */
    private boolean serviceIsShuttingDown = false;
    private StreamBase streamingPlayer;
    /**
     * Last FM intent that reached adapter init in handleRadioAction; onBindComplete replays it,
     * and it stays null until then.
     */
    private Intent commandIntent;


    /**
     * Sent as "forceRefresh" in the next updateStatus bundle and then reset to false, so one
     * request affects one update only.
     */
    public boolean mForceNewNotification;
    /**
     * Sent as "isQuitting" with each status; handleRadioAction clears it and radioInitCheck may
     * set it.
     */
    public boolean mIsQuitting;
    /**
     * Read by radioInitCheck, which clears it once the initialised adapter reports power on.
     */
    public static boolean isBuyThisSongSelected = false;
    private RadioUI radioUI;
    /**
     * Created in onCreate with no Looper argument, so it posts to the thread that ran onCreate;
     * toasts and notifications go through it even when called from RxJava timer threads.
     */
    private static Handler mHandler;


    public static final int NOTIFICATION_NEXTRADIO = 1;
    /**
     * Starts true, so only the first null-intent restart resets the adapter; after that the flag
     * stays false.
     */
    public static boolean isPermissionRevoked = true;
    /**
     * Static so the static stopRadioIfRunning can reach it; null until onCreate, hence the null
     * check there.
     */
    private static RadioPlayer mRadioPlayer;
    private static NRAudioFCListener mAudioFocusListener;
    /**
     * Created when the class loads, before any onCreate, so radioAdapterIsPowerOn can be called
     * even with no service instance.
     */
    public static RadioAdapter mRadioAdapter = new RadioAdapter();

    /**
     * Set true by the first FM command that reaches init and back to false in onDestroy.
     */
    private Boolean isRunning = false;
    protected HeadphoneAirplaneMonitor receiver;
    private NetworkChangeReceiver networkChangeReceiver;
    private RadioCommand radioCommand;
    private HeadsetServiceCheck mHeadsetServiceCheck;

    /**
     * Holds the radio event subscription and the 3-second transition retries; once disposed in
     * onDestroy, RxJava disposes anything added to it later.
     */
    private final CompositeDisposable radioDisposable = new CompositeDisposable();


    public RadioAdapterService() {
    }

    /**
     * Order matters: the handler and RadioPlayer must exist before RadioCommand and the
     * subscription use them, and the receivers come last because the headset receiver touches
     * radioUI.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
        Fabric.with(this, new Crashlytics());
        Crashlytics.log(Log.DEBUG, "RadioAdapterService", "RadioAdapterService onCreate");
        Crashlytics.setString("Build.FINGERPRINT", Build.FINGERPRINT);
        mRadioPlayer = new RadioPlayer(mRadioAdapter, this, this);
        radioUI = new RadioUI(this);
        radioUI.initMediaSession();
        radioUI.setUpEventSubscribe();
        // Kept in radioDisposable so onDestroy ends the radio event stream.
        radioDisposable.add(mRadioPlayer.subscribeRadioEvent());
        mHeadsetServiceCheck = new HeadsetServiceCheck(this);
        // Adapter failures come back to errorHasOccurred on this instance.
        mRadioAdapter.setIRadioErrorListener(this);
        // Shared command object used by handleRadioAction and its delayed retry.
        radioCommand = new RadioCommand(this, mRadioPlayer, this, this, mRadioAdapter);
        registerHeadPhoneStateReceiver();
        registerNetworkReciver();

    }

    private void registerNetworkReciver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // What happens on a connectivity change is decided inside NetworkChangeReceiver; this
        // method only registers it.
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Crashlytics.log(Log.DEBUG, "RadioAdapterService", "onDestroy");

        isRunning = false;
        // Disposing first keeps radio events and pending retry timers from acting on the UI that
        // the following steps tear down.
        removeRadioDisposable();
        releaseStreamingPlayer();
        stopForeground(true);
        unregisterReceiver(networkChangeReceiver);
        unregisterReceiver(receiver);
        // Deactivates the media session and returns the notification and widget to the start
        // layout before RadioUI drops its receivers.
        if (radioUI != null) {
            radioUI.mediaSession.setActive(false);
            radioUI.showStartLayout();
            radioUI.unregisterReceivers();
            radioUI.clear();
        }
        // Also posts a zero countdown, so observers see the timer cleared.
        stopSleepTimer();
    }

    /**
     * Disposes any running countdown and then always posts updateSleepTimer(0, 0), giving
     * NRSleepTimerUpdate(0, 0) even when no timer was running.
     */
    private void stopSleepTimer() {
        if (sleepTimerDisposable != null && !sleepTimerDisposable.isDisposed()) {
            sleepTimerDisposable.dispose();
        }
        updateSleepTimer(0, 0);
    }

    private void removeRadioDisposable() {
        if (!radioDisposable.isDisposed()) {
            radioDisposable.dispose();
        }
    }

    /**
     * Reads the static adapter, so this works without a service instance.
     */
    public static boolean radioAdapterIsPowerOn() {
        return mRadioAdapter.getIsPoweredOn();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients cannot bind; onBindComplete is the IFmBind callback, not
        // part of Service binding.
        return null;
    }

    /**
     * Builds a fresh RadioCommand with the same collaborators and replays the saved FM intent;
     * commandIntent is null if no FM command has reached init yet.
     */
    @Override
    public void onBindComplete() {
        RadioCommand radioCommand = new RadioCommand(this, mRadioPlayer, this, this, mRadioAdapter);
        radioCommand.handleStartObject(commandIntent);
    }

    /**
     * Maps the two broadcast actions to 0 (headset) and 1 (airplane), then acts on that code; any
     * other action keeps -1 and does nothing.
     */
    private class HeadphoneAirplaneMonitor extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int action = -1;

            if (intent == null || intent.getAction() == null) {
                return;
            }
            // For ACTION_HEADSET_PLUG the platform sends 0 for unplugged and 1 for plugged; -1
            // marks a missing extra.
            int extraState = intent.getIntExtra("state", -1);

            switch (intent.getAction()) {
                case Intent.ACTION_HEADSET_PLUG:
                    action = 0;
                    break;
                case Intent.ACTION_AIRPLANE_MODE_CHANGED:
                    action = 1;
                    break;
            }
            switch (action) {
                case 0:
                    // True only for state 0: unplug gives 0+1 = 1 and passes, plug gives 2 and
                    // fails, and a missing extra gives 0 and fails.
                    if (extraState + 1 == 1) {

                        // Acts on unplug only when this usage flag is set; it shows the
                        // powered-off status first and then stops both sources.
                        if (AppUsageProperties.getInstance().isRadioStartedWithNoHeadPhones()) {

                            radioUI.updateRadioUI(
                                    radioUI.createRadioStatusUpdateBundle(
                                            "com.altelor.nextradio.ACTION_POWEREDOFF",
                                            0,
                                            0,
                                            mForceNewNotification,
                                            mIsQuitting
                                    )
                            );
                            shutDownBoth();
                        }
                    }
                    break;
                case 1:
                    // Any airplane-mode change, on or off, stops FM and streaming and clears the
                    // airplane notice.
                    shutDownBoth();
                    removeAirplaneModeNotification();
                    break;
                default:
            }
        }
    }


    /**
     * A null intent is the platform restarting a sticky service; that case returns
     * START_NOT_STICKY after intentIsNullAction. The FM case returns handleRadioAction's value
     * directly; every other non-stop intent ends with START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result;
        if (intent == null) {
            intentIsNullAction();
            result = START_NOT_STICKY;
        } else {
            // Every non-null intent goes to the media session first, so media-button intents are
            // handled whatever else they carry.
            MediaButtonReceiver.handleIntent(radioUI.mediaSession, intent);
            serviceIsShuttingDown = intent.getBooleanExtra(RadioAdapterService.STOP_SERVICE, false);
            if (serviceIsShuttingDown) {
                stopSelf();
                radioUI.shutDownStatus();
                result = START_NOT_STICKY;
            } else {
                // A missing extra reads as 0. Each case sets mRadioPlayer.updateStatus: true when
                // FM status should reach the UI, false while a stream owns it.
                switch (intent.getIntExtra("RADIO_COMMAND", 0)) {

                    case RadioActions.FM_RADIO_ACTION:
                        // The airplane check also shows the airplane notice; returning here skips
                        // the widget-update block below.
                        if (isDeviceAirPlaneModeEnabled(true)) {
                            return Service.START_NOT_STICKY;
                        }
                        mRadioPlayer.updateStatus = true;
                        // FM commands return early, so the widget-update handling after the switch
                        // never runs for them.
                        return handleRadioAction(intent);

                    case RadioActions.START_TRITION_STREAM:
                        // In airplane mode a stream starts only over Wi-Fi; otherwise the notice
                        // is shown and the service still returns START_STICKY.
                        if (isDeviceAirPlaneModeEnabled(true) && !NetworkUtils.INSTANCE.isWifiAvailable(this)) {
                            break;
                        }
                        mRadioPlayer.updateStatus = false;
                        startTritionPlayer(intent);
                        break;

                    case RadioActions.START_NON_TRITION_STREAM:
                        if (isDeviceAirPlaneModeEnabled(true) && !NetworkUtils.INSTANCE.isWifiAvailable(this)) {
                            break;
                        }
                        String streamUrl = intent.getStringExtra("STREAM_URL");
                        // A missing station id is passed on as 0.
                        int stationID = intent.getIntExtra("STATION_ID", 0);
                        mRadioPlayer.updateStatus = false;
                        startExoPlayer(streamUrl, stationID);
                        break;
                    case RadioActions.STOP_STREAM:
                        mRadioPlayer.updateStatus = true;
                        // Passing true also releases audio focus.
                        stopStream(true);
                        NextRadioSDKWrapperProvider.getInstance().stopListening();
                        break;
                    case RadioActions.STREAM_SPEAKER_TOGGLE:
                        mRadioPlayer.updateStatus = false;
                        if (streamingPlayer != null) {
                            streamingPlayer.outToSpeakerCheck();
                        }
                        break;

                    case RadioActions.SHUT_DOWN_BOTH:
                        // An error flag adds a toast before the shutdown.
                        if (intent.getBooleanExtra("STATION_ERROR", false)) {
                            displayErrorToast(getString(R.string.default_error_message));
                        }
                        shutDownBoth();
                        break;

                    // Any previous countdown is disposed first, so only one runs; a value of 0
                    // starts nothing.
                    case RadioActions.START_SLEEP_TIMER:
                        int min = intent.getIntExtra("SLEEP_TIMER_MIN", 0);
                        if (min != 0) {
                            if (sleepTimerDisposable != null && !sleepTimerDisposable.isDisposed()) {
                                sleepTimerDisposable.dispose();
                            }
                            // Emits ticks 0..min, the first at once and then one per minute. For
                            // min = 30 the remaining values posted are 30 down to 0, and
                            // completion after tick 30 stops playback, reports NRRadioResult(2)
                            // and stops the service; an error only stops playback.
                            sleepTimerDisposable = Observable.intervalRange(0, min + 1, 0, 1, TimeUnit.MINUTES).subscribe(
                                    tick -> updateSleepTimer(tick, min),
                                    throwable -> shutDownBoth(),
                                    () -> {
                                        shutDownBoth();
                                        RadioPlaybackStatus.getInstance().updateStatus(new NRRadioResult(2));
                                        stopSelf();
                                    }
                            );
                        }

                        break;
                    case RadioActions.STOP_SLEEP_TIMER:
                        stopSleepTimer();
                        break;
                    case RadioActions.ERROR_MESSAGE:
                        // RadioAdapterIntentBuilder.errorToastMessage: the toast of 600 without
                        // the shutdown.
                        if (intent.getBooleanExtra("STATION_ERROR", false)) {
                            displayErrorToast(getString(R.string.default_error_message));
                        }
                        break;
                }
                // Checked after the switch for every command except FM, whatever its RADIO_COMMAND
                // value; it needs saved station info for the frequency.
                String action = intent.getAction();
                if (action != null &&
                        action.equals("com.altelor.nextradio.ACTION_WIDGETUPDATE")) {
                    if (AppUsageProperties.getInstance().getStationInfo() != null) {
                        radioUI.updateRadioUI(
                                radioUI.createRadioStatusUpdateBundle("com.altelor.nextradio.ACTION_WIDGETUPDATE",
                                        0,
                                        AppUsageProperties.getInstance().getStationInfo().getFrequencyHz(),
                                        false,
                                        false)
                        );
                    }
                }

                result = START_STICKY;
            }
        }
        return result;

    }

    /**
     * Current sleep countdown; null until the first timer starts and not part of radioDisposable,
     * so stopSleepTimer ends it.
     */
    private Disposable sleepTimerDisposable;

    /**
     * time is the elapsed tick in minutes and the remainder is min minus it, so min 10 at tick 3
     * posts (3, 7). Posting sticky lets later subscribers get the latest value.
     */
    private void updateSleepTimer(long time, int min) {
        int timeReminding = min - (int) time;
        NextRadioApplication.postStickyToBus(this, new NRSleepTimerUpdate(time, timeReminding));
    }

    /**
     * Shared full stop used by headset unplug, airplane mode, the sleep timer and SHUT_DOWN_BOTH:
     * clears the listening analytics, stops the stream with focus released, stops FM and ends SDK
     * listening.
     */
    public void shutDownBoth() {
        AnalyticHelper.getInstance().recordListeningState(null);
        stopStream(true);
        stopRadioIfRunning();
        NextRadioSDKWrapperProvider.getInstance().stopListening();
    }

    /**
     * When the task is removed, the service stops itself only if no stream is on and the adapter
     * is asleep; otherwise playback continues. The headset first-check flag is reset either way.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppUsageProperties.headSetDisconnectedFirstTimeChecked = false;
        if (NextRadioSDKWrapperProvider.mStreamIsOn == false && mRadioAdapter.getMode() == RadioActions.MODE_ASLEEP) {
            stopForeground(true);
            stopSelf();
            radioUI.showStartLayout();
        }
        super.onTaskRemoved(rootIntent);
    }


    /**
     * Besides answering, this removes a stale airplane notice when airplane mode is off, and with
     * displayDialog true it posts the notice when it is on.
     */
    private boolean isDeviceAirPlaneModeEnabled(boolean displayDialog) {
        boolean returnBol = false;
        if (NextRadioApplication.getInstance().isAirplaneModeOn(this)) {
            if (displayDialog) {
                // post takes a Runnable, so this call returns the task to run on the handler's
                // thread.
                mHandler.post(mHeadsetServiceCheck.displayAirPlaneNotifications());
            }
            returnBol = true;
        } else {
            removeAirplaneModeNotification();
        }
        return returnBol;
    }

    private void removeAirplaneModeNotification() {
        if (mHeadsetServiceCheck != null) {
            mHeadsetServiceCheck.removeNotification();
        }
    }

    /**
     * Each stream gets a new static focus listener, marked as a stream and preset to GAIN; later
     * abandonAudioFocus calls use this instance. Playback and the wake lock start only when focus
     * is granted, so a refused request leaves the player idle.
     */
    private void startStream() {
        mAudioFocusListener = new NRAudioFCListener(this);
        mAudioFocusListener.setLastAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        mAudioFocusListener.setIsStream(true);
        int result = AppUsageProperties.getInstance().getAudioManager().requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (streamingPlayer != null && result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            streamingPlayer.playStream();
            streamingPlayer.activateWakeLock();
        }
    }


    /**
     * Handles a sticky restart with no command: a one-time adapter reset, then the adapter is shut
     * down if initialised, since no command remains to act on.
     */
    private void intentIsNullAction() {
        if (isPermissionRevoked) {
            isPermissionRevoked = false;
            mRadioAdapter.resetRadioAdapter(mRadioPlayer, this);
        }
        Crashlytics.log(Log.ERROR, "RadioAdapterService", "onStartCommand intent == null");

        if (mRadioAdapter.isInit()) {
            mRadioAdapter.shutDownService();
        }
    }

    /**
     * Stops playback and releases the wake lock but keeps the player, so audioFocusChange can
     * resume it. false keeps focus held during a transient loss.
     */
    public void stopStream(boolean removeAuidoFocus) {
        if (streamingPlayer != null) {
            streamingPlayer.stopStream();
            streamingPlayer.releaseWakeLock();
        }

        if (removeAuidoFocus) {
            AppUsageProperties.getInstance().getAudioManager().abandonAudioFocus(mAudioFocusListener);
        }
    }

    /**
     * radioIsStopping is set before FM is stopped, so errorHasOccurred ignores FM errors raised by
     * that stop; then the old stream is released and the new one started.
     */
    public void startExoPlayer(String streamUrl, int stationID) {
        mRadioPlayer.radioIsStopping = true;
        releaseStreamingPlayer();
        stopRadioIfRunning();
        streamingPlayer = new StreamingExoPlayer(streamUrl, this, this, stationID, this);
        startStream();

    }

    /**
     * The parameter hides the commandIntent field, which stays unchanged; a non-null intent uses
     * the constructor that takes the intent.
     */
    public void startTritionPlayer(Intent commandIntent) {
        mRadioPlayer.radioIsStopping = true;
        releaseStreamingPlayer();
        stopRadioIfRunning();
        if (commandIntent == null) {
            streamingPlayer = new TritionStreamingPlayer(this, this, this);
        } else {
            streamingPlayer = new TritionStreamingPlayer(this, this, this, commandIntent);
        }
        startStream();
    }

    /**
     * Releases the player and gives up audio focus; does nothing when no player has been created.
     */
    private void releaseStreamingPlayer() {
        if (streamingPlayer != null) {
            streamingPlayer.releasePlayer();
            AppUsageProperties.getInstance().getAudioManager().abandonAudioFocus(mAudioFocusListener);
        }
    }

    /**
     * Always drops any stream and sets normal audio mode first. Without headphones on a compatible
     * device it shows the headphone notice (unless the "stopStream" extra is set), rewrites the
     * action to SHUTDOWN and runs it; it returns START_NOT_STICKY then, and also in the
     * delayed-retry branch. START_STICKY comes only from a command that RadioCommand reports as
     * handled.
     */
    public int handleRadioAction(Intent intent) {
        int returnType = START_NOT_STICKY;
        releaseStreamingPlayer();
        AppUsageProperties.getInstance().getAudioManager().setMode(AudioManager.MODE_NORMAL);
        if (!AppUsageProperties.getInstance().isHeadphonesPluggedIn()) {
            if (AppPreferences.getInstance().isDeviceCompatible()) {
                boolean stopStream = intent.getBooleanExtra("stopStream", false);
                if (stopStream) {
                    releaseStreamingPlayer();
                } else {
                    mHandler.post(mHeadsetServiceCheck.displayHeadphoneNotification());
                }
                // Changes the caller's intent in place, so RadioCommand sees a shutdown instead of
                // the original action.
                intent.setAction("com.altelor.nextradio.action.SHUTDOWN");
                radioCommand.handleStartObject(intent);
            }
        } else {
            String action = intent.getAction();

            startServiceInForground(action);
            mRadioAdapter.init(this, mRadioPlayer, this, action);
            if (!isRunning) {
                isRunning = true;
            }

            commandIntent = intent;
            mIsQuitting = false;

            // While the adapter is mid-transition the command is retried once after 3 seconds: if
            // it is still transitioning the adapter is shut down, otherwise the original intent
            // runs.
            if (mRadioAdapter.getMode() == RadioActions.MODE_TRANSITIONING) {
                Crashlytics.log(Log.WARN, "RadioAdapterService", "skipping command:" + action + " mode:" + mRadioAdapter.getMode());
                radioDisposable.add(
                        Observable.timer(3, TimeUnit.SECONDS).subscribe(
                                aLong -> {
                                    if (mRadioAdapter.getMode() == RadioActions.MODE_TRANSITIONING) {
                                        mRadioAdapter.shutDownService();
                                    } else {
                                        radioCommand.handleStartObject(intent);
                                    }
                                }));
            } else {
                if (radioCommand.handleStartObject(intent)) {
                    returnType = START_STICKY;
                }
            }
        }

        return returnType;
    }

    /**
     * Goes foreground only for non-null actions that start or keep playback, and only when SDK_INT
     * is at least VERSION_CODES.O; SHUTDOWN, POWEREDOFF, STOP and TOGGLE_SPEAKER_OUTPUT skip it.
     */
    private void startServiceInForground(String action) {
        if (action != null && !action.equals("com.altelor.nextradio.action.SHUTDOWN") &&
                !action.equals("com.altelor.nextradio.ACTION_POWEREDOFF") &&
                !action.equals("com.altelor.nextradio.action.STOP") && !action.equals("com.altelor.nextradio.action.TOGGLE_SPEAKER_OUTPUT")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                radioUI.startServiceForeground();
            }

        }
    }

    /**
     * Static so it can run without an instance. It queues a shutdown object and flags
     * radioIsStopping, so errors raised by the stop are not shown as FM failures.
     */
    public static void stopRadioIfRunning() {
        mRadioAdapter.stopRadioIfRunning();
        if (mRadioPlayer != null) {
            mRadioPlayer.addShutDownObject();
            mRadioPlayer.radioIsStopping = true;
        }
    }

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the last plug state at
     * once; an unplugged state with the no-headphones flag set shuts playback down right away.
     */
    protected void registerHeadPhoneStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        receiver = new HeadphoneAirplaneMonitor();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void initializeStartup() {
        radioUI.initializeStartup();
    }


    /**
     * Pushes a stream status using the current event's station frequency; it is skipped while
     * shutting down, when no event info exists, or once the start layout is shown.
     */
    @Override
    public void streamUpdateService(String actionString,
                                    boolean isQuitting,
                                    boolean stopService) {
        if (!serviceIsShuttingDown && AppUsageProperties.getInstance().getEventInfo() != null && !radioUI.hasShowedStartLayout) {
            int stationFreq = AppUsageProperties.getInstance().getEventInfo().stationInfo.
                    getFrequencyHz();
            radioUI.updateRadioUI(
                    radioUI.createRadioStatusUpdateBundle(
                            actionString,
                            0,
                            stationFreq,
                            false,
                            isQuitting
                    )
            );
        }

    }


    /**
     * Forwards radio status only in FM mode (updateStatus true), and not while shutting down or
     * after the start layout is shown.
     */
    @Override
    public void radioUpdateService() {
        if (!serviceIsShuttingDown &&
                mRadioPlayer.updateStatus && !radioUI.hasShowedStartLayout) {
            updateStatus();
        }
    }

    /**
     * Builds the status bundle from the adapter, adds the quitting and one-shot force flags, and
     * sends it to RadioUI. When the adapter is asleep or the bundle's "Action" is powered-off, the
     * service leaves the foreground and removes its notification.
     */
    public void updateStatus() {
        radioInitCheck(this);

        Bundle radioRefreshBundle = mRadioAdapter.notifyOfStatus();
        radioRefreshBundle.
                putBoolean("isQuitting", mIsQuitting);

        radioRefreshBundle.putBoolean("forceRefresh", mForceNewNotification);
        radioUI.updateRadioUI(radioRefreshBundle);
        mForceNewNotification = false;


        String actionName = radioRefreshBundle.getString("Action");
        if (mRadioAdapter.getMode() == RadioActions.MODE_ASLEEP ||
                actionName != null && actionName.equals("com.altelor.nextradio.ACTION_POWEREDOFF")) {
            stopForeground(true);
            stopLocationReporting();
        }
    }


    /**
     * Only acts when the adapter is initialised and the flag is set: powered on clears the flag
     * and marks quitting; powered off clears quitting and keeps the flag for a later check.
     */
    private void radioInitCheck(RadioAdapterService myService) {
        if (mRadioAdapter.isInit() && isBuyThisSongSelected) {
            if (mRadioAdapter.getIsPoweredOn()) {
                isBuyThisSongSelected = false;
                myService.mIsQuitting = true;
            } else {
                myService.mIsQuitting = false;
            }
        }
    }

    /**
     * Only writes a debug log, and only when no activity is current.
     */
    private void stopLocationReporting() {
        if (NextRadioApplication.getInstance().getCurrentActivity() == null) {
            Log.d(TAG, "stopLocationReporting: ");
        }
    }

    /**
     * Every exception goes to Crashlytics first. For streams the player is released, the toast
     * names either a lost network (and the player reports a bad connection) or a stream problem,
     * and the UI and foreground are cleared. FM errors are ignored while radioIsStopping is set.
     */
    @Override
    public void errorHasOccurred(Exception exception,
                                 Boolean isTritionOrStream) {
        Crashlytics.logException(exception);
        if (isTritionOrStream) {

            if (streamingPlayer != null) {
                streamingPlayer.releasePlayer();
            }
            if (!NetworkUtils.INSTANCE.isNetworkConnectionAvailable(this)) {
                displayErrorToast(getString(R.string.network_connection_unavailable));
                if (streamingPlayer != null) {
                    streamingPlayer.reportBadConnection();
                }
            } else {
                displayErrorToast(getString(R.string.stream_issue_error_message));
            }
            shutDownStreamUIService();
        } else {
            if (!mRadioPlayer.radioIsStopping) {
                displayFMRadioErrorToast(exception);
                radioUI.shutDownStatus();
                stopForeground(true);
            }
        }
    }

    /**
     * Posted to the handler, so callers on timer or player threads can use it.
     */
    private void displayErrorToast(String errorMessage) {
        mHandler.post(
                () -> ToasterStrudle.displayToast(this, Toast.LENGTH_LONG, errorMessage)
        );
    }

    /**
     * Shows the FM toast only while FM status is in front; if the SDK wrapper still reports the
     * radio on, the status is refreshed so the UI matches.
     */
    private void displayFMRadioErrorToast(Exception exception) {
        if (mRadioPlayer.updateStatus) {
            Log.e(TAG, "RadioException");
            Log.e(TAG, String.valueOf(exception.getLocalizedMessage()));
            displayErrorToast(getString(R.string.fm_issuse_error_message));
            boolean radioIsOn = NextRadioSDKWrapperProvider.mRadioIsOn;
            if (radioIsOn) {
                updateStatus();
            }
        }
    }

    private void shutDownStreamUIService() {
        radioUI.shutDownStatus();
        stopForeground(true);
    }

    /**
     * Pauses without abandoning focus, so the listener stays registered and audioFocusChange can
     * resume when focus returns.
     */
    @Override
    public void audioFocusLossTransient() {
        stopStream(false);
    }

    @Override
    public void audioFocusChange(boolean isStream) {
        // Resumes the kept player whatever isStream says; with no player it does nothing.
        if (streamingPlayer != null) {
            streamingPlayer.playStream();
        }
    }

    /**
     * A permanent loss releases the player and abandons focus, so only a new start command brings
     * playback back.
     */
    @Override
    public void audioFocusLoss() {
        releaseStreamingPlayer();
    }
}
