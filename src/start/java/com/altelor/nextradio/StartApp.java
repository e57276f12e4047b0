package com.altelor.nextradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altelor.core.NextRadioCore;
import com.altelor.radioadapters.AdapterListing;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stationapi.StationApiServer;

/**
 * The start command (README): Robolectric as the device. Starts the station API stand-in and points
 * the app's API setting at it, and its message broker settings at this machine's RabbitMQ (system
 * properties mq.host, mq.user, mq.password override them), then opens the launcher activity of the
 * manifest as the home screen would and follows the screens it hands on to. Prints the screen it
 * reached with its visible texts and saves a screenshot, target/start-screen.png.
 * The device is a phone that carries the NAB FM library (its tuner is the stand-in in stubs/), with
 * headphones plugged in; -Dfm=none starts it as a phone without an FM tuner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StationApiServer server = StationApiServer.start(0);
        try {
            Context app = RuntimeEnvironment.getApplication();
            PreferenceStorage prefs = new PreferenceStorage(app);
            prefs.setTagURL(server.baseUrl());
            // live updates: the broker on this machine (README), its local guest account
            prefs.saveValue(NextRadioCore.MQ_HOST_KEY, System.getProperty("mq.host", "localhost"));
            prefs.saveValue(NextRadioCore.MQ_USER_KEY, System.getProperty("mq.user", "guest"));
            prefs.saveValue(NextRadioCore.MQ_PASSWORD_KEY, System.getProperty("mq.password", "guest"));
            if (!"none".equals(System.getProperty("fm"))) {
                shadowOf(app.getPackageManager()).addSystemSharedLibraryName("org.nablabs.libFmRadioImpl");
                ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
            }

            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = open(intent);
            // A screen that finishes itself has handed on to the next one.
            Intent next;
            while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                activity = open(next);
            }
            settle();

            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getName());
            System.out.println("FM tuner: " + AdapterListing.getFMRadioImplementationString(app)
                    + ", stored as FM-capable: " + AppPreferences.getInstance().isDeviceCompatible());
            printTexts(root);
            File screenshot = new File("target", "start-screen.png");
            saveScreenshot(root, screenshot);
            System.out.println("Screenshot: " + screenshot.getPath());
        } finally {
            server.stop();
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Lets the answers of the stand-in, which come on other threads, reach the main thread.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void saveScreenshot(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
