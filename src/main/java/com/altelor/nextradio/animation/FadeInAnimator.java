/*
 * Builds and starts a one-shot alpha animation on a view, fading it in by default or out once
 * setAsReversed has been called. Both setters return this so calls can be chained, and setView
 * must come before start.
 */
package com.altelor.nextradio.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FadeInAnimator {
    private View view;
    private boolean isReversed = false;

    public FadeInAnimator setView(View view) {
        this.view = view;
        return this;
    }

    public FadeInAnimator setAsReversed() {
        // Nothing switches the direction back to forward, so a reversed instance stays reversed.
        isReversed = true;
        return this;
    }

    public void start() {
        float startOpacity =  isReversed ? 1 : 0;
        float endOpacity =  !isReversed ? 1 : 0;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, startOpacity, endOpacity);
        if (isReversed) {
            objectAnimator.addListener(new AnimatorFinishListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // The view is hidden only after the fade-out ends, so the fade is still seen;
                    // INVISIBLE keeps the view's layout space.
                    view.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // Made visible before the 0-to-1 fade begins, since an alpha change on a hidden view
            // would not show.
            view.setVisibility(View.VISIBLE);
        }
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
    }
}
