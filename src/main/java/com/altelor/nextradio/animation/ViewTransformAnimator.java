/*
 * Moves and resizes a view between a base and an end state, both set by the caller, in proportion
 * to a percent. Setting either location recomputes the full translation, and each animation step
 * scales that translation and the size difference by the percent.
 */
package com.altelor.nextradio.animation;

import android.view.View;
import android.view.ViewGroup;

public class ViewTransformAnimator extends ManualAnimator {

    private View view;
    private int translationX;
    private int translationY;
    private int baseWidth;
    private int baseHeight;
    private int endWidth;
    private int endHeight;

    /**
     * These start empty, which marks them as unset; no translation is computed until both have two
     * entries.
     */
    private int[] endLocation = {};
    private int[] baseLocation = {};

    public ViewTransformAnimator(View view) {
        this.view = view;
    }

    @Override
    protected void setAnimationPercent(float percent) {
        setPosition(percent);
        setSize(percent);
    }

    private void setPosition(float percent) {
        // Until both locations are set the view is not moved, although setSize still runs.
        if (!areLocationsSetProperly()) {
            return;
        }

        view.setTranslationX(translationX * percent);
        // With a translation of (100, 50), a percent of 0.5 places the view at (50, 25).
        view.setTranslationY(translationY * percent);
    }

    private void setSize(float percent) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // With a base of 100x40, an end of 200x80 and a percent of 0.5, the differences are 50 and
        // 20, giving 150x60. The casts truncate toward zero, and dimensions that were never set
        // count as 0.
        int widthDifference = (int) ((endWidth - baseWidth) * percent);
        int heightDifference = (int) ((endHeight - baseHeight) * percent);

        layoutParams.height = baseHeight + heightDifference;
        layoutParams.width = baseWidth + widthDifference;
        view.requestLayout();
    }

    public void setBaseLocation(int[] baseLocation) {
        this.baseLocation = baseLocation;
        // Either setter may come first; the translation is computed only once both locations hold
        // x and y.
        calculateTranslations();
    }

    public void setEndLocation(int[] endLocation) {
        this.endLocation = endLocation;
        calculateTranslations();
    }

    public void setBaseDimensions(int width, int height) {
        baseWidth = width;
        baseHeight = height;
    }

    public void setEndDimensions(int width, int height) {
        endWidth = width;
        endHeight = height;
    }

    private void calculateTranslations() {
        if (!areLocationsSetProperly()) {
            return;
        }

        // A base of {10, 20} and an end of {110, 70} give a translation of (100, 50).
        translationX = endLocation[0] - baseLocation[0];
        translationY = endLocation[1] - baseLocation[1];
    }

    private boolean areLocationsSetProperly() {
        return endLocation.length == 2 && baseLocation.length == 2;
    }
}
