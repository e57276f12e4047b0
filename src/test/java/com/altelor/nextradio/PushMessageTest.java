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

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pushes reaching the FCM and the GCM-era listeners, and the notifications their controllers post.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void fcmPush(String from, String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app@fcm.example");
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        Intent intent = builder.build().toIntent();
        intent.putExtra("from", from);
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(intent.getExtras()));
    }

    private void gcmPush(String from, String... keyValues) {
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

        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Station news", shadowOf(shown).getContentTitle().toString());
        assertEquals("A new show starts at nine", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void legacyPushWithALinkOpensThatPage() throws Exception {
        fcmPush("YOUR_MIXPANEL_SENDER_ID", "title", "NextRadio", "body", "Your favorites are live", "link", "Favorites");

        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Your favorites are live", shadowOf(shown).getContentText().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("Favorites", opens.getStringExtra("link"));
    }

    @Test
    public void noNotificationWhileNotificationsAreSwitchedOff() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications", false).commit();

        gcmPush("nextradio-sender", "type", "plain_text", "message", "A new show starts at nine");
        fcmPush("nextradio-sender", "type", "plain_text", "message", "A new show starts at nine");

        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
