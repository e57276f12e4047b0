package com.altelor.nextradio.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.altelor.nextradio.fragments.PagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a list of PagerFragments that can grow and shrink while shown; each page's tab
 * title is its fragment's title.
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private final List<PagerFragment> fragments = new ArrayList<>();

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appended as the last page; the caller notifies the change.
     */
    public void addFragment(PagerFragment fragment) {
        fragments.add(fragment);
    }

    public void removeFragment(PagerFragment fragment) {
        if (fragments.remove(fragment)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }

    /**
     * Keyed by the fragment itself, so a fragment added in place of a removed one is not taken for
     * it.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }
}
