package com.altelor.nextradio.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.altelor.utils.ActivityHelper;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.deeplink.DeepLinkHelper;
import com.altelor.utils.deeplink.Referrer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Play Store's INSTALL_REFERRER broadcast, delivered to the manifest's ReferrerReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void installReferrer(String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.setPackage(app.getPackageName());
        intent.putExtra("referrer", referrer);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private boolean preloadRecorded() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(AppPreferences.PRE_LOADED_APP, false);
    }

    @Test
    public void preloadMediumRecordsThePreload() {
        installReferrer("utm_source=SomeCarrier&utm_medium=preload");
        assertTrue(preloadRecorded());
        assertFalse(Referrer.isAvailable(app));
    }

    @Test
    public void otherMediumRecordsNoPreload() {
        installReferrer("utm_source=SomeCarrier&utm_medium=banner");
        assertFalse(preloadRecorded());
    }

    @Test
    public void stationReferrerOpensItsStationOnTheNextStart() {
        installReferrer("stationId=LiveFM_5678&utm_source=ad");
        // waiting to be shown (hasBeenDisplayed is true while a stored referrer waits)
        assertTrue(Referrer.isAvailable(app) && Referrer.hasBeenDisplayed(app));

        // the next start hands StationsActivity the stored referrer
        final String[] opened = new String[1];
        Intent stations = new Intent().putExtra(ActivityHelper.INSTANCE.getSHOW_REFERRER_LINK(), true);
        DeepLinkHelper.INSTANCE.openDeepLinkPage(stations, new DeepLinkHelper.DeepLinkPageListener() {
            @Override
            public void openDeepLink(String deepLinkPage) {
            }

            @Override
            public void openDeepLinkStation(String stationId) {
                opened[0] = stationId;
            }
        });
        assertEquals("5678", opened[0]);
    }
}
