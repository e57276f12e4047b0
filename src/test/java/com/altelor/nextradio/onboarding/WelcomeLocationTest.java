/*
 * Runs the welcome screen's location step under Robolectric against a station API server started
 * for each test. setUp points the SDK's preferences at that server, starts the SDK singleton again
 * over this test's application, fakes a US SIM, and grants location permissions while location
 * mode is off, then builds the activity. openLocationDialog presses "allow location" and waits for
 * the dialog's postal-code entry, and lookUp types a code and presses find. Each test then polls
 * with await, which pumps the main looper, until the asynchronous result shows. A known code must
 * load stations and open the main screen; an unknown one must keep the dialog open with an error.
 */
package com.altelor.nextradio.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.ReturnUserIntroActivity;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.nextradio.fragments.LocationDialogFragment;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;


import stationapi.StationApiServer;

/**
 * The welcome screen's location step: allow location, then the location dialog with a postal code,
 * against the station API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeLocationTest {

    private StationApiServer server;
    private ActivityController<WelcomeActivity> controller;
    private WelcomeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which baseUrl() then reports, so the tag URL
        // can only be set after the start.
        server = StationApiServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStorage prefs = new PreferenceStorage(app);
        // Set before init, so the SDK started on the next line talks to this test's server and not
        // an earlier one.
        prefs.setTagURL(server.baseUrl());
        // the launcher (SplashScreen) starts the SDK before the welcome screen; the SDK object
        // outlives a test, so it is started afresh over this test's application
        NextRadioAndroid.getInstance().init(new DatabaseAdapter(app), prefs, new DeviceDescriptor(app), new LocationAdapter(app));
        // Sticky events left by an earlier test would otherwise be delivered to any subscriber the
        // new activity registers.
        EventBus.getDefault().removeAllStickyEvents();
        // a US phone: the dialog's country picker starts on the United States
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        // Location granted, but location services off: the dialog falls back to the postal code.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Granted permissions with location mode off is the state in which openLocationDialog
        // expects the manual postal-code layout.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be clicked at once.
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the server stops; each test starts its own server on a
        // new port.
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Returns the dialog only once its manual layout is visible, so callers can look up its views
     * without waiting again.
     */
    private LocationDialogFragment openLocationDialog() throws Exception {
        // the "allow location" button of the second welcome page
        activity.onLocationSelected();
        // await returns the first non-null value, so the fragment lookup is retried until a
        // fragment is added under the tag "locationDialog"; the next check maps false to null for
        // the same reason.
        LocationDialogFragment dialog = await(() ->
                (LocationDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("locationDialog"));
        // the dialog looks at the location services first, then shows the postal code entry
        await(() -> dialog.getView() != null
                && dialog.getView().findViewById(R.id.locationManualLayout).getVisibility() == View.VISIBLE ? true : null);
        return dialog;
    }

    /**
     * Does not wait: the lookup goes to the server, so callers must await its outcome themselves.
     */
    private void lookUp(LocationDialogFragment dialog, String postalCode) {
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.locationPostalCodeEditText)).setText(postalCode);
        view.findViewById(R.id.locationFindButton).performClick();
    }

    @Test
    public void aPostalCodeLoadsItsMarketsStationsAndOpensTheMainScreenWithoutTheReturningUserIntro() throws Exception {
        LocationDialogFragment dialog = openLocationDialog();
        lookUp(dialog, "46204");
        // This radio button becomes visible once a lookup succeeds; the unknown-code test checks
        // that it stays GONE.
        View cityState = dialog.getView().findViewById(R.id.locationCityStateRadioButton);
        await(() -> cityState.getVisibility() == View.VISIBLE ? true : null);

        dialog.getView().findViewById(R.id.locationOkButton).performClick();

        // getNextStartedActivity returns null until an activity is started and removes the intent
        // it returns, so polling it returns each start once.
        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(StationsActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes the check fail if the extra is missing, so the extra must be
        // present and false.
        assertFalse(next.getBooleanExtra("manualTuner", true));
        List<StationInfo> stations = NextRadioAndroid.getInstance().getStationManager().getStations();
        assertFalse(stations.isEmpty());
        // Indianapolis' stations (market 1 of the stand-in), none of Chicago's
        boolean indianapolis = false;
        for (StationInfo station : stations) {
            indianapolis |= "WQRA".equals(station.callLetters);
            assertFalse("WCKJ".equals(station.callLetters));
        }
        assertTrue(indianapolis);
        // After it starts the main screen, the welcome screen must be finishing.
        assertTrue(activity.isFinishing());

        // a new user: the main screen opens without the returning-user intro
        ActivityController<StationsActivity> main = Robolectric.buildActivity(StationsActivity.class, next).setup();
        // Runs two seconds of the main looper's posted work, giving the main screen time to start
        // any follow-up activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Drains every activity the main screen started; none of them may be the returning-user
        // intro.
        for (Intent started; (started = shadowOf(main.get()).getNextStartedActivity()) != null; ) {
            assertNotEquals(ReturnUserIntroActivity.class.getName(), started.getComponent().getClassName());
        }
        main.pause().stop().destroy();
    }

    @Test
    public void anUnknownPostalCodeShowsTheInvalidZipMessageAndStaysOnTheDialog() throws Exception {
        LocationDialogFragment dialog = openLocationDialog();
        lookUp(dialog, "00000");
        TextView error = dialog.getView().findViewById(R.id.locationErrorTextView);
        // The error text is shown only once the server has answered the lookup.
        await(() -> error.getVisibility() == View.VISIBLE ? true : null);

        assertEquals(activity.getString(R.string.invalid_zip), error.getText().toString());
        assertTrue(dialog.isAdded());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.locationCityStateRadioButton).getVisibility());
        // Null because the welcome screen started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /**
     * Polls for up to 15 seconds of real time. Each round runs 200 ms of main-looper work, calls
     * check, and returns the first non-null result; otherwise it sleeps 50 ms so the server and
     * network threads can move on. A check that only yields true or null therefore waits for its
     * condition, and AssertionError is thrown at the deadline.
     */
    private static <T> T await(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            T result = check.call();
            if (result != null) return result;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

}
