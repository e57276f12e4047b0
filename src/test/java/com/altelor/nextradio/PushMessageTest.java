/*
 * Delivers push payloads to the app's two push listener services and checks the notifications
 * Robolectric's notification manager then holds. fcmPush builds a Firebase RemoteMessage from
 * key/value pairs and hands it straight to a newly created MyFcmListenerService. gcmPush puts the
 * same pairs on an intent and starts MyGcmListenerService with it. The tests cover a plain text
 * push, a legacy-sender push that carries a link, pushes while the notifications preference is
 * off, and an emergency alert that needs a registered postal code, a cleared SDK singleton and the
 * user's opt-in. Each test reads the first posted notification and the intent it opens through
 * shadows.
 */
package com.altelor.nextradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.PushTokenProvider;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

import stationapi.StationApiServer;

/**
 * Pushes reaching the FCM and the GCM-era listeners, and the notifications their controllers post.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * The Robolectric application of the running test, shared by the helpers and by the preference
     * writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * keyValues is read as alternating key, value pairs, so ("type", "plain_text", "title",
     * "Station news") adds two data entries; an odd count makes keyValues[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private void fcmPush(String from, String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app@fcm.example");
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        // The sender is added as the bundle's "from" extra, the key getFrom() on the RemoteMessage
        // rebuilt from these extras reads it from.
        Intent intent = builder.build().toIntent();
        intent.putExtra("from", from);
        // Each push gets a new service that has run onCreate, and the message is passed to
        // onMessageReceived directly rather than through Firebase's dispatch.
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(intent.getExtras()));
    }

    private void gcmPush(String from, String... keyValues) {
        // Unlike the Firebase path, the pairs become plain string extras beside "from", and
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        Intent intent = new Intent(app, MyGcmListenerService.class);
        intent.putExtra("from", from);
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void plainTextPushShowsItsTitleAndMessage() {
        fcmPush("nextradio-sender", "type", "plain_text", "title", "Station news", "message", "A new show starts at nine");

        // get(0) throws when nothing was posted, so a missing notification also fails the test.
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Station news", shadowOf(shown).getContentTitle().toString());
        assertEquals("A new show starts at nine", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void legacyPushWithALinkOpensThatPage() throws Exception {
        // This payload has no "type" key and puts its text under "body" rather than "message", and
        // it adds a "link" value.
        fcmPush("YOUR_MIXPANEL_SENDER_ID", "title", "NextRadio", "body", "Your favorites are live", "link", "Favorites");

        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Your favorites are live", shadowOf(shown).getContentText().toString());
        // The content intent is a PendingIntent; its shadow gives back the Intent it wraps, whose
        // "link" extra must carry the payload's link.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("Favorites", opens.getStringExtra("link"));
    }

    @Test
    public void noNotificationWhileNotificationsAreSwitchedOff() {
        // commit() writes synchronously, so the switched-off preference is in place before either
        // listener reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications", false).commit();

        // Both listeners get the same push, so the empty check below covers both paths.
        gcmPush("nextradio-sender", "type", "plain_text", "message", "A new show starts at nine");
        fcmPush("nextradio-sender", "type", "plain_text", "message", "A new show starts at nine");

        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void emergencyAlertPushToAClosedAppShowsTheAlertsOfTheListenersPostalCodeOnceOptedIn() throws Exception {
        // Port 0 lets the server pick a free port, which baseUrl() then reports.
        StationApiServer server = StationApiServer.start(0);
        try {
            PreferenceStorage prefs = new PreferenceStorage(app);
            prefs.setTagURL(server.baseUrl());
            prefs.setNewsFeedId("feed-1");
            NextRadioAndroid sdk = NextRadioAndroid.getInstance();
            sdk.init(new DatabaseAdapter(app), prefs, new DeviceDescriptor(app), new LocationAdapter(app));
            // Registers the single postal code 46204 through the SDK and blocks for the first
            // answer, which must report success before any alert push is sent.
            assertTrue(sdk.updateEmergencyPostCodes(new PushTokenProvider(app), new ArrayList<>(Collections.singletonList("46204")))
                    .blockingFirst().wasSuccessful());
            // the pushes then come to a new process, which no screen has started
            ReflectionHelpers.setStaticField(NextRadioAndroid.class, "_instance", null);

            // emergency alerts are opt-in
            gcmPush("nextradio-sender", "type", "emergency_alert");
            // Without the opt-in the alert push posts nothing.
            assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

            AppPreferences.getInstance().saveUserRequestedEmergencyAlerts(true);
            gcmPush("nextradio-sender", "type", "emergency_alert");

            // The title, text and Newsfeed link all come from the alert the server returns for the
            // registered postal code.
            Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
            assertEquals("Severe Thunderstorm Warning", shadowOf(shown).getContentTitle().toString());
            assertEquals("Severe thunderstorms in Marion County until 9 pm.", shadowOf(shown).getContentText().toString());
            assertEquals("Newsfeed", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("link"));
        } finally {
            // Stopped in finally so a failed assertion still frees the server's port.
            server.stop();
        }
    }
}
