/*
 * Drives the FM playback path under Robolectric with the emulated tuner. setUp starts the SDK
 * again, gives AppUsageProperties the AudioManager the tests toggle, installs a fresh RadioAdapter
 * in the service's static field, marks FM as supported, empties StationManager and subscribes to
 * availability warnings. Tests start a station through UserState, take the command it sends from
 * the shadow application and hand it to a RadioAdapterService built with ServiceController. The
 * wired-headset flag decides whether a start is allowed. Outcomes are read from the adapter and
 * from the RadioPlaybackStatus relay's last value. Sleep-timer tests swap in a TestScheduler as
 * the computation scheduler and advance its virtual time by hand.
 */
package com.altelor.nextradio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Looper;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.RadioAdapterIntentBuilder;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.fmradio.RadioAdapter;
import com.altelor.nextradio.ottos.NRRadioAvailabilityEvent;
import com.altelor.nextradio.ottos.NRRadioResult;
import com.altelor.nextradio.widgetnotifications.RadioPlaybackStatus;
import com.altelor.radioadapters.AdapterListing;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.AppUsageProperties;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * The FM path from a station start to the tuner: UserState, the NRRadioAction subscriber, the
 * radio service and its command relay, and the emulated tuner AdapterListing picks here.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioAdapterServiceTest {

    /**
     * 101.1 MHz in hertz; one seek step up gives 101300000.
     */
    private static final int FREQUENCY = 101100000;

    private Application app;
    private AudioManager audio;
    private ServiceController<RadioAdapterService> service;
    /**
     * Filled by onWarning; tests assert how many warnings a start produced.
     */
    private final List<NRRadioAvailabilityEvent> warnings = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the SDK runs as the app's start leaves it (alone, no earlier test has started it)
        NextRadioAndroid.getInstance().init(new DatabaseAdapter(app), new PreferenceStorage(app), new DeviceDescriptor(app), new LocationAdapter(app));
        AudioManager audioManager = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio = audioManager;
        // The same AudioManager the tests switch with setWiredHeadsetOn, so the headset state they
        // set is the one it holds.
        AppUsageProperties.getInstance().setAudioManager(audioManager);
        // The adapter lives in a static field, so each test installs a new one instead of
        // inheriting the last test's tuner state.
        RadioAdapterService.mRadioAdapter = new RadioAdapter();
        AppPreferences.getInstance().setDeviceFMSupportState(true);
        // no station list (an earlier test's outlives it): the emulated tuner's seek stops on the next step
        StationManager.INSTANCE.setStationsList(new ArrayList<>());
        StationManager.INSTANCE.clear();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Null in tests that never build the service.
        if (service != null) {
            service.destroy();
        }
        // The static adapter is shut down directly, since destroying the service does not cover
        // tests that never built one.
        RadioAdapterService.mRadioAdapter.shutDownService();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
        // Removes any TestScheduler handler a sleep-timer test installed.
        RxJavaPlugins.reset();
    }

    @Subscribe
    public void onWarning(NRRadioAvailabilityEvent event) {
        warnings.add(event);
    }

    @Test
    public void startingALocalStationTunesTheEmulatedTuner() {
        audio.setWiredHeadsetOn(true);

        play(localStation());

        // AdapterListing chooses the emulated tuner in this environment.
        assertEquals("FmRadioEmulated", AdapterListing.getFMRadioImplementationString(app));
        assertTrue(RadioAdapterService.mRadioAdapter.getIsPoweredOn());
        assertEquals(FREQUENCY, RadioAdapterService.mRadioAdapter.getCurrentFrequency());
        NRRadioResult result = RadioPlaybackStatus.getInstance().subscribeToRelay().getValue();
        // 3 is the relay action play() waits for once the tuner is playing.
        assertEquals(3, result.action);
        assertEquals(FREQUENCY, result.frequencyHz);
    }

    @Test
    public void seekUpMovesToTheNextStep() {
        audio.setWiredHeadsetOn(true);
        play(localStation());

        // startId 2 follows the 1 that play() used.
        service.withIntent(RadioAdapterIntentBuilder.seek(app, 1, false)).startCommand(0, 2);

        // Both the adapter and the relay must report 101100000 + 200000 = 101300000; the relay may
        // lag the adapter.
        await(() -> RadioAdapterService.mRadioAdapter.getCurrentFrequency() == FREQUENCY + 200000
                && RadioPlaybackStatus.getInstance().subscribeToRelay().getValue().frequencyHz == FREQUENCY + 200000);
    }

    @Test
    public void withoutHeadphonesTheStartIsRefusedWithTheWarning() {
        audio.setWiredHeadsetOn(false);

        // Called directly instead of play() because no service command is expected.
        UserState.getInstance().startRadio(localStation(), false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, warnings.size());
        assertEquals(0, warnings.get(0).status);
        // No command was sent to the service.
        assertNull(shadowOf(app).getNextStartedService());

        // A command that reaches the service anyway is turned into a shutdown.
        service = Robolectric.buildService(RadioAdapterService.class, RadioAdapterIntentBuilder.setFreq(app, FREQUENCY))
                .create().startCommand(0, 1);
        // Real time for the relay's own threads to turn the command into a shutdown.
        sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RadioAdapterService.mRadioAdapter.getIsPoweredOn());
        // Mode 1 after the shutdown, against the 2 that play() waits for while tuned.
        assertEquals(1, RadioAdapterService.mRadioAdapter.getMode());
        // past the relay's command check: the shutdown is no failed FM command
        sleep(7500);
        shadowOf(Looper.getMainLooper()).idle();
        // The headphone toast must be the latest, so nothing reports a failed FM command after it.
        assertEquals(app.getString(R.string.head_phones_not_plugged), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWarningLeavesTheErrorOfALaterStartShown() {
        audio.setWiredHeadsetOn(false);
        // The first start is refused and posts exactly one warning.
        UserState.getInstance().startRadio(localStation(), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, warnings.size());

        // with headphones, a station that is neither local nor streamable ends in the station error
        audio.setWiredHeadsetOn(true);
        StationInfo elsewhere = localStation();
        elsewhere.isLocal = false;
        UserState.getInstance().startRadio(elsewhere, false);
        // Even this failing start sends a command, marked with the STATION_ERROR extra.
        Intent command = shadowOf(app).getNextStartedService();
        assertNotNull(command);
        assertTrue(command.getBooleanExtra("STATION_ERROR", false));
    }

    @Test
    public void theSleepTimerStopsTheRadio() {
        audio.setWiredHeadsetOn(true);
        play(localStation());
        TestScheduler clock = new TestScheduler();
        // Installed after play(), so only computation work scheduled from here on, such as the
        // timer, uses the virtual clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);

        // A timer of 1 must fire at 60 virtual seconds: at 59 the radio still plays, one second
        // more stops it.
        service.withIntent(RadioAdapterIntentBuilder.sleepTimerIntent(app, 1)).startCommand(0, 2);
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RadioAdapterService.mRadioAdapter.getIsPoweredOn());

        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        await(() -> !RadioAdapterService.mRadioAdapter.getIsPoweredOn()
                && RadioAdapterService.mRadioAdapter.getMode() == 1);
        // Action 2 on the relay once the timer has stopped the radio.
        assertEquals(2, RadioPlaybackStatus.getInstance().subscribeToRelay().getValue().action);
    }

    @Test
    public void aNewSleepTimerReplacesTheRunningOne() {
        audio.setWiredHeadsetOn(true);
        play(localStation());
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);

        service.withIntent(RadioAdapterIntentBuilder.sleepTimerIntent(app, 1)).startCommand(0, 2);
        // The second timer, 2, replaces the first. At 90 virtual seconds the first timer's 60 have
        // passed but the radio still plays (action 3); at 120 it stops.
        service.withIntent(RadioAdapterIntentBuilder.sleepTimerIntent(app, 2)).startCommand(0, 3);
        clock.advanceTimeBy(90, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, RadioPlaybackStatus.getInstance().subscribeToRelay().getValue().action);

        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        await(() -> !RadioAdapterService.mRadioAdapter.getIsPoweredOn()
                && RadioAdapterService.mRadioAdapter.getMode() == 1);
    }

    @Test
    public void theNotificationFallsBackToThePlaceholderArtAndATunerErrorClearsIt() {
        audio.setWiredHeadsetOn(true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // the station has no art: the notification's image is the one the code names by id
        play(localStation());
        // Waits until a notification is posted with a large icon.
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty()
                && shadowOf(notifications).getAllNotifications().get(0).getLargeIcon() != null);
        // The literal resource id used for the placeholder art must decode to a bitmap.
        assertNotNull(BitmapFactory.decodeResource(app.getResources(), 2131230908));

        // Reports a tuner error straight to the running service.
        service.get().errorHasOccurred(new Exception("tuner failed"), false);
        // The error must remove the notification.
        await(() -> shadowOf(notifications).getAllNotifications().isEmpty());
        // past the status debounce: nothing posts it again
        sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // The service must also have left the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    /**
     * Returns a new object on each call, so a test may change one copy, as one test does with
     * isLocal.
     */
    private StationInfo localStation() {
        StationInfo station = new StationInfo();
        station.publicStationID = 1234;
        station.frequencyHz = FREQUENCY;
        station.frequencySubChannel = -1;
        station.callLetters = "WTST";
        station.isLocal = true;
        station.deliverType = 1;
        return station;
    }

    /**
     * Starts the station as the app does and hands the service command it sends to the service.
     */
    private void play(StationInfo station) {
        UserState.getInstance().startRadio(station, false);
        Intent command = shadowOf(app).getNextStartedService();
        // UserState must have sent a set-frequency command.
        assertEquals("com.altelor.nextradio.action.SET_FREQ", command.getAction());
        // startId 1; later commands in a test use 2 and up.
        service = Robolectric.buildService(RadioAdapterService.class, command).create().startCommand(0, 1);
        // Ready once the adapter is in mode 2 and the relay reports action 3.
        await(() -> RadioAdapterService.mRadioAdapter.getMode() == 2
                && RadioPlaybackStatus.getInstance().subscribeToRelay().getValue() != null
                && RadioPlaybackStatus.getInstance().subscribeToRelay().getValue().action == 3);
    }

    /**
     * The command relay runs on its own threads and the tuner answers on the main looper.
     */
    private static void await(BooleanSupplier condition) {
        // At most 120 rounds of 50 ms of sleep, about six seconds, each first running the main
        // looper's pending work.
        for (int waited = 0; waited < 6000; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so await and the tests need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }
}
