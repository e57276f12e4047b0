/*
 * While any fragment built on this class is resumed, the shared AppUsageProperties.loadFBad flag
 * is true; it turns false when that fragment pauses.
 */
package com.altelor.nextradio.fragments

import android.support.v4.app.Fragment
import com.altelor.utils.AppUsageProperties

abstract class BaseFragment : Fragment() {

    override fun onResume() {
        super.onResume()
        AppUsageProperties.loadFBad = true
    }

    override fun onPause() {
        super.onPause()
        AppUsageProperties.loadFBad = false
    }
}
