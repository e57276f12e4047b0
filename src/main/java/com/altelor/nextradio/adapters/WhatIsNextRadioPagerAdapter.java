/*
 * Supplies the onboarding slides, three or four depending on showOnThirdOne, and builds each one
 * from a title and subtitle chosen by its position. The final slide is always the location slide
 * and is flagged as last. Each slide also receives the colour-theme and location-permission flags.
 * The slides the pager currently holds are tracked by position, so getFragment can reach the one
 * on screen.
 */
package com.altelor.nextradio.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.altelor.nextradio.R;
import com.altelor.nextradio.onboarding.WhatIsNextRadioActivity;
import com.altelor.nextradio.onboarding.WhatIsNextRadioDetailFragment;

/**
 * The "what is NextRadio" slides: intro, music, then the location slide with the allow prompt; with
 * showOnThirdOne the headphones slide comes before it, so the prompt is on the fourth.
 */
public class WhatIsNextRadioPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Used only in getItem, to look up the slide strings.
     */
    private final WhatIsNextRadioActivity context;
    private final boolean showOnThirdOne;
    private final boolean useColorTheme;
    private final boolean hasLocationPermission;
    /**
     * Live slides by position, filled in instantiateItem and cleared in destroyItem, so
     * getFragment returns only slides the pager still holds.
     */
    private final SparseArray<WhatIsNextRadioDetailFragment> fragments = new SparseArray<>();

    public WhatIsNextRadioPagerAdapter(WhatIsNextRadioActivity context, FragmentManager fm, boolean showOnThirdOne,
                                       boolean useColorTheme, boolean hasLocationPermission) {
        super(fm);
        this.context = context;
        this.showOnThirdOne = showOnThirdOne;
        this.useColorTheme = useColorTheme;
        this.hasLocationPermission = hasLocationPermission;
    }

    @Override
    public Fragment getItem(int position) {
        int title;
        int subTitle;
        // The location slide is always last: with a count of 3 it is position 2, and with a count
        // of 4 it is position 3.
        boolean isLast = position == getCount() - 1;
        if (position == 0) {
            title = R.string.label_free_live_fm_radio_on_your_phone;
            subTitle = R.string.label_no_data_plan_needed;
        } else if (position == 1) {
            title = R.string.what_is_next_radio_music_title;
            subTitle = R.string.what_is_next_radio_music_subtitle;
        } else if (isLast) {
            title = R.string.label_find_the_stations_near_you;
            subTitle = R.string.label_your_location_shows_the_stations_you_can;
        } else {
            title = R.string.headphones_what;
            subTitle = R.string.label_plug_in_your_headphones_that_is_your_ant;
        }
        return WhatIsNextRadioDetailFragment.newInstance(context.getString(title), context.getString(subTitle), position,
                isLast, useColorTheme, hasLocationPermission);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Cached here rather than in getItem, because the pager can return a fragment restored
        // from saved state without calling getItem.
        WhatIsNextRadioDetailFragment fragment = (WhatIsNextRadioDetailFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Both values are fixed at construction, so the slide count never changes while the
        // adapter exists.
        return showOnThirdOne ? 4 : 3;
    }

    /**
     * The slide shown at this position, or null when the pager holds none there.
     */
    public WhatIsNextRadioDetailFragment getFragment(int position) {
        return fragments.get(position);
    }
}
