/*
 * Builds a settings screen from an XML preference resource plus one extra entry, chosen by the
 * SDK's no-data mode. In no-data mode the entry restarts the app flow at the location-acquiring
 * activity. Otherwise it leaves this screen, going to StationsActivity on tablets and simply
 * finishing on phones. The host activity's orientation is requested before the preferences load.
 */
package com.altelor.nextradio.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.AcquireLocationActivity_;
import com.altelor.nextradio.activities.StationsActivity;

public class SettingsInterfaceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (NextRadioApplication.isTablet) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // The XML preferences are added first, so the entry created next is appended after them.
        addPreferencesFromResource(R.xml.preference_tablet_interface);

        setIntefacePreferences();
    }

    private void setIntefacePreferences() {
        if (NextRadioSDKWrapperProvider.getInstance().getNoDataMode()) {
            createNoDataModePreference();
        } else {
            createDataModePreference();
        }
    }

    //launch Location screen
    private void createNoDataModePreference() {

            Preference p = new Preference(getActivity());
            p.setTitle(getResources().getString(R.string.preferences_full_experience));
            p.setSummary(getResources().getString(R.string.preferences_enable_station_guide));
            // CLEAR_TASK together with NEW_TASK empties the existing task, so the location
            // activity starts as its only activity. Returning true marks the click as handled.
            p.setOnPreferenceClickListener(preference -> {

                Intent i = new Intent(getActivity(), AcquireLocationActivity_.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                getActivity().finish();
                return true;
            });

            getPreferenceScreen().addPreference(p);
    }

    private void createDataModePreference() {
        Preference p = new Preference(getActivity());
        p.setTitle(getResources().getString(R.string.preference_switch_tuner_mode));
        p.setSummary(getResources().getString(R.string.preference_switch_to_basic_tuner_mode));
        p.setOnPreferenceClickListener(preference -> {

            // Tablets get an explicit StationsActivity start after finishing. Phones only finish,
            // which returns to whatever activity lies beneath in the back stack.
            if (NextRadioApplication.isTablet) {
                getActivity().finish();
                startActivity(new Intent(getActivity(), StationsActivity.class));

            } else {
                getActivity().finish();
            }
            return true;
        });

        getPreferenceScreen().addPreference(p);
    }
}
