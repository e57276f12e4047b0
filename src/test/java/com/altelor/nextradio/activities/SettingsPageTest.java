package com.altelor.nextradio.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;

import com.altelor.nextradio.fragments.PrefFragment;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings page (drawer page 4): a change there is what the code that reads the setting gets. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest extends MainScreenTestBase {

    private TwoStatePreference openSettingsAt(String key) throws Exception {
        openMainScreen();
        activity.displayFragment(4);
        PreferenceFragmentCompat settings = await(() -> page() instanceof PrefFragment && page().getView() != null
                ? (PreferenceFragmentCompat) page() : null);
        return (TwoStatePreference) settings.findPreference(key);
    }

    @Test
    public void seekingThroughFavouritesIsReadBackByTheSeekCode() throws Exception {
        TwoStatePreference seek = openSettingsAt("useFavoritesForSeek");
        assertFalse(AppPreferences.getInstance().getSeekByFavState());

        seek.performClick();

        assertTrue(AppPreferences.getInstance().getSeekByFavState());
    }

    @Test
    public void turningNotificationsOffIsReadBackByTheSdkPreferences() throws Exception {
        TwoStatePreference notifications = openSettingsAt("notifications");
        assertTrue(new PreferenceStorage(RuntimeEnvironment.getApplication()).areNotificationsEnabled());

        notifications.performClick();

        assertFalse(new PreferenceStorage(RuntimeEnvironment.getApplication()).areNotificationsEnabled());
    }
}
