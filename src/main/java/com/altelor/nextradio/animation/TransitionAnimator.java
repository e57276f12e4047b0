/*
 * Runs a 300 ms vertical transition in which a start view slides toward an end view's on-screen
 * position while the end view slides in from the start view's position, crossfading the two. Extra
 * registered views slide, fade or grow in the same AnimatorSet, all moving by the same vertical
 * distance. revert plays every track backwards, then clears the translations. Both views must be
 * set before start or revert. The listeners are optional hooks called before the start, before the
 * revert, after the revert, and when the forward run finishes.
 */
package com.altelor.nextradio.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.altelor.nextradio.listeners.EventListener;

import java.util.ArrayList;
import java.util.List;

public class TransitionAnimator {
    private List<View> slideOutViews = new ArrayList<>();
    private List<View> slideInViews = new ArrayList<>();
    private List<View> fadeInViews = new ArrayList<>();
    /**
     * Each entry keeps the height measured when the view was added, which is the target when
     * growing and the source when shrinking.
     */
    private List<AnimationState<Integer>> growInViews = new ArrayList<>();
    private View startView;
    private View endView;
    private EventListener preStartListener;
    private EventListener preRevertListener;
    private EventListener afterRevertListener;
    private EventListener onFinishListener;

    public void setStartView(View startView) {
        this.startView = startView;
    }

    public void setEndView(View endView) {
        this.endView = endView;
    }

    public void start() {
        try {
            int[] startLocation = new int[2];
            int[] endLocation = new int[2];
            startView.getLocationOnScreen(startLocation);
            endView.getLocationOnScreen(endLocation);
            // The vertical distance between the two views on screen: with the start view at y 100
            // and the end view at y 400, this is 300.
            int differenceTop = endLocation[1] - startLocation[1];

            // In that example, the end view starts drawn 300 px higher, over the start view, and
            // settles at its own place, while the start view moves 300 px down onto the end view's
            // spot.
            ObjectAnimator moveInAnimator = ObjectAnimator.ofFloat(endView, View.TRANSLATION_Y, -differenceTop, 0);
            ObjectAnimator moveOutAnimator = ObjectAnimator.ofFloat(startView, View.TRANSLATION_Y, 0, +differenceTop);
            // Starting at -0.5 rather than 0 puts the first third of the 1.5-wide range below
            // zero, so the end view shows only later in the run; the start view's fade mirrors
            // this.
            ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(endView, View.ALPHA, -0.5f, 1);
            ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(startView, View.ALPHA, 1, -0.5f);

            AnimatorSet slideSet = new AnimatorSet();
            slideSet.addListener(new AnimatorFinishListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    if (onFinishListener != null) {
                        onFinishListener.onEvent();
                    }
                }
            });
            slideSet.setInterpolator(new AccelerateDecelerateInterpolator());

            // Every track joins one builder with play/with, so all of them run together under the
            // set's shared interpolator and duration.
            AnimatorSet.Builder animatorsToAdd = slideSet
                    .play(fadeInAnimator)
                    .with(fadeOutAnimator)
                    .with(moveInAnimator)
                    .with(moveOutAnimator);

            for (View view : slideOutViews) {
                // These views travel down by the same distance as the start view.
                animatorsToAdd.with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, differenceTop));
            }

            for (View view : slideInViews) {
                // These views enter from the same offset as the end view.
                animatorsToAdd.with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -differenceTop, 0));
            }

            for (View view : fadeInViews) {
                animatorsToAdd.with(ObjectAnimator.ofFloat(view, View.ALPHA, -0.5f, 1));
            }

            for (AnimationState<Integer> growInView : growInViews) {
                // Grows each view from a height of 0 to the height recorded when it was added.
                animatorsToAdd.with(createHeightAnimation(0, growInView.initialValue, growInView.view));
            }

            // Called after the animations are built and before they start, so the listener can
            // prepare the views first.
            if (preStartListener != null) {
                preStartListener.onEvent();
            }

            slideSet.setDuration(300).start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private ValueAnimator createHeightAnimation(int from, Integer to, View view) {
        // The animated integer is written into the view's layout height on every frame, followed
        // by a layout request so the new height is used.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            int animatedValue = (Integer) valueAnimator1.getAnimatedValue();
            view.getLayoutParams().height = animatedValue;
            view.requestLayout();
        });
        return valueAnimator;
    }

    public void revert() {
        try {
            int[] startLocation = new int[2];
            int[] endLocation = new int[2];
            startView.getLocationOnScreen(startLocation);
            endView.getLocationOnScreen(endLocation);
            // The start view is still translated from start, so its on-screen y minus that
            // translation gives its layout y: 400 on screen minus a 300 translation gives 100.
            int startPostTranslation = (int) (startLocation[1] - startView.getTranslationY());
            // The end view's translation ended at 0, so its location is its layout position, and
            // the distance comes out the same as in start, e.g. 400 - 100 = 300.
            int differenceTop = endLocation[1] - startPostTranslation;

            // Moves the end view back up over the start view while the start view returns from its
            // 300 offset to 0.
            ObjectAnimator moveInAnimator = ObjectAnimator.ofFloat(endView, View.TRANSLATION_Y, 0, -differenceTop);
            ObjectAnimator moveOutAnimator = ObjectAnimator.ofFloat(startView, View.TRANSLATION_Y, differenceTop, 0);
            // Roles swap here: the start view fades back in and the end view fades out.
            ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(startView, View.ALPHA, -0.5f, 1);
            ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(endView, View.ALPHA, 1, -0.5f);

            AnimatorSet slideSet = new AnimatorSet();
            slideSet.setInterpolator(new AccelerateDecelerateInterpolator());

            AnimatorSet.Builder animatorsToAdd = slideSet
                    .play(fadeInAnimator)
                    .with(fadeOutAnimator)
                    .with(moveInAnimator)
                    .with(moveOutAnimator);

            for (View view : slideOutViews) {
                animatorsToAdd.with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, differenceTop, 0));
            }

            for (View view : slideInViews) {
                animatorsToAdd.with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, -differenceTop));
            }

            for (View view : fadeInViews) {
                // Views that faded in during start fade back out.
                animatorsToAdd.with(ObjectAnimator.ofFloat(view, View.ALPHA, 1, -0.5f));
            }

            for (AnimationState<Integer> growInView : growInViews) {
                // Shrinks each grown view from its recorded height down to 0.
                animatorsToAdd.with(createHeightAnimation(growInView.initialValue, 0, growInView.view));
            }

            if (preRevertListener != null) {
                preRevertListener.onEvent();
            }

            // Added here rather than next to the interpolator, but still before start, so it fires
            // when the revert finishes.
            slideSet.addListener(new AnimatorFinishListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    if (afterRevertListener != null) {
                        afterRevertListener.onEvent();
                    }
                    // Runs after the after-revert listener, putting every translation back to 0;
                    // this moves the end view back to its own place once the revert is done.
                    resetViews();
                }
            });

            slideSet.setDuration(300).start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void resetViews() {
        for (View view : slideInViews) {
            view.setTranslationY(0);
        }

        for (View view : slideOutViews) {
            view.setTranslationY(0);
        }

        endView.setTranslationY(0);
        startView.setTranslationY(0);
    }

    public void addSlidingOutView(View view) {
        slideOutViews.add(view);
    }

    public void addSlidingInView(View view) {
        slideInViews.add(view);
    }

    public void addFadeInView(View view) {
        fadeInViews.add(view);
    }

    public void addGrowInView(View view) {
        // The measured height is read now, when the view is added, so the view must already have
        // been measured or the growth target is 0.
        int initialHeight = view.getMeasuredHeight();
        AnimationState<Integer> animationState = new AnimationState<>(initialHeight, view);
        growInViews.add(animationState);
    }

    public void setPreStartListener(EventListener preStartListener) {
        this.preStartListener = preStartListener;
    }

    public void setAfterRevertListener(EventListener afterRevertListener) {
        this.afterRevertListener = afterRevertListener;
    }

    public void setOnFinishListener(EventListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public void setPreRevertListener(EventListener preRevertListener) {
        this.preRevertListener = preRevertListener;
    }
}
