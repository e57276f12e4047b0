package com.altelor.nextradio.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.BaseListAdapter;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.StationElement;
import com.altelor.nextradio.data.StationManager;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.dateutils.NRDateUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stationapi.StationApiServer;

/**
 * A returning user in Indianapolis (the stand-in's market 1: WIPN 93.5 Country, WQRA 97.1 Rock and
 * its HD2 Classic Rock, WLDN 104.9 Pop), unless a test class places them elsewhere, opens the main
 * screen, against the station API stand-in.
 */
public abstract class MainScreenTestBase {

    protected StationApiServer server;
    protected ActivityController<StationsActivity> controller;
    protected StationsActivity activity;

    @Before
    public void startStandInAndUser() throws Exception {
        trustStandIn();
        server = StationApiServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStorage prefs = new PreferenceStorage(app);
        prefs.setTagURL(server.baseUrl());
        EventBus.getDefault().removeAllStickyEvents();
        placeUser();
        // the launcher (SplashScreen) starts the SDK before the main screen opens; the SDK object
        // outlives a test, so it is started afresh over this test's application
        NextRadioAndroid.getInstance().init(new DatabaseAdapter(app), prefs, new DeviceDescriptor(app), new LocationAdapter(app));
        // so does the station manager: it starts as in a new process, with no stations and no filters
        StationManager.INSTANCE.setStationsList(new ArrayList<>());
        StationManager.INSTANCE.clear();
        StationManager.INSTANCE.getFiltersList().clear();
        // a returning user who has seen the tutorial; today's clock offset is already recorded
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setOnBoardingFlowState();
        preferences.saveValueAndKey(AppPreferences.HAS_TUTORIAL_DISPLAYED, true);
        preferences.saveUtcDateTime(NRDateUtils.INSTANCE.getCurrentDate());
    }

    @After
    public void stopStandIn() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Where the GPS has the user when the SDK starts. */
    protected void placeUser() {
        userAt(39.7684, -86.1581);
    }

    /** The location granted and on, the GPS's last fix where the user is. */
    public static void userAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    protected void openMainScreen() {
        openMainScreen(null);
    }

    /** With the intent the launcher (SplashScreen) handed on, or none. */
    protected void openMainScreen(Intent intent) {
        controller = Robolectric.buildActivity(StationsActivity.class, intent).setup();
        activity = controller.get();
        // the GPS then reports where the user is, as a device does once its location updates run
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    protected Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The call letters and genre of each station row a list page shows, in order. */
    protected static List<String> stationRows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        if (list == null || list.getAdapter() == null) return rows;
        for (ListElement element : ((BaseListAdapter<?>) list.getAdapter()).getList()) {
            if (element instanceof StationElement) {
                StationElement station = (StationElement) element;
                rows.add(station.station.callLetters + " " + station.station.genre);
            }
        }
        return rows;
    }

    public static <T> T await(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            T result = check.call();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Device registration goes over https to the stand-in, whose certificate is trusted here. */
    private static void trustStandIn() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = StationApiServer.class.getResourceAsStream("stationapi.p12")) {
            keyStore.load(in, "stationapi".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
