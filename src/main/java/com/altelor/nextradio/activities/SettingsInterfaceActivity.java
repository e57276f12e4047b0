/*
 * Supplies DetailSettingsActivity with the interface settings screen: a SettingsInterfaceFragment
 * to display and the preference_interface string as the toolbar title.
 */
package com.altelor.nextradio.activities;

import android.app.Fragment;

import com.altelor.nextradio.R;
import com.altelor.nextradio.fragments.SettingsInterfaceFragment;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_emergency_reg)
public class SettingsInterfaceActivity extends DetailSettingsActivity {

    @Override
    public Fragment fragmentToDisplay() {
        // Each call builds a new fragment instance.
        return new SettingsInterfaceFragment();
    }

    @Override
    public String toolBarTitle() {
        return getResources().getString(R.string.preference_interface);
    }
}
