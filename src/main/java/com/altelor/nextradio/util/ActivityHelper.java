/*
 * Routes the app between its onboarding, tuner, station and unsupported-radio screens, and shows
 * or hides a shared progress dialog. Each navigation method builds an explicit intent and attaches
 * boolean extras under the key constants declared at the top. Most of them then hand the intent to
 * startNewActivity, which starts the target and finishes the caller so the previous screen leaves
 * the back stack. The two completion paths also write onboarding and first-run state to
 * AppPreferences before leaving. The dialog helpers find the dialog by a fixed fragment tag, so
 * showing and dismissing depend on the same tag.
 */
package com.altelor.nextradio.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.altelor.nextradio.activities.AcquireLocationActivity_;
import com.altelor.nextradio.activities.RadioNotSupportedActivity;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.nextradio.fragments.ProgressDialogFragment;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.onboarding.WelcomeToNextRadioActivity_;
import com.altelor.nextradio.onboarding.WhatIsNextRadioActivity_;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.deeplink.Referrer;

public class ActivityHelper {
    /**
     * Keys under which the intents built here store their boolean extras; any screen reading them
     * has to use the same strings.
     */
    public static final String IS_FIRST_RUN = "isFirstRun";
    public static String SHOW_BASIC_TUNER = "manualTuner";
    public static String SHOW_SEARCh_PAGE = "search";
    public static String SHOW_REFERRER_LINK = "isReferrerAvailable";
    public static String SHOW_FAV_AVAILABLE = "SHOW_FAV_AVAILABLE";
    public static String IS_FROM_SPLASH_SCREEN = "isFromSplashScreen";


    /**
     * Switch between basic tuner and station activity (HC or news feed) with first time user
     * screeen .
     *
     * @param activity       -from where this method is called
     * @param isBasicTuner   - true / false
     * @param isFavAvailable
     */
    public static void finishUpStationSelection(Activity activity, boolean isBasicTuner,
                                                boolean isFavAvailable) {
        // First-run and onboarding state are saved before navigating, so they are already stored
        // when StationsActivity starts.
        AppPreferences.getInstance().saveFirstTimeUserState(true);
        AppPreferences.getInstance().setOnBoardingFlowState();
        AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents
                .ON_BOARDING_COMPLETE, true);
        Intent nextScreenIntent = new Intent(activity, StationsActivity.class);
        // The referrer flag is added only when a referrer exists and has already been displayed;
        // otherwise the extra is absent.
        if (Referrer.isAvailable(activity) && Referrer.hasBeenDisplayed(activity)) {
            AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.REFFERER_DEEPLINK_REPORT, true);
            nextScreenIntent.putExtra(SHOW_REFERRER_LINK, true);
        }
        nextScreenIntent.putExtra(IS_FIRST_RUN, true);
        nextScreenIntent.putExtra(SHOW_BASIC_TUNER, isBasicTuner);
        nextScreenIntent.putExtra(SHOW_FAV_AVAILABLE, isFavAvailable);
        // finish() does not end this method, so the hot-stations request below still runs while
        // the caller is finishing.
        ActivityHelper.startNewActivity(activity, nextScreenIntent);
        // Hot stations are requested only when the station manager holds no recommended stations.
        if (!NextRadioAndroid.getInstance().getStationManager().isAnyRecommendedStations()) {
            NextRadioAndroid.getInstance().makeRequestForHotStations();
        }

    }

    /**
     * Launches the screen and then finishes the caller, the same sequence startNewActivity
     * performs.
     */
    public static void navigateToRadioNotSupportPage(Activity context) {
        Intent intent = new Intent(context, RadioNotSupportedActivity.class);
        context.startActivity(intent);
        context.finish();
    }

    public static void navigateToBasicTuner(Activity context) {
        AppPreferences.getInstance().setOnBoardingFlowState();
        AppPreferences.getInstance().saveFirstTimeUserState(true);
        Intent intent = new Intent(context, StationsActivity.class);
        intent.putExtra(ActivityHelper.IS_FIRST_RUN, true);
        intent.putExtra(ActivityHelper.SHOW_BASIC_TUNER, true);
        startNewActivity(context, intent);

    }

    public static void navigateToOldFlow(Activity context) {
        Intent intent = new Intent(context, AcquireLocationActivity_.class);
        startNewActivity(context, intent);
    }

    public static void navigateToWelcomePage(Activity context) {
        Intent intent = new Intent(context, WelcomeToNextRadioActivity_.class);
        startNewActivity(context, intent);

    }

    public static void navigateToSlides(Activity context, boolean isFromSplash) {
        Intent intent = new Intent(context, WhatIsNextRadioActivity_.class);
        intent.putExtra(IS_FROM_SPLASH_SCREEN, isFromSplash);
        startNewActivity(context, intent);

    }

    /**
     * Finishing after starting removes the caller, so Back from the new screen does not return to
     * it.
     */
    private static void startNewActivity(Activity context, Intent intent) {
        context.startActivity(intent);
        context.finish();
    }

    /**
     * Any dialog already under the tag is removed in the same transaction before the new one is
     * added, so only one stays shown; DialogFragment.show commits that transaction.
     */
    public static void showLoadingDialog(FragmentActivity context) {
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        Fragment prev = context.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }

        String tag = "ProgressDialogFragment";
        ProgressDialogFragment progress = ProgressDialogFragment.newInstance();
        progress.show(ft, tag);
    }

    /**
     * The transaction is committed only when a tagged dialog exists; with none, nothing happens.
     */
    public static void dismissLoadingDialog(FragmentActivity context) {
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        Fragment prev = context.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment");
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
        }
    }
}
