/*
 * Tests which activity SplashScreen starts next on a phone without an FM tuner, depending on the
 * SIM's country. startFromLauncher launches SplashScreen with the package's real launch intent and
 * returns the intent that SplashScreen started. simCountry must run before that, because it clears
 * the country the SDK remembers from an earlier test. The GDPR test also starts a local
 * StationApiServer and points the SDK at it before the SDK starts. It then adds the system FM
 * library, so the phone counts as having a tuner, and waits for the GDPR answer to be stored.
 */
package com.altelor.nextradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.onboarding.WelcomeActivity;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.deviceinfo.RegisterDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stationapi.StationApiServer;

/**
 * The launcher's routing on a phone with no FM tuner (under Robolectric no vendor tuner is found).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * All tests share this one application, so its package manager and telephony shadows carry the
     * state each test sets up.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent startFromLauncher() {
        // The intent comes from the manifest's launcher entry, so the test takes the same route a
        // home-screen tap would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Returns null if SplashScreen started nothing, and the callers' getComponent() then
        // throws.
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * The SIM's country. The SDK keeps the country it found, and the SDK object outlives a test, so
     * that is cleared first.
     */
    private void simCountry(String iso) {
        // Device info is set up again first, then the SDK's stored country is cleared, so the next
        // lookup reads the SIM value set below.
        RegisterDeviceInfo.INSTANCE.initDevice();
        NextRadioSDKWrapperProvider.getInstance().setCountryCode(null);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso(iso);
    }

    @Test
    public void firstTimeUserInASupportedCountryLandsOnTheWelcomeScreen() {
        simCountry("us");
        // A first-time user with a "us" SIM is routed to onboarding.
        assertEquals(WelcomeActivity.class.getName(), startFromLauncher().getComponent().getClassName());
    }

    @Test
    public void unsupportedCountryLandsOnTheNotSupportedScreenWhoseLinkOpensItsPage() {
        simCountry("de");
        Intent next = startFromLauncher();
        assertEquals(RadioNotSupportedActivity.class.getName(), next.getComponent().getClassName());

        // The screen is built from the intent SplashScreen sent, so it receives whatever extras
        // the splash gave it.
        RadioNotSupportedActivity screen = Robolectric.buildActivity(RadioNotSupportedActivity.class, next).setup().get();
        screen.findViewById(R.id.radioNotSupportedWhyButton).performClick();

        Uri page = shadowOf(screen).getNextStartedActivity().getData();
        // The link is checked by its path and its NRbuild query value, not by its host.
        assertEquals("/whynotme", page.getPath());
        assertEquals("1.0", page.getQueryParameter("NRbuild"));
    }

    @Test
    public void anFmPhoneInACountryWithoutGdprApprovalStoresTheAnswerAtTheSdksStart() throws Exception {
        StationApiServer server = StationApiServer.start(0);
        try {
            PreferenceStorage prefs = new PreferenceStorage(app);
            // The tag URL is set before init, so the SDK sends its initialization request to the
            // local server.
            prefs.setTagURL(server.baseUrl());
            NextRadioAndroid.getInstance().init(new DatabaseAdapter(app), prefs, new DeviceDescriptor(app), new LocationAdapter(app));
            // This runs after init because it clears the SDK's country code, so the lookup uses
            // the "de" SIM.
            simCountry("de");
            // the phone's FM tuner: the NAB FM library of its system software
            shadowOf(app.getPackageManager()).addSystemSharedLibraryName("org.nablabs.libFmRadioImpl");

            Intent next = startFromLauncher();
            // Only WelcomeActivity's setup is needed for the SDK's start to store the GDPR answer
            // awaited below.
            Robolectric.buildActivity(WelcomeActivity.class, next).setup();

            // the stand-in's answer for Germany (not the client's fallback) is stored
            MainScreenTestBase.await(() -> !AppPreferences.getInstance().getGDPRState());
            assertTrue(server.requests().contains("/sdk/v1.0/initialization"));
            // Both the GDPR state and the DO_WE_HAVE_GDPR flag are checked, so the answer was
            // stored, not only sent.
            assertTrue(AppPreferences.getInstance().getValueWithKey(AppPreferences.DO_WE_HAVE_GDPR));
        } finally {
            // The server stops even when an assertion fails, so it does not stay open into later
            // tests.
            server.stop();
        }
    }
}
