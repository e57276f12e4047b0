/*
 * Forwards one percent to every added animator, in the order they were added.
 */
package com.altelor.nextradio.animation;

import java.util.ArrayList;
import java.util.List;

public class ManualAnimatorSet extends ManualAnimator {
    private List<ManualAnimator> animators = new ArrayList<>();


    @Override
    protected void setAnimationPercent(float percent) {
        for (ManualAnimator manualAnimator : animators) {
            // This goes through animateTo, so each child's own direction is applied on top of the
            // set's: a reversed set turns 0.2 into 0.8, and a reversed child turns that back into
            // 0.2.
            manualAnimator.animateTo(percent);
        }
    }

    public void addAnimator(ManualAnimator animator) {
        animators.add(animator);
    }
}
