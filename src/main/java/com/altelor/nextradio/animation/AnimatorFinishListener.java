package com.altelor.nextradio.animation;

import android.animation.Animator;

/**
 * An animator listener for code that only acts when the animation ends.
 */
public abstract class AnimatorFinishListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public abstract void onAnimationEnd(Animator animator);

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
