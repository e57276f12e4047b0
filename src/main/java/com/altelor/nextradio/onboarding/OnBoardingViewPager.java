package com.altelor.nextradio.onboarding;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the personalize screen (artists, genres, local stations).
 */
public class OnBoardingViewPager extends ViewPager {

    public OnBoardingViewPager(Context context) {
        super(context);
    }

    public OnBoardingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
