/*
 * Opens the location step of onboarding directly by its intent, with both location permissions
 * granted and an Austin GPS fix already in place. It checks that the screen starts the
 * add-favorites screen with the first-run flag, finishes itself, and that the SDK's station
 * manager then holds that market's stations. The test server is started and its base URL stored
 * before the SDK is initialised, so the SDK's station requests go to it.
 */
package com.altelor.nextradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.altelor.nextradio.activities.MainScreenTestBase.await;

import android.app.Application;
import android.content.Intent;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.util.ActivityHelper;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stationapi.StationApiServer;

/**
 * The Java-era location step of onboarding, opened by its own intent, against the station API
 * stand-in: with the location permission already granted, the location dialog loads the stations
 * where the phone is and the screen goes on to add favorites.
 */
@RunWith(RobolectricTestRunner.class)
public class AcquireLocationActivityTest {

    private StationApiServer server;
    private ActivityController<AcquireLocationActivity_> controller;

    @After
    public void tearDown() {
        // The controller stays null when the test fails before building the activity, and then
        // only the server is stopped.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void withTheLocationGrantedTheStationsWhereThePhoneIsLeadToAddFavorites() throws Exception {
        server = StationApiServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStorage prefs = new PreferenceStorage(app);
        prefs.setTagURL(server.baseUrl());
        // Clears sticky events so a station list posted by an earlier test is not taken as this
        // test's answer.
        EventBus.getDefault().removeAllStickyEvents();
        // a phone in Austin (the stand-in's market 4) whose user granted location before
        MainScreenTestBase.userAt(30.2672, -97.7431);
        NextRadioAndroid.getInstance().init(new DatabaseAdapter(app), prefs, new DeviceDescriptor(app), new LocationAdapter(app));

        controller = Robolectric.buildActivity(AcquireLocationActivity_.class,
                new Intent(app, AcquireLocationActivity_.class)).setup();
        AcquireLocationActivity_ activity = controller.get();

        // await polls until the shadow reports a started activity; getNextStartedActivity removes
        // that intent from the shadow's queue as it returns it.
        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(AddFavoritesActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ActivityHelper.IS_FIRST_RUN, false));
        assertTrue(activity.isFinishing());
        // True once any station the SDK now knows has the call letters KAUS.
        boolean austinStations = false;
        for (StationInfo station : NextRadioAndroid.getInstance().getStationManager().getStations()) {
            austinStations |= "KAUS".equals(station.callLetters);
        }
        assertTrue(austinStations);
    }
}
