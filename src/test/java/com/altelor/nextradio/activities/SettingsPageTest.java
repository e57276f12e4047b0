/*
 * Tests that a setting changed on screen is stored where the code reading it looks. The two switch
 * tests share openSettingsAt, which opens the main screen, moves it to drawer page 4 and waits for
 * that page's switch with the given key. Each test checks the stored value, clicks the switch,
 * then reads the value again through AppPreferences or PreferenceStorage, not through the switch.
 * The last test starts the SDK in no-data mode and then builds SettingsInterfaceActivity_
 * directly, because the mode must be set before the SDK starts.
 */
package com.altelor.nextradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;

import com.altelor.nextradio.R;
import com.altelor.nextradio.fragments.PrefFragment;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings page (drawer page 4): a change there is what the code that reads the setting gets. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest extends MainScreenTestBase {

    /**
     * Returns null rather than failing when no preference has this key, so a wrong key shows up as
     * a NullPointerException at the click.
     */
    private TwoStatePreference openSettingsAt(String key) throws Exception {
        openMainScreen();
        // The page swap does not finish here, so the next line waits until the settings page is
        // shown.
        activity.displayFragment(4);
        // The cast happens only once page() is a PrefFragment with a view, so an earlier page
        // still being shown gives null and the wait goes on.
        PreferenceFragmentCompat settings = await(() -> page() instanceof PrefFragment && page().getView() != null
                ? (PreferenceFragmentCompat) page() : null);
        return (TwoStatePreference) settings.findPreference(key);
    }

    @Test
    public void seekingThroughFavouritesIsReadBackByTheSeekCode() throws Exception {
        TwoStatePreference seek = openSettingsAt("useFavoritesForSeek");
        // The precondition that the option starts off makes the click a real change from false to
        // true.
        assertFalse(AppPreferences.getInstance().getSeekByFavState());

        // performClick flips the checked state, and the preference writes the new value to its
        // storage.
        seek.performClick();

        assertTrue(AppPreferences.getInstance().getSeekByFavState());
    }

    @Test
    public void turningNotificationsOffIsReadBackByTheSdkPreferences() throws Exception {
        TwoStatePreference notifications = openSettingsAt("notifications");
        // A new PreferenceStorage is built for each read, so the value comes from storage and not
        // from the switch.
        assertTrue(new PreferenceStorage(RuntimeEnvironment.getApplication()).areNotificationsEnabled());

        notifications.performClick();

        assertFalse(new PreferenceStorage(RuntimeEnvironment.getApplication()).areNotificationsEnabled());
    }

    @Test
    public void inNoDataModeTheInterfaceSettingsOfferTheStationGuide() {
        // a user of the tuner alone (no-data mode), with which the SDK starts
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStorage prefs = new PreferenceStorage(app);
        // This is set before init, because the SDK starts with the mode it reads here.
        prefs.setNoDataMode(true);
        NextRadioAndroid.getInstance().init(new DatabaseAdapter(app), prefs, new DeviceDescriptor(app), new LocationAdapter(app));

        SettingsInterfaceActivity_ screen = Robolectric.buildActivity(SettingsInterfaceActivity_.class,
                new Intent(app, SettingsInterfaceActivity_.class)).setup().get();
        // This screen uses the platform android.preference fragment, not the support-library one
        // used on the main screen.
        PreferenceScreen entries = ((PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.fragment_container)).getPreferenceScreen();
        // In no-data mode the screen offers only the one entry checked below.
        assertEquals(1, entries.getPreferenceCount());
        Preference fullExperience = entries.getPreference(0);
        assertEquals(screen.getString(R.string.preferences_full_experience), fullExperience.getTitle().toString());

        // The listener is called directly, so the test runs the entry's own handler without a
        // touch event.
        fullExperience.getOnPreferenceClickListener().onPreferenceClick(fullExperience);

        assertEquals(AcquireLocationActivity_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // After starting location acquisition, the settings screen also closes itself.
        assertTrue(screen.isFinishing());
    }
}
