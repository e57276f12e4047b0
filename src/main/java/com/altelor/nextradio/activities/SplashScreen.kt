package com.altelor.nextradio.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.altelor.radioadapters.AdapterListing
import com.altelor.radioadapters.FmRadioEmulated
import com.altelor.utils.ActivityHelper
import com.altelor.utils.AppPreferences
import com.altelor.utils.deeplink.Referrer
import com.altelor.utils.deviceinfo.CountryEULAManager
import com.altelor.utils.deviceinfo.CountryManager
import com.altelor.utils.deviceinfo.RegisterDeviceInfo

/**
 * Launcher: starts the SDK, stores whether this device has an FM tuner, then opens the first screen
 * and finishes, so Back never returns here.
 */
class SplashScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RegisterDeviceInfo.initDevice()
        // Where no vendor tuner is found the emulated adapter stands in: no FM on this device.
        AppPreferences.getInstance().setDeviceFMSupportState(AdapterListing.getFMRadioImplementation(this) !is FmRadioEmulated)
        val preferences = AppPreferences.getInstance()
        when {
            // With neither an FM tuner nor streaming in this country, nothing can be played.
            !CountryManager.isAppAllowedForThisCountry() && !preferences.isDeviceCompatible ->
                ActivityHelper.navigateToRadioNotSupportPage(this)
            // The terms come first in the countries that need them, before onboarding.
            !preferences.isOnBoardingFlowFinished && CountryEULAManager().renderTermsScreen() ->
                ActivityHelper.openTermsActivity(this)
            !preferences.isOnBoardingFlowFinished -> ActivityHelper.navigateToWelcomePage(this)
            else -> openStations()
        }
    }

    private fun openStations() {
        val intent = ActivityHelper.getStationIntent(this)
        // A stored install referrer not shown yet opens its station on this start. Referrer's
        // hasBeenDisplayed is true while one waits (ReferrerReceiver stores it with displayed false).
        if (Referrer.isAvailable(this) && Referrer.hasBeenDisplayed(this)) {
            intent.putExtra(ActivityHelper.SHOW_REFERRER_LINK, true)
        }
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }
}
