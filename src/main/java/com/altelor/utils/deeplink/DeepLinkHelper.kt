/*
 * Turns an incoming referrer string or launch Intent into a call on DeepLinkPageListener: either a
 * station id or a page name, taken from the last path segment. Referrer strings are stored through
 * Referrer first, and splitPath with no Uri then reads the stored value back. A second, separate
 * flow shows a loading dialog while a station is looked up by deep-link id and then starts that
 * station. The dialog lives in one shared field, so at most one is kept.
 */
package com.altelor.utils.deeplink

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.Window
import android.widget.LinearLayout
import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.UserState
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.ActivityHelper
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

object DeepLinkHelper {


    private const val TAG = "DeepLinkHelper"

    /**
     * Stores the given referrer string and navigates to the page it points to
     */
    @Synchronized
    fun openDeepLinkPage(rawReferrerString: String?, listener: DeepLinkPageListener) {
        // A null or empty string does nothing; storing must come before splitPath, which reads the
        // stored referrer back.
        if (rawReferrerString != null && rawReferrerString.isNotEmpty()) {
            Referrer.setReferrer(
                NextRadioApplication.getInstance(),
                rawReferrerString
            )
            splitPath(listener, null)
        }
    }


    /**
     * Navigates using the referrer extra, the stored referrer or the intent's data uri
     */
    @Synchronized
    fun openDeepLinkPage(intent: Intent, listener: DeepLinkPageListener) {
        // The referrer extra wins; otherwise the SHOW_REFERRER_LINK flag replays the already
        // stored referrer without storing anything; only then is the data Uri used.
        val rawReferrerString = intent.getStringExtra("referrer")
        if (rawReferrerString != null && rawReferrerString.isNotEmpty()) {
            Referrer.setReferrer(
                NextRadioApplication.getInstance(),
                rawReferrerString
            )
            splitPath(listener, null)
        } else if (intent.getBooleanExtra(ActivityHelper.SHOW_REFERRER_LINK, false)) {
            splitPath(listener, null)
        } else {
            // Get the data from the intent:
            val referrerUri = intent.data
            if (referrerUri == null) {
                // App was opened directly by the user
                Log.d(TAG, "App was opened directly by the user")
            } else {
                parseUrl(listener, referrerUri)
            }
        }
    }


    /**
     * http and https links go through splitPath; altelor links use the host as the page name and
     * the last path segment as the station id; any other scheme is ignored.
     */
    private fun parseUrl(listener: DeepLinkPageListener, referrerUri: Uri) {
        Log.d(TAG, "parseUrl: $referrerUri")

        if (referrerUri.scheme == "http" || referrerUri.scheme == "https") {
            splitPath(listener, referrerUri)
        } else if (referrerUri.scheme == "altelor") { // handle altelor:// scheme urls
            val host = referrerUri.host
            var segments: Array<String>? = null
            val path = referrerUri.path
            if (path != null) {
                // Trailing empty pieces are dropped: "/123/" becomes "", "123" and yields "123",
                // while "/" or "" leaves nothing and yields no station id.
                segments = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            }
            val stationId =
                if (segments != null && segments.size > 1) { // index 0 is the empty part before the leading (/), so the last segment is used
                    segments[segments.size - 1]
                } else {
                    null
                }
            // When both are present, navigate prefers the station id over the host.
            navigate(listener, host, stationId)
        }
    }

    /**
     * Navigates by the last path segment: a station id when numeric, otherwise a page name
     */
    private fun splitPath(listener: DeepLinkPageListener, referrerUri: Uri?) {
        Log.d(TAG, "splitPath: $referrerUri")

        val pathData: Array<String>? = if (referrerUri != null)
            // Segments come from the link's own path, or from the stored referrer when no Uri was
            // given.
            Referrer.getSplitData(referrerUri.path)
        else
            Referrer.getDecodedData(NextRadioApplication.getInstance())
        if (pathData != null) {
            var stationId: String? = null
            var host: String? = null

            if (isNumeric(pathData[pathData.size - 1])) { // last segment is the station id
                stationId = pathData[pathData.size - 1]
            } else { // last segment names the page to open
                host = pathData[pathData.size - 1]
                Log.d(TAG, "host: $host")
            }

            Log.d(TAG, "stationId: $stationId ")
            navigate(listener, host, stationId)
        }
    }

    /**
     * A non-empty station id opens the station; otherwise the host, which may be null, goes to
     * openDeepLink.
     */
    private fun navigate(listener: DeepLinkPageListener, host: String?, stationId: String?) {
        if (stationId != null && stationId.isNotEmpty()) {
            listener.openDeepLinkStation(stationId)
        } else {
            listener.openDeepLink(host)
        }
    }

    private fun isNumeric(str: String): Boolean {
        return try {
            str.toDouble()
            true
        } catch (e: NumberFormatException) {
            false
        }
    }

    /**
     * Receives the result of every deep-link lookup; what a page name opens is left to the
     * implementer.
     */
    interface DeepLinkPageListener {
        fun openDeepLink(deepLinkPage: String?)
        fun openDeepLinkStation(stationId: String)
    }

    private const val REFERRER_NAME = "android.intent.extra.REFERRER_NAME"
    /**
     * The one loading dialog currently owned here, or null when none is showing.
     */
    private var dialog: Dialog? = null

    /**
     * The spinner is shown first, then the stored station info is cleared before playback by
     * deep-link id is requested.
     */
    fun searchForDeepLinkStation(deepLinkStationId: Int, context: Context) {
        showDialog(context)
        AppUsageProperties.getInstance().setStationInfo(null)
        NextRadioAndroid.getInstance().playStationWithDeepLinkUrl(deepLinkStationId)
    }

    @SuppressLint("CheckResult")
    fun playDeepLinkSearchedStation(stationInfo: StationInfo?) {
        // A null or empty station only closes the spinner.
        if (stationInfo == null || stationInfo.isStationIsEmpty()) {
            disMissDialog()
            return
        } else {
            // After five seconds on the main thread, the spinner closes, the listened-after-update
            // flag is set, and the station is stored and started; the Disposable is not kept.
            Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    disMissDialog()
                    Log.d(TAG, "playDeepLinkSearchedStation: ")
                    AppPreferences.getInstance().setAppListenedAfterUpdate(true)
                    AppUsageProperties.getInstance().setStationInfo(stationInfo)
                    UserState.getInstance().startRadio(stationInfo, true)
                }
        }
    }

    /**
     * Builds a full-screen, untitled dialog with a transparent window background; tapping the item
     * layout or pressing back closes it.
     */
    private fun loadingSpinner(mContext: Context): Dialog {
        val dialog = Dialog(mContext, android.R.style.Theme_Black)
        val inflater = LayoutInflater.from(mContext)
        val customView = inflater.inflate(R.layout.item_indicator_dialog, null)
        val linearLayout = customView.findViewById<LinearLayout>(R.id.itemLayout)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        linearLayout.setOnClickListener { disMissDialog() }
        dialog.setCancelable(true)
        // Clears the field only if it still holds this dialog, so closing an older dialog never
        // drops a newer one.
        dialog.setOnDismissListener { if (this.dialog === it) this.dialog = null }
        dialog.setContentView(customView)
        return dialog
    }

    private fun showDialog(context: Context) {
        // Any previous dialog is closed before a new one replaces it in the field.
        disMissDialog()
        dialog = loadingSpinner(context)
        dialog!!.show()
    }

    /**
     * Can be called when no dialog exists, and always leaves the field null.
     */
    fun disMissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        dialog = null
    }


}
