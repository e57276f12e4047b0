/*
 * Tests the emergency-alert flow: postal-code registration on EmergencyRegFragment and the alert
 * notification from EmergencyAlertNotificationController. Before each test, setUp starts a new
 * StationApiServer and points PreferenceStorage's tag URL at it. It then starts the SDK with that
 * storage, and tearDown stops the server. The registration tests register the device first, host
 * the fragment in a bare Activity and type a postal code. They press Done, then wait until the
 * code appears in AppPreferences as a JSON array. The notification tests call displayNotification
 * and check the shadow NotificationManager: nothing is posted when the switch is off or the alert
 * has expired.
 */
package com.altelor.nextradio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.altelor.nextradio.activities.MainScreenTestBase.await;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.altelor.core.objects.NewsItem;
import com.altelor.nextradio.R;
import com.altelor.nextradio.controller.EmergencyAlertNotificationController;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stationapi.StationApiServer;

/** Emergency alerts: the postal-code registration page and the alert notification, against the station API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyAlertsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a new server, created in setUp and stopped in tearDown.
     */
    private StationApiServer server;
    private PreferenceStorage prefs;

    @Before
    public void setUp() throws Exception {
        server = StationApiServer.start(0);
        prefs = new PreferenceStorage(app);
        // The URL must be stored before init on the next line so the SDK's requests reach this
        // server.
        prefs.setTagURL(server.baseUrl());
        NextRadioAndroid.getInstance().init(new DatabaseAdapter(app), prefs, new DeviceDescriptor(app), new LocationAdapter(app));
    }

    @After
    public void tearDown() {
        // Stopping here keeps a test's server from outliving that test.
        server.stop();
    }

    @Test
    public void registeringAPostalCodeSendsThePreferenceUpdate() throws Exception {
        NextRadioAndroid sdk = NextRadioAndroid.getInstance();
        // blockingFirst waits for the first value the registration emits, so the device is
        // registered before the fragment sends anything.
        assertTrue(sdk.registerDevice().blockingFirst());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is set on the plain Activity before the fragment is added and inflates its
        // layout.
        activity.setTheme(R.style.AppTheme);
        EmergencyRegFragment fragment = EmergencyRegFragment_.builder().build();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // executePendingTransactions runs the commit at once instead of on a later looper pass.
        activity.getFragmentManager().executePendingTransactions();
        // The field is polled, because the fragment may not have built its view yet.
        EditText postalCode = await(() -> (EditText) activity.findViewById(R.id.editTextZipCode));

        postalCode.setText("46204");
        // Sending the Done action starts the registration, as the keyboard's Done key would.
        postalCode.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // The code is stored as a one-element JSON array, for example 46204 becomes ["46204"].
        await(() -> AppPreferences.getInstance().getZipCodeJson().equals("[\"46204\"]"));
        // If this fails, the message lists every request the server received.
        assertTrue(server.requests().toString(),
                server.requests().contains("/api/v2.1/newsfeed/" + sdk.getDeviceID() + "/preferences"));
        assertTrue(AppPreferences.getInstance().getHasUserRequestedEmergencyAlerts());
        // the stand-in now sends the feed the alerts of that postal code
        List<String> alerts = new ArrayList<>();
        // The alert IDs are collected in feed order, so the check below also fixes how many there
        // are.
        for (NewsItem alert : sdk.pullNewEmergencyAlerts()) alerts.add(alert.getId());
        assertEquals("[N4]", alerts.toString());
    }

    @Test
    public void aPostalCodeWithASpaceIsRegistered() throws Exception {
        assertTrue(NextRadioAndroid.getInstance().registerDevice().blockingFirst());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, EmergencyRegFragment_.builder().build()).commit();
        activity.getFragmentManager().executePendingTransactions();
        EditText postalCode = await(() -> (EditText) activity.findViewById(R.id.editTextZipCode));

        postalCode.setText("K1A 0B1");
        postalCode.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // The space is stored percent-encoded: "K1A 0B1" becomes "K1A%200B1".
        await(() -> AppPreferences.getInstance().getZipCodeJson().equals("[\"K1A%200B1\"]"));
    }

    @Test
    public void turningTheSwitchOffStopsTheAlerts() throws Exception {
        // Alerts start on, so the switch shows checked and unchecking it is a real change.
        AppPreferences.getInstance().saveUserRequestedEmergencyAlerts(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, EmergencyRegFragment_.builder().build()).commit();
        activity.getFragmentManager().executePendingTransactions();
        CompoundButton alertsSwitch = await(() -> (CompoundButton) activity.findViewById(R.id.emergency_switch));

        // setChecked(false) fires the switch's change listener, which is what turns the alerts
        // off.
        alertsSwitch.setChecked(false);

        NewsItem alert = new NewsItem();
        alert.setId("A2");
        alert.setCardType(NewsItem.Type.EMERGENCY);
        alert.setTitle("Flash Flood Warning");
        new EmergencyAlertNotificationController(alert, app).displayNotification();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With alerts off, displayNotification posts nothing even for an emergency card.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void anExpiredAlertIsNotShown() {
        AppPreferences.getInstance().saveUserRequestedEmergencyAlerts(true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NewsItem alert = new NewsItem();
        alert.setId("A1");
        alert.setCardType(NewsItem.Type.EMERGENCY);
        alert.setTitle("Flash Flood Warning");
        alert.setBody("Flooding along the White River until noon.");
        // The alert expired 60000 ms ago, one minute before now.
        alert.setExpiresAt(new Date(System.currentTimeMillis() - 60000));

        new EmergencyAlertNotificationController(alert, app).displayNotification();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // the same alert while still in force is shown
        alert.setExpiresAt(new Date(System.currentTimeMillis() + 3600000));
        new EmergencyAlertNotificationController(alert, app).displayNotification();
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Exactly one notification is posted, since the expired call before posted none.
        assertEquals(1, shown.size());
        assertEquals("Flash Flood Warning", shadowOf(shown.get(0)).getContentTitle().toString());
    }
}
