/*
 * Pairs a view with the value an animation starts from or returns to.
 */
package com.altelor.nextradio.animation;

import android.view.View;

public class AnimationState<T> {
    public View view;
    public T initialValue;

    AnimationState(T initialValue, View view) {
        this.initialValue = initialValue;
        this.view = view;
    }
}
