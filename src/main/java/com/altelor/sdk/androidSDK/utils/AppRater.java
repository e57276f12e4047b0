/*
 * Decides when to offer the rate-the-app dialog. app_launched raises a launch counter on each call
 * until the user has answered for good, and showRateDialog reads that counter and shows the dialog
 * from the fifth counted launch on. The dialog's buttons write their result back into the same
 * preferences through the editor the caller supplies.
 */
package com.altelor.sdk.androidSDK.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.altelor.nextradio.R;

/**
 * The rate-the-app prompt. Launches are counted in the "apprater" preferences; the prompt shows
 * once the app was launched LAUNCHES_UNTIL_PROMPT times, until the user rates or declines.
 * "Remind me later" starts the count again.
 */
public class AppRater {

    private static final String PREFERENCES = "apprater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";

    public static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        // Once DONT_SHOW_AGAIN is set the count stops changing. For example, four calls give 4 and
        // the fifth gives 5.
        prefs.edit().putLong(LAUNCH_COUNT, prefs.getLong(LAUNCH_COUNT, 0) + 1).apply();
    }

    /**
     * Shows the prompt when it is due; the answer is stored through the given editor of the
     * "apprater" preferences.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A count of 4 returns without showing anything; 5 or more shows the dialog on every call
        // until a button sets the flag or resets the count.
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false) || prefs.getLong(LAUNCH_COUNT, 0) < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        String appName = context.getString(R.string.app_name);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_rater_title, appName))
                .setMessage(context.getString(R.string.app_rater_message, appName))
                .setPositiveButton(context.getString(R.string.app_rater_rate, appName), (dialog, which) -> {
                    // Rating and declining both set DONT_SHOW_AGAIN, which ends both counting and
                    // prompting.
                    editor.putBoolean(DONT_SHOW_AGAIN, true).apply();
                    openStorePage(context);
                    dialog.dismiss();
                })
                .setNeutralButton(R.string.app_rater_later, (dialog, which) -> {
                    // Resetting the count to 0 means five more app_launched calls are needed
                    // before the dialog shows again.
                    editor.putLong(LAUNCH_COUNT, 0).apply();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.app_rater_no_thanks, (dialog, which) -> {
                    editor.putBoolean(DONT_SHOW_AGAIN, true).apply();
                    dialog.dismiss();
                })
                .show();
    }

    private static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        try {
            // The market: URI opens the store app; when no activity handles it, the same package
            // page is opened over https instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
