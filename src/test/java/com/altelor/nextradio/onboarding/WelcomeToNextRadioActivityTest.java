/*
 * Checks that each of the three buttons on the welcome screen starts its own next screen and
 * finishes the welcome activity. It builds WelcomeToNextRadioActivity_ under Robolectric and reads
 * the started intent from the activity's shadow.
 */
package com.altelor.nextradio.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.nextradio.util.ActivityHelper;
import com.altelor.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Java-era welcome screen (as its hand-kept AndroidAnnotations class builds it): each button
 * opens its next screen and leaves the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeToNextRadioActivityTest {

    private WelcomeToNextRadioActivity_ start() {
        // setup() runs the lifecycle through visible, so the buttons can be clicked.
        return Robolectric.buildActivity(WelcomeToNextRadioActivity_.class).setup().get();
    }

    /**
     * Returns the intent the click started, or null if none; the shadow removes it from its queue
     * on read.
     */
    private Intent click(WelcomeToNextRadioActivity_ activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listenFinishesOnboardingAndOpensTheStationsScreen() {
        WelcomeToNextRadioActivity_ activity = start();
        Intent next = click(activity, R.id.welcomeNextRadioListenButton);
        assertEquals(StationsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ActivityHelper.IS_FIRST_RUN, false));
        // A default of true makes a missing extra fail, so the extra must be present and false.
        assertFalse(next.getBooleanExtra(ActivityHelper.SHOW_BASIC_TUNER, true));
        // Listen also records in AppPreferences that onboarding is done.
        assertTrue(AppPreferences.getInstance().isOnBoardingFlowFinished());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void personalizeAndDiscoverOpenTheirScreens() {
        WelcomeToNextRadioActivity_ activity = start();
        assertEquals(PersonalizeNextRadioActivity_.class.getName(),
                click(activity, R.id.welcomeNextRadioPersonalizeButton).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first one finished after the personalize click.
        activity = start();
        assertEquals(WhatIsNextRadioActivity_.class.getName(),
                click(activity, R.id.welcomeNextRadioDiscoverButton).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
