/*
 * Logs three Firebase Analytics conversion events, each at most once, tracked by a boolean flag in
 * AppPreferences. Every setter checks its flag, stores true, and only then logs with a VALUE
 * parameter of 1. setUpFireBase must run before the setters. Without it, or after killFbInstance,
 * the ?. call logs nothing, yet the flag is still stored, so later calls will not log that event
 * either.
 */
package com.altelor.nextradio.nranalytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.altelor.utils.AppPreferences

/**
 * Firebase Conversion Analytics Class
 */
object GFbAnalytics {

    /**
     * Null until setUpFireBase runs and again after killFbInstance; each logEvent call is skipped
     * while it is null.
     */
    private var mFireBaseAnalytics: FirebaseAnalytics? = null

    fun setUpFireBase(context: Context) {
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    fun killFbInstance() {
        mFireBaseAnalytics = null
    }

    fun setFBLocalListenEvent() {
        val params = Bundle()
        params.putInt(FirebaseAnalytics.Param.VALUE, 1)
        // The flag is written before logging, so a second call returns without logging even if the
        // first happened while no instance was set.
        if (!AppPreferences.getInstance().getValueWithKey(AppPreferences.LOCAL_LISTENER)) {
            AppPreferences.getInstance().saveValueAndKey(AppPreferences.LOCAL_LISTENER, true)
            mFireBaseAnalytics?.logEvent("local_listener", params)
        }
    }

    fun setFBFmListenEvent() {
        val params = Bundle()
        params.putInt(FirebaseAnalytics.Param.VALUE, 1)
        if (!AppPreferences.getInstance().getValueWithKey(AppPreferences.FM_LISTENER)) {
            AppPreferences.getInstance().saveValueAndKey(AppPreferences.FM_LISTENER, true)
            mFireBaseAnalytics?.logEvent("fm_listener", params)
        }
    }

    /**
     * Same once-only pattern, but the Bundle is built only when the event is actually going to be
     * logged.
     */
    fun setFBLocationEvent() {
        if (!AppPreferences.getInstance().getValueWithKey(AppPreferences.LOCATION_SHARED)) {
            AppPreferences.getInstance().saveValueAndKey(AppPreferences.LOCATION_SHARED, true)
            val params = Bundle()
            params.putInt(FirebaseAnalytics.Param.VALUE, 1)
            mFireBaseAnalytics?.logEvent("location_shared", params)
        }
    }
}
