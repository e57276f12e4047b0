/*
 * Drives AppRater the way an activity start does: launch() counts a launch, asks for the prompt
 * with an editor for the "apprater" preferences, then idles the main looper so any dialog is
 * shown. The test expects no dialog for the first LAUNCHES_UNTIL_PROMPT minus one launches and a
 * showing dialog on the next. After the negative button is pressed, a further launch shows none.
 */
package com.altelor.sdk.androidSDK.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rate prompt as NavigationBaseActivity runs it on each start: count the launch, then show it if due. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppRaterTest {

    private static void launch(Activity activity) {
        AppRater.app_launched(activity);
        // The editor comes from the same "apprater" preferences file that the launch count uses.
        AppRater.showRateDialog(activity, activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePromptShowsOnceTheLaunchCountIsReachedAndNotAfterNoThanks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs LAUNCHES_UNTIL_PROMPT minus one launches; if the constant were 5, launches 1 to 4
        // would each leave no dialog.
        for (int i = 1; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++) {
            launch(activity);
            assertNull("shown after " + i + " launches", ShadowAlertDialog.getLatestAlertDialog());
        }

        launch(activity);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt != null && prompt.isShowing());

        // Pressing the negative button must dismiss the dialog and keep it from returning, as the
        // final launch checks.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
        // Forgets the dialog already seen, so the last null check sees only a dialog created by
        // the next launch.
        ShadowAlertDialog.reset();

        launch(activity);
        assertNull("shown again after no thanks", ShadowAlertDialog.getLatestAlertDialog());
    }
}
