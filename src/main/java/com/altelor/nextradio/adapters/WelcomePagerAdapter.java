/*
 * Supplies the onboarding pages as WelcomeFragment instances. getCount and getItem both read the
 * same device-compatibility preference. A compatible device gets two pages, at positions 0 and 1.
 * Any other device gets a single page, which is WelcomeFragment page 1.
 */
package com.altelor.nextradio.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.altelor.nextradio.onboarding.WelcomeFragment;
import com.altelor.utils.AppPreferences;

public class WelcomePagerAdapter extends FragmentPagerAdapter {

    public WelcomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        if (AppPreferences.getInstance().isDeviceCompatible()) {
            fragment = WelcomeFragment.newInstance(position);
        } else {
            // With only one page, position 0 is the only one requested, and it is mapped to page
            // 1.
            fragment = WelcomeFragment.newInstance(1);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        int page;

        if (AppPreferences.getInstance().isDeviceCompatible()) {
            page = 2;
        } else {
            page = 1;
        }

        return page;
    }
}
