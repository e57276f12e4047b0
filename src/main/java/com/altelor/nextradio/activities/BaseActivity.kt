/*
 * Ties each screen's lifecycle to the SDK's session updates. Every resume starts them, and a pause
 * stops them unless the app is navigating between its own screens or radio or stream playback is
 * on. The isOnCreateCalled flag separates a fresh creation from a return to an existing activity,
 * so focus changes are recorded only on a return. Back and volume keys are handled here; other
 * keys go to MediaButtonHelper.
 */
package com.altelor.nextradio.activities

import android.media.AudioManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent

import com.bumptech.glide.Glide
import com.altelor.core.reporting.ReportingTracker
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.NextRadioSDKWrapperProvider
import com.altelor.nextradio.widgetnotifications.MediaButtonHelper
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.sdk.androidSDK.interfaces.IActivityManager
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.NRUtils

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Set in onCreate and cleared in onPause, so onResume can tell whether it directly follows
     * creation.
     */
    private var isOnCreateCalled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isOnCreateCalled = true

    }

    override fun onResume() {
        super.onResume()
        NRUtils.setUpOrientation(this)
        ReportingTracker.stopVisualReport = false
        NextRadioAndroid.getInstance().startSessionUpdates(NextRadioApplication.getInstance() as IActivityManager)
        // Only a resume with no onCreate before it, such as returning from another screen, records
        // the stored radio state as a focus change.
        if (!isOnCreateCalled) {
            NextRadioAndroid.getInstance().recordFocusChanges(AppPreferences.getInstance().radioState)
        }

    }

    override fun onPause() {
        super.onPause()
        ReportingTracker.stopVisualReport = true
        isOnCreateCalled = false
        //cleanup for caching lib
        Glide.get(this).clearMemory()
        if (!AppUsageProperties.isAppNavigating) {

            stopAppSession()
        }
    }


    private fun stopAppSession() {
        // Session updates keep running while either radio or stream playback is on.
        if (!NextRadioSDKWrapperProvider.mRadioIsOn && !NextRadioSDKWrapperProvider.mStreamIsOn) {
            NextRadioSDKWrapperProvider.getInstance().stopSessionUpdates()
        }
    }

    //Handles back and volume keys here; other keys go to the media button helper
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                isOnCreateCalled = true
                onBackPressed()
                return true
            }
            KeyEvent.KEYCODE_VOLUME_UP -> {
                AppUsageProperties.getInstance().audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                AppUsageProperties.getInstance().audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                return true
            }
            else -> MediaButtonHelper.mediaButtonKeyEventIntent(this, keyCode)
        }

        // Returning false after forwarding other keys leaves them unconsumed, so the framework
        // still handles them.
        return false
    }

}
