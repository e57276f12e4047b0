/*
 * Supplies the intro pages to the pager, building a new fragment for each position it is asked
 * for.
 */
package com.altelor.nextradio.returnuser;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ReturnUserPagerAdapter extends FragmentStatePagerAdapter {


    public ReturnUserPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ReturnIntoFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Must not exceed the number of ReturnUserData constants, since each position becomes an
        // ordinal.
        return 2;
    }
}
