/*
 * Supplies a two-page pager whose fragment and tab title are both chosen by page index: index 0
 * shows the artist fragment and index 1 shows the genre fragment.
 */
package com.altelor.nextradio.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter

import com.altelor.nextradio.fragments.DiscoverArtistFragment
import com.altelor.nextradio.fragments.DiscoverGenreFragment

class DiscoverViewPageAdapter(fm: FragmentManager?, private val tabTitles:Array<String>)
                            : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment? {
        var fragment: Fragment? = null
        // Any position other than 0 or 1 falls through the when and returns null; getCount keeps
        // the pager to those two positions.
        when (position) {
            0 -> {
                fragment = DiscoverArtistFragment.newInstance()
            }

            1 -> {
                fragment = DiscoverGenreFragment.newInstance()
            }

        }
        return fragment
    }


    /**
     * tabTitles is indexed directly by position, so it needs at least two entries.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position]
    }
    override fun getCount(): Int {
        return 2
    }

    // This is called when notifyDataSetChanged() is called
    override fun getItemPosition(objectPos: Any): Int {
        // refresh all fragments when data set changed
        return PagerAdapter.POSITION_NONE
    }
}
