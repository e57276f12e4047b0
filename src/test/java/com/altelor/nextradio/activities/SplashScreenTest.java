package com.altelor.nextradio.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.utils.deviceinfo.RegisterDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher's routing on a phone with no FM tuner (under Robolectric no vendor tuner is found).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private String startFromLauncher() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The SIM's country. The SDK keeps the country it found, and the SDK object outlives a test, so
     * that is cleared first.
     */
    private void simCountry(String iso) {
        RegisterDeviceInfo.INSTANCE.initDevice();
        NextRadioSDKWrapperProvider.getInstance().setCountryCode(null);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso(iso);
    }

    @Test
    public void firstTimeUserInASupportedCountryLandsOnTheWelcomeScreen() {
        simCountry("us");
        assertEquals("com.altelor.nextradio.onboarding.WelcomeActivity", startFromLauncher());
    }

    @Test
    public void unsupportedCountryLandsOnTheNotSupportedScreen() {
        simCountry("de");
        assertEquals(RadioNotSupportedActivity.class.getName(), startFromLauncher());
    }
}
