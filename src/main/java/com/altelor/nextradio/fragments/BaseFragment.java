/*
 * Base for fragments that sets the application's shared loadFBad flag while a fragment is resumed
 * and clears it on pause.
 */
package com.altelor.nextradio.fragments;

import android.app.Fragment;

import com.altelor.nextradio.NextRadioApplication;

public abstract class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        NextRadioApplication.getInstance().loadFBad = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is shared, so whichever fragment's resume or pause runs last decides its value.
        NextRadioApplication.getInstance().loadFBad = false;
    }
}
