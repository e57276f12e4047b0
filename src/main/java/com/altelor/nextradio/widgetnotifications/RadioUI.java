/*
 * Connects the radio service to the media session, the notification and app-wide playback status.
 * The constructor registers a NotificationReceiver on the service. initMediaSession builds the
 * session and the NotificationCenter that updateRadioUI, showStartLayout and
 * startServiceForeground rely on. Media session transport callbacks are rebroadcast as
 * notification intents, so the receiver handles them like widget buttons. updateRadioUI turns
 * status bundles into NRRadioResult values for RadioPlaybackStatus and the sticky bus, while SDK
 * start-up and tuning run on the io scheduler until clear disposes them.
 */
package com.altelor.nextradio.widgetnotifications;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.RadioAdapterIntentBuilder;
import com.altelor.nextradio.ottos.NRRadioResult;
import com.altelor.nextradio.services.RadioAdapterService;
import com.altelor.utils.AppPreferences;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class RadioUI {

    /**
     * Reset to false by initializeStartup and set to true by showStartLayout.
     */
    public boolean hasShowedStartLayout = false;
    public MediaSessionCompat mediaSession;
    private static final String ACTION = "Action";
    private static final String FREQUENCY_HZ = "frequencyHz";
    private static final String REASON_CODE = "reasonCode";
    private static final String FORCE_REFRESH = "forceRefresh";
    private static final String IS_QUITING = "isQuitting";
    static final int STATUS_PLAYING = 1;
    static final int STATUS_TRANSITION = 0;
    static final int STATUS_STOPPED = -1;
    private PlaybackStateCompat.Builder playbackState;
    private RadioAdapterService service;
    private NotificationCenter notificationCenter;
    private NRRadioResult lastRadioResult;
    /**
     * Holds the background SDK start-up and tuning jobs so clear can dispose of them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private NotificationReceiver notificationReceiver;

    /**
     * The receiver is registered as soon as the object exists; unregisterReceivers undoes it.
     */
    public RadioUI(RadioAdapterService service) {
        this.service = service;
        registerWidgetReceiver();
    }

    /**
     * On Android O and later the notification channel is created before NotificationCenter is
     * built. The session starts stopped, with unknown position and speed 0, and advertises
     * play/pause, play, next and previous. The same state builder is handed to NotificationCenter.
     */
    public void initMediaSession() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
        mediaSession = new MediaSessionCompat(service, "NextRadio");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setMediaButtonReceiver(null);
        playbackState = new PlaybackStateCompat.Builder().
                setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS ).
                setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
        mediaSession.setActive(true);
        mediaSession.setPlaybackState(playbackState.build());
        notificationCenter = new NotificationCenter(service, mediaSession, playbackState);
        setUpMediaPlayBack();
    }

    private void setUpMediaPlayBack() {
        // Play and pause both go through playPauseRadio, so the actual stream or FM state, not the
        // button pressed, decides between play and stop.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                playPauseRadio();
            }

            @Override
            public void onPause() {
                super.onPause();
                playPauseRadio();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                Intent intent = RadioAdapterIntentBuilder.notificationNextIntent(service);
                service.sendBroadcast(intent);
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                Intent intent = RadioAdapterIntentBuilder.notificationPrevIntent(service);
                service.sendBroadcast(intent);
            }

            @Override
            public void onStop() {
                super.onStop();
                Intent intent = RadioAdapterIntentBuilder.notificationStopIntent(service);
                service.sendBroadcast(intent);
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Defers to the default handling, which turns media button key events into the
                // callbacks above.
                return super.onMediaButtonEvent(mediaButtonEvent);
            }
        });
    }

    private void playPauseRadio() {
        // Any running stream or FM tuner leads to a stop broadcast; otherwise a play broadcast is
        // sent.
        if (NextRadioSDKWrapperProvider.mStreamIsOn || NextRadioSDKWrapperProvider.mRadioIsOn) {
            Intent intent = RadioAdapterIntentBuilder.notificationStopIntent(service);
            service.sendBroadcast(intent);
        } else {
            Intent intent = RadioAdapterIntentBuilder.notificationPlayIntent(service);
            service.sendBroadcast(intent);
        }
    }

    private void registerWidgetReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NotificationReceiver.NEXT);
        intentFilter.addAction(NotificationReceiver.PAUSE);
        intentFilter.addAction(NotificationReceiver.PLAY);
        intentFilter.addAction(NotificationReceiver.PREV);
        notificationReceiver = new NotificationReceiver();
        service.registerReceiver(notificationReceiver, intentFilter);
    }

    /**
     * Keys match those read back in updateRadioUI, where missing ints default to 0 and the
     * quitting flag to false.
     */
    public Bundle createRadioStatusUpdateBundle(String action, int reason, int frequency, boolean forceRefresh,
                                                boolean isQuiting) {
        Bundle radioUpdateBundle = new Bundle();
        radioUpdateBundle.putString(ACTION, action);
        radioUpdateBundle.putInt(REASON_CODE, reason);
        radioUpdateBundle.putInt(FREQUENCY_HZ, frequency);
        radioUpdateBundle.putBoolean(FORCE_REFRESH, forceRefresh);
        radioUpdateBundle.putBoolean(IS_QUITING, isQuiting);
        return radioUpdateBundle;
    }

    public void updateRadioUI(Bundle bundle) {
        String action = bundle.getString(ACTION);
        // A bundle without an action changes nothing, not even the clear-on-power-off flag.
        if (action == null) return;

        int freq = bundle.getInt(FREQUENCY_HZ, 0);
        int reason = bundle.getInt(REASON_CODE, 0);
        // Applied for every recognised or unrecognised action before dispatch.
        notificationCenter.setShouldClearNotificationOnPowerOff(bundle.getBoolean(IS_QUITING, false));
        switch (action) {
            case "com.altelor.nextradio.ACTION_POWEREDOFF":
                powerOffAction(reason);
                break;
            case "com.altelor.nextradio.ACTION_NEWFREQ":
                newFreqAction(freq);
                break;
            case "com.altelor.nextradio.ACTION_TRANSITIONING":
                transitionAction();
                break;
            case "com.altelor.nextradio.ACTION_SHOW_START_LAYOUT":
                notificationCenter.showStartLayoutForWidget();
                break;
            default:
                break;
        }
    }

    public void initializeStartup() {
        hasShowedStartLayout = false;
        startServiceForeground();
    }

    public void startServiceForeground() {
        if (service != null)
            service.startForeground(NotificationCenter.NOTIFICATION_NEXTRADIO, notificationCenter.getNotification());
    }

    public void unregisterReceivers() {
        // Failures while unregistering, such as a receiver that is no longer registered, are
        // printed and ignored.
        try{
            if (service != null && notificationReceiver != null)
                service.unregisterReceiver(notificationReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @RequiresApi(26)
    private void createChannel() {
        NotificationCenter.createChannel(service, NotificationCenter.notificationChannelID, service.getString(R.string.media_notification_name), service.getString(R.string.media_notification_channel_description));
    }

    /**
     * Publishes action code 4 with frequency -1. initCheck restarts the SDK in the background with
     * frequency 0, which tunes nothing.
     */
    private void transitionAction() {
        initCheck();
        lastRadioResult = new NRRadioResult() {
            {
                action = 4;
                frequencyHz = -1;
            }
        };
        RadioPlaybackStatus.getInstance().updateStatus(lastRadioResult);
        NextRadioApplication.postStickyToBus(this, lastRadioResult);
    }

    /**
     * Publishes action code 3 with the new frequency. If the SDK is already initialized, it is
     * started again and then tuned; otherwise only the tuning call runs. Either way this happens
     * on the io scheduler, and the service is put back in the foreground.
     */
    private void newFreqAction(int frequency) {
        lastRadioResult = new NRRadioResult() {
            {
                action = 3;
                frequencyHz = frequency;
            }
        };
        RadioPlaybackStatus.getInstance().updateStatus(lastRadioResult);
        NextRadioApplication.postStickyToBus(this, lastRadioResult);
        if (NextRadioSDKWrapperProvider.getInstance().hasInitialized()) {
            initSDKInBackground(frequency);
        } else {
            disposables.add(Completable.fromAction(() -> NextRadioSDKWrapperProvider.getInstance().startListeningToStation(frequency, 0))
                    .subscribeOn(Schedulers.io()).subscribe());
        }
        startServiceForeground();
    }

    /**
     * Publishes action code 2 with frequency 0. Reason 1 removes the notification and stops the
     * service; any other reason keeps the notification but drops foreground status.
     */
    private void powerOffAction(int reasonCode) {
        lastRadioResult = new NRRadioResult() {
            {
                action = 2;
                frequencyHz = 0;
            }
        };
        RadioPlaybackStatus.getInstance().updateStatus(lastRadioResult);
        NextRadioApplication.postStickyToBus(this, lastRadioResult);

        if (reasonCode == 1) {
            service.stopForeground(true);
            service.stopSelf();
        }
        else {
            service.stopForeground(false);
        }
    }

    /**
     * Builds a NotificationCenter if initMediaSession has not, then starts its event and
     * radio-status subscriptions.
     */
    public void setUpEventSubscribe() {
        if (notificationCenter == null) notificationCenter = new NotificationCenter(service, mediaSession, playbackState);
        notificationCenter.setUpEventSubscribe();
        notificationCenter.setUpRadioStatusChanged();
    }

    /**
     * Disposes pending background SDK work, then clears the notification center.
     */
    public void clear() {
        disposables.clear();
        notificationCenter.clear();
    }

    private void initCheck() {
        if (NextRadioSDKWrapperProvider.getInstance().hasInitialized()) {
            initSDKInBackground(0);
        }
    }

    /**
     * Example: the bundle carries POWEREDOFF, reason 1, frequency 0 and quitting true. The
     * notification center is told to clear on power off, and powerOffAction(1) stops the service.
     */
    public void shutDownStatus() {
        updateRadioUI(createRadioStatusUpdateBundle("com.altelor.nextradio.ACTION_POWEREDOFF", 1,
                0, false, true));
    }

    public void showStartLayout() {
        notificationCenter.showStartLayoutForWidget();
        hasShowedStartLayout = true;
    }

    /**
     * Runs initSDK with the stored radio source name on an io thread, then tunes only when freq is
     * not 0; errors are printed. The placeholder Object is returned because RxJava 2's
     * fromCallable does not accept a null result.
     */
    private void initSDKInBackground(final int freq) {
        disposables.add(Observable.fromCallable(() -> {
                    ((NextRadioApplication) this.service.getApplicationContext()).initSDK(AppPreferences.getInstance().getRadioSourceName());
                    if (freq != 0) {
                        NextRadioSDKWrapperProvider.getInstance().startListeningToStation(freq, 0);
                    }
                    return new Object();
                }
        ).subscribeOn(Schedulers.io()).subscribe(result -> { }, Throwable::printStackTrace));
    }
}
