/*
 * Hosts NowPlayingFragment and opens event actions delivered through intents. On start and on each
 * new intent, openShareEvent reads the ufid and what extras, fetches the matching event from the
 * SDK wrapper and opens its action. It also implements IDisplaySettings: the FM-only and
 * Wi-Fi-only dialogs offer a settings button that ends the activity with RESULT_OK. A back press
 * ends it with RESULT_CANCELED unless a registered check reports an open bottom sheet.
 */
package com.altelor.nextradio.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.altelor.core.interfaces.IEventReceivedListener
import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.core.reporting.ReportingTracker
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.NextRadioSDKWrapperProvider
import com.altelor.nextradio.R
import com.altelor.nextradio.fragments.AlertDialogUtil
import com.altelor.nextradio.fragments.NowPlayingFragment
import com.altelor.nextradio.ottos.NRRadioResult
import com.altelor.nextradio.services.RadioAdapterService
import com.altelor.nextradio.views.IDisplaySettings
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.NRUtils

open class NowPlayingActivity : BaseActivity(), IDisplaySettings {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_now_playing)


        // A recreated activity with non-null saved state finishes at once instead of restoring, so
        // the fragment is added only on a fresh launch.
        if (savedInstanceState != null) {
            finish()
            return
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(com.altelor.nextradio.R.id.fragment_container, NowPlayingFragment())
        fragmentTransaction.commit()
        AppUsageProperties.getInstance().setLiveGuideUpdateFlag(true)
    }

    override fun onPause() {
        super.onPause()
        ReportingTracker.stopVisualReport = true
        AppUsageProperties.isAppNavigating = false
    }

    override fun onDestroy() {
        NRUtils.deleteFile(this)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()


        // openShareEvent runs here only when the launching intent carries extras; onNewIntent
        // covers intents delivered to an existing instance.
        intent?.apply {
            extras?.let {
                openShareEvent(intent)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openShareEvent(intent)
    }

    override fun displaySettingsFragment() {
        // Settings requests end the activity with RESULT_OK, which sets them apart from the
        // RESULT_CANCELED set on a back press.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun displayFMOnlyDialog() {
        try {
            val title = getString(R.string.alert_fm_only)
            val msg = getString(R.string.alert_fm_only_message)
            displayDialog(title, msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun displayStreamWifiDialog() {
        try {
            val title = getString(R.string.alert_wifi_only)
            val msg = getString(R.string.alert_wifi_onlymessage)
            displayDialog(title, msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun stopNowPlayingBar() {
        NextRadioApplication.postStickyToBus(this,
                object : NRRadioResult() {
                    init {
                        this.action = 2
                    }
                })
    }

    private fun displayDialog(title: String, msg: String) {
        AlertDialogUtil.displayDialog(this, title, msg, object : AlertDialogUtil.CloseDialogListener {
            override fun onDialogSettingsClick() {
                displaySettingsFragment()
            }
        })
    }

    interface OnBackPressedCheck {
        fun isBottomSheetOpen(): Boolean
    }

    /**
     * Optional hook consulted by onBackPressed; when it is null, back always finishes the
     * activity.
     */
    private var onBackPressedCheck: OnBackPressedCheck? = null

    fun setOnBackPressedCheck(onBackPressedCheck: OnBackPressedCheck) {
        this.onBackPressedCheck = onBackPressedCheck
    }

    private fun openShareEvent(intent: Intent?) {
        if (intent == null) {
            Log.d(TAG, "onNewIntent intent:NULL")
            return
        }
        val shareAction = intent.action
        val eventId = intent.getStringExtra("ufid")
        val msgValue = intent.getStringExtra("what")
        // Intents that have no action, have no what extra, or have what equal to nowplaying are
        // ignored; only other what values lead to an event fetch.
        if (shareAction == null)
            return

        if (msgValue == null || msgValue == "nowplaying") {
            return
        }
        // The SDK wrapper reports the event for the ufid through this listener, which passes it
        // with the what value to handleRequestEvent.
        NextRadioSDKWrapperProvider.getInstance().getEvent(eventId, object : IEventReceivedListener {
            override fun onEventReceived(eventInfo: NextRadioEventInfo) {
                handleRequestEvent(eventInfo, msgValue)

            }
        })


    }

    /*
     *Will setup the actionbar icon to arrow to navigate back
     * */
    fun showBackButton() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayUseLogoEnabled(false)
    }

    private fun handleRequestEvent(eventInfo: NextRadioEventInfo, msgValue: String) {
        val info = NextRadioSDKWrapperProvider.getInstance().getEventActions(eventInfo)
        if (info != null) {

            ReportingTracker.FROM_WHERE = "Widget"
            RadioAdapterService.isBuyThisSongSelected = true
            // Removing the intent value
            intent.removeExtra("what")
            NextRadioAndroid.getInstance().openEventAction(info, msgValue, 4)

        }
    }


    override fun onBackPressed() {

        // When the check reports an open bottom sheet, the back press is swallowed and the
        // activity stays open.
        onBackPressedCheck?.run {
            if (isBottomSheetOpen()) return
        }

        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object {

        private var TAG = "NowPlayingActivity"
    }
}
