package com.altelor.nextradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.altelor.nextradio.activities.MainScreenTestBase.await;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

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
        EventBus.getDefault().removeAllStickyEvents();
        // a phone in Austin (the stand-in's market 4) whose user granted location before
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location austin = new Location(LocationManager.GPS_PROVIDER);
        austin.setLatitude(30.2672);
        austin.setLongitude(-97.7431);
        austin.setAccuracy(10);
        austin.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, austin);
        NextRadioAndroid.getInstance().init(new DatabaseAdapter(app), prefs, new DeviceDescriptor(app), new LocationAdapter(app));

        controller = Robolectric.buildActivity(AcquireLocationActivity_.class,
                new Intent(app, AcquireLocationActivity_.class)).setup();
        AcquireLocationActivity_ activity = controller.get();

        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(AddFavoritesActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ActivityHelper.IS_FIRST_RUN, false));
        assertTrue(activity.isFinishing());
        boolean austinStations = false;
        for (StationInfo station : NextRadioAndroid.getInstance().getStationManager().getStations()) {
            austinStations |= "KAUS".equals(station.callLetters);
        }
        assertTrue(austinStations);
    }
}
