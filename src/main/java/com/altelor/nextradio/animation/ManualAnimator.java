/*
 * Base for animations that are driven by a percent the caller supplies rather than by a clock.
 * Subclasses apply the percent, and this class only flips it when reversed.
 */
package com.altelor.nextradio.animation;

public abstract class ManualAnimator {
    private boolean isReversed = false;

    protected abstract void setAnimationPercent(float percent);

    public void animateTo(float percent) {
        // When reversed, 0.25 becomes 0.75.
        setAnimationPercent(isReversed ? 1 - percent : percent);
    }

    public void setReversed() {
        isReversed = true;
    }

    public void setForward() {
        isReversed = false;
    }

    /**
     * An animator that ignores every percent.
     */
    public static ManualAnimator createBlankAnimator() {
        return new ManualAnimator() {
            @Override
            protected void setAnimationPercent(float percent) {}
        };
    }
}
