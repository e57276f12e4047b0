/*
 * Turns AppBarLayout offset changes into three states: offset 0 is EXPANDED, an offset reaching
 * the total scroll range is COLLAPSED, and anything between is IDLE. EXPANDED and COLLAPSED are
 * reported only on a change of state, while IDLE is reported on every move.
 */
package com.altelor.nextradio.onboarding;

import android.support.design.widget.AppBarLayout;
import android.util.Log;

public abstract class AppBarListener implements AppBarLayout.OnOffsetChangedListener {

    public static final int COLLAPSED = 2;
    public static final int EXPANDED = 1;
    private static final int IDLE = 0;
    private int currentState = IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            if (currentState != EXPANDED) {
                onStateChanged(appBarLayout, EXPANDED, i);
            }
            currentState = EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != COLLAPSED) {
                onStateChanged(appBarLayout, COLLAPSED, i);
            }
            currentState = COLLAPSED;
        } else {
            if (appBarLayout.getTotalScrollRange() != 0) {
                // Percent collapsed, rounded down: an offset of -50 on a range of 200 gives 25,
                // and values here fall between 0 and 99.
                int range = (Math.abs(i) * 100) / appBarLayout.getTotalScrollRange();
                Log.d("AppbarListner", "onOffsetChanged: " + range);
                onStateChanged(appBarLayout, IDLE, range);
            }
            currentState = IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, int state, int offset);
}
