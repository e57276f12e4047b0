/*
 * Centralizes screen navigation. It builds intents for the stations screen and the radio adapter
 * service, attaches extras under the keys declared here, and launches screens with a fade
 * transition. Most forward moves go through startNewActivity, which finishes the caller so it
 * leaves the back stack. Search and return-intro instead start for a result, using request codes
 * that the caller matches in onActivityResult. The two loading-dialog methods share one fragment
 * tag, so showing replaces any existing dialog and dismissing removes it.
 */
package com.altelor.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.FragmentActivity

import com.altelor.nextradio.activities.RadioNotSupportedActivity
import com.altelor.nextradio.activities.ReturnUserIntroActivity
import com.altelor.nextradio.activities.SearchActivity
import com.altelor.nextradio.activities.StationsActivity
import com.altelor.nextradio.activities.TermsAndPrivacyActivity
import com.altelor.nextradio.fragments.ProgressDialogFragment
import com.altelor.nextradio.nranalytics.AnalyticEvents
import com.altelor.nextradio.nranalytics.AnalyticHelper
import com.altelor.nextradio.onboarding.WelcomeActivity
import com.altelor.nextradio.services.RadioAdapterService

object ActivityHelper {

    /**
     * Private, so outside code cannot refer to this request code by name, unlike
     * RESULT_CODE_RETURN_INTRO.
     */
    private const val RESULT_CODE_SEARCH = 10012
    const val RESULT_CODE_RETURN_INTRO = 10013
    const val RESULT_CODE_NOW_PLAYING = 200
    /**
     * Both onboarding exits put true under this key, and no other method here sets it.
     */
    private const val IS_FIRST_RUN = "isFirstRun"

    const val REQUEST_CODE_101 = 101

    var SHOW_BASIC_TUNER: String = "manualTuner"

    var SHOW_SEARCH_PAGE: String = "search"

    var SHOW_REFERRER_LINK: String = "isReferrerAvailable"

    var SHOW_FAV_AVAILABLE: String = "SHOW_FAV_AVAILABLE"

    var IS_FROM_ADD_FAV: String = "add favorite"

    /**
     * Integer values meant for the isFrom argument of openSearchActivityWithResult, which passes
     * it on to SearchActivity under FROM_FAV_STATIONS.
     */
    const val IS_FROM_GUIDE = 0
    const val IS_FROM_FAV = 1
    const val IS_FROM_DISCOVER = 2

    const val FROM_FAV_STATIONS = "fromFavoriteStation"

    const val IS_FROM_SEARCH_ACTIVITY = "isFromSearchPage"

    // finish up on-boarding and go to station page.
    fun finishUpStationSelection(activity: Activity, isBasicTuner: Boolean, isFavAvailable: Boolean) {
        // The permission flag, the onboarding state and the analytics attribute are all set before
        // the caller is finished, so they are in place when the stations screen starts.
        PermissionUtil.getInstance().doNotRefreshIfPermissionDenied = false
        AppPreferences.getInstance().setOnBoardingFlowState()
        AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.ON_BOARDING_COMPLETE, true)
        val intentStation = getStationIntent(activity)
        // The referrer link is always off on this path; navigateToBasicTuner sets neither this
        // extra nor SHOW_FAV_AVAILABLE, so the receiver falls back to its defaults there.
        intentStation.putExtra(SHOW_REFERRER_LINK, false)
        intentStation.putExtra(IS_FIRST_RUN, true)
        intentStation.putExtra(SHOW_BASIC_TUNER, isBasicTuner)
        intentStation.putExtra(SHOW_FAV_AVAILABLE, isFavAvailable)
        startNewActivity(activity, intentStation)
    }



    /**
     * The caller is finished after starting the target, so Back cannot return to it.
     */
    fun navigateToRadioNotSupportPage(context: Activity) {
        context.startActivity(Intent(context, RadioNotSupportedActivity::class.java))
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        context.finish()
    }
    
    fun openTermsActivity(context: Activity){
        startNewActivity(context,Intent(context, TermsAndPrivacyActivity::class.java))
    }

    fun navigateToBasicTuner(activity: Activity?) {
        AppPreferences.getInstance().setOnBoardingFlowState()
        val intentStation = getStationIntent(activity)
        intentStation.putExtra(IS_FIRST_RUN, true)
        intentStation.putExtra(SHOW_BASIC_TUNER, true)
        startNewActivity(activity, intentStation)
    }

    fun navigateToWelcomePage(activity: Activity) {
        startNewActivity(activity, Intent(activity, WelcomeActivity::class.java))
    }

    /**
     * With a null activity every step is skipped and nothing opens; otherwise the caller is
     * finished right after launching, so it leaves the back stack.
     */
    private fun startNewActivity(activity: Activity?, intent: Intent) {
        activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        activity?.startActivity(intent)
        activity?.finish()
    }

    fun openSearchActivityWithResult(activity: Activity, isFrom: Int) {
        val intent = Intent(activity, SearchActivity::class.java)
        intent.putExtra(FROM_FAV_STATIONS, isFrom)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        activity.startActivityForResult(intent, RESULT_CODE_SEARCH)
    }
    
    /**
     * Any dialog already shown under the same tag is removed in the same transaction that show
     * commits, so at most one loading dialog exists at a time.
     */
    fun showLoadingDialog(context: FragmentActivity?) {
        val ft = context?.supportFragmentManager?.beginTransaction()
        val prev = context?.supportFragmentManager?.findFragmentByTag("ProgressDialogFragment")
        if (prev != null) {
            ft?.remove(prev)
        }
        ProgressDialogFragment.newInstance().show(ft, "ProgressDialogFragment")
    }


    fun openReturnIntroActivity(context: Activity){
        val intent = Intent(context, ReturnUserIntroActivity::class.java)
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        context.startActivityForResult(intent, RESULT_CODE_RETURN_INTRO)
    }
    
    /**
     * The transaction is committed only when a tagged dialog is found; otherwise it is dropped
     * without effect.
     */
    fun dismissLoadingDialog(context: FragmentActivity?) {
        val ft = context?.supportFragmentManager?.beginTransaction()
        val prev = context?.supportFragmentManager?.findFragmentByTag("ProgressDialogFragment")
        if (prev != null) {
            ft?.remove(prev)
            ft?.commit()
        }
    }

    // get stations activity intent
    fun getStationIntent(context: Context?) = Intent(context, StationsActivity::class.java)

    // Get radio adapter service intent
    fun getRadioAdapterServiceIntent(context: Context?) = Intent(context,RadioAdapterService::class.java)


}
