/*
 * Sends the INSTALL_REFERRER broadcast to this package and checks what its receiver records.
 * installReferrer delivers the intent and idles the main looper, so the receiver has run before
 * any assertion. Two tests check that only the "preload" medium sets the PRE_LOADED_APP
 * preference. The third stores a station referrer for a returning user, then starts the splash
 * screen and the main screen with the intent it sent. It expects the radio service to be told to
 * stream that station from the test server.
 */
package com.altelor.nextradio.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.activities.MainScreenTestBase;
import com.altelor.nextradio.activities.SplashScreen;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.nextradio.ottos.NRDeepLinkStationInfoEvent;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.deeplink.Referrer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stationapi.StationApiServer;

/**
 * The Play Store's INSTALL_REFERRER broadcast, delivered to the manifest's ReferrerReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void installReferrer(String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // Limits the broadcast to this app's own receivers.
        intent.setPackage(app.getPackageName());
        intent.putExtra("referrer", referrer);
        app.sendBroadcast(intent);
        // Runs the receiver's pending main-looper work before the caller checks its effects.
        ShadowLooper.idleMainLooper();
    }

    private boolean preloadRecorded() {
        // A missing key reads as false, that is, no preload recorded.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(AppPreferences.PRE_LOADED_APP, false);
    }

    @Test
    public void preloadMediumRecordsThePreload() {
        installReferrer("utm_source=SomeCarrier&utm_medium=preload");
        assertTrue(preloadRecorded());
        // A preload referrer is not kept as a station referrer.
        assertFalse(Referrer.isAvailable(app));
    }

    @Test
    public void otherMediumRecordsNoPreload() {
        installReferrer("utm_source=SomeCarrier&utm_medium=banner");
        assertFalse(preloadRecorded());
    }

    @Test
    public void stationReferrerPlaysItsStationOnTheFirstStartAfterIt() throws Exception {
        StationApiServer server = StationApiServer.start(0);
        try {
            // a returning user in Los Angeles, whose local stations (the stand-in's market 3, KPCV 302 among them) are stored
            PreferenceStorage prefs = new PreferenceStorage(app);
            prefs.setTagURL(server.baseUrl());
            MainScreenTestBase.userAt(34.05, -118.24);
            DatabaseAdapter database = new DatabaseAdapter(app);
            NextRadioAndroid.getInstance().init(database, prefs, new DeviceDescriptor(app), new LocationAdapter(app));
            // Waits until the database holds station 302, after init has loaded the local
            // stations.
            MainScreenTestBase.await(() -> database.fetchStationByID(302));
            AppPreferences.getInstance().setOnBoardingFlowState();
            AppPreferences.getInstance().saveValueAndKey(AppPreferences.HAS_TUTORIAL_DISPLAYED, true);

            // URL-encoded: %3D is '=' and %26 is '&', so decoded it reads
            // stationId=LiveFM_302&utm_source=ad, naming station 302.
            installReferrer("stationId%3DLiveFM_302%26utm_source%3Dad");
            // waiting to be shown (hasBeenDisplayed is true while a stored referrer waits)
            assertTrue(Referrer.isAvailable(app) && Referrer.hasBeenDisplayed(app));

            // The launcher's intent, so SplashScreen starts as it would from the home screen.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The splash screen's next started activity gives the intent the main screen is built
            // with.
            Intent next = shadowOf(Robolectric.buildActivity(SplashScreen.class, launch).setup().get()).getNextStartedActivity();
            // the main screen asks for the station in onCreate; here the SDK answers before onStart subscribes
            EventBus.getDefault().register(this);
            // Only created here; the rest of the lifecycle runs once the station answer has been
            // caught.
            ActivityController<StationsActivity> main = Robolectric.buildActivity(StationsActivity.class, next).create();
            MainScreenTestBase.await(() -> answered);
            EventBus.getDefault().unregister(this);
            main.start().postCreate(null).resume().visible();

            // Drains started service commands and returns the first carrying STREAM_URL, skipping
            // the others.
            Intent stream = MainScreenTestBase.await(() -> {
                for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
                    if (command.hasExtra("STREAM_URL")) return command;
                }
                return null;
            });
            // The stream URL is the server's base URL followed by "streams/KPCV", the call letters
            // of station 302.
            assertEquals(server.baseUrl() + "streams/KPCV", stream.getStringExtra("STREAM_URL"));
            main.pause().stop().destroy();
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }

    /**
     * Volatile because the subscriber may run on a thread other than the one polling it.
     */
    private volatile StationInfo answered;

    @Subscribe
    public void onDeepLinkStation(NRDeepLinkStationInfoEvent event) {
        answered = event.data;
    }
}
