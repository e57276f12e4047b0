/*
 * Sets the alpha of a view's solid background from a caller-supplied percent, so it can be driven
 * step by step like any other ManualAnimator.
 */
package com.altelor.nextradio.animation;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

public class BackgroundOpacityAnimator extends ManualAnimator {
    private final View view;
    private ColorDrawable backgroundColor;

    public BackgroundOpacityAnimator(View view) {
        this.view = view;
        pullBackground();
    }

    private void pullBackground() {
        // The background is read once, at construction, so a background set on the view later is
        // not affected.
        backgroundColor = (ColorDrawable) view.getBackground();
    }

    @Override
    protected void setAnimationPercent(float percent) {
        if (backgroundColor != null) {
            // A percent of 0.5 gives alpha 127, because the product 127.5 is truncated; with no
            // background this does nothing.
            backgroundColor.setAlpha((int) (255 * percent));
        }
    }
}
