/*
 * Flips the grid's FlipView children one per second in a random order, so every child flips once
 * before any child flips again. startFlipping gathers the FlipView children on first use and posts
 * a delayed runnable. Each run builds a new random order when the last one is used up, flips the
 * next view and posts itself again while isRunning is true. stopFlipping clears that flag and
 * removes the pending runnable.
 */
package com.altelor.nextradio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

/**
 * A grid that will flip each FlipView child randomly.
 */
public class GridFlipViewLayout extends SquareGridLayout {

    private static final long FLIP_DELAY_MILLISECONDS = 1000L;

    /**
     * Filled only while empty, so FlipView children added after the first start are not picked up.
     */
    private List<FlipView> flipViews = new ArrayList<>();

    /**
     * One random ordering of flipViews, used up one view per tick.
     */
    private Queue<FlipView> flipQueue = new LinkedList<>();

    /**
     * Kept so that stopFlipping can remove the post still waiting to run.
     */
    private Runnable currentlyQueuedRunnable;

    private boolean isRunning = false;

    public GridFlipViewLayout(Context context) {
        super(context);
    }

    public GridFlipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridFlipViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startFlipping() {
        isRunning = true;
        if (flipViews.size() == 0) {
            collectChildFlipViews();
        }
        flipViewsAsync();
    }

    private void collectChildFlipViews() {
        flipViews.clear();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof FlipView) {
                flipViews.add((FlipView) childView);
            }
        }
    }

    private void flipViewsAsync() {
        currentlyQueuedRunnable = createNewUpdateRunnable();
        postDelayed(currentlyQueuedRunnable, FLIP_DELAY_MILLISECONDS);
    }

    private Runnable createNewUpdateRunnable() {
        return new Runnable() {
            public void run() {
                // Only create a new queue when the old one is done
                if (flipQueue.size() == 0 && flipViews.size() > 0) {
                    createFlipQueue();
                }
                processNextItemInQueue();
                if (isRunning) {
                    flipViewsAsync();
                }
            }
        };
    }

    private void createFlipQueue() {
        // Draws each view exactly once: with views A, B, C, nextInt(3)=1 takes B, nextInt(2)=0
        // takes A, and nextInt(1)=0 takes C, giving the queue B, A, C.
        Random generator = new Random();
        List<FlipView> tempViewList = new ArrayList<>(flipViews);
        //Go through, randomly, removing an item from the tempViews and adding to the queue.
        while (tempViewList.size() > 0) {
            int randomIndex = generator.nextInt(tempViewList.size());
            FlipView randomView = tempViewList.remove(randomIndex);
            flipQueue.add(randomView);
        }
    }

    private void processNextItemInQueue() {
        // With no FlipView children the queue stays empty and nothing is flipped.
        FlipView flipView = flipQueue.poll();
        if (flipView != null) {
            flipView.showNext();
        }
    }

    public void stopFlipping() {
        isRunning = false;
        // Still null if stopFlipping is called before startFlipping.
        if (currentlyQueuedRunnable != null) {
            removeCallbacks(currentlyQueuedRunnable);
        }
    }

}
