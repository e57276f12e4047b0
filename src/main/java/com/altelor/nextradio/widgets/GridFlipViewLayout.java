/*
 * Flips the direct FlipView children of the grid one at a time, once a second, in shuffled rounds.
 * startFlipping gathers the children only while the list is empty, then posts a delayed runnable
 * that reposts itself while isRunning holds. On each run, the runnable refills the queue with a
 * new random order once it is drained, then flips the head. stopFlipping clears the flag and
 * removes the pending post but keeps the list, so children added later are not picked up on
 * restart.
 */
package com.altelor.nextradio.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public class GridFlipViewLayout extends SquareGridLayout {

    /**
     * Gap between flips; the first flip also waits this long after startFlipping.
     */
    private static final long FLIP_DELAY_MILLISECONDS = 1000;
    private List<FlipView> flipViews = new ArrayList<>();
    /**
     * Views left in the current round, so every view flips once before any repeats.
     */
    private Queue<FlipView> flipQueue = new LinkedList<>();
    /**
     * Kept so that stopFlipping can remove the pending post.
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

        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            if (childView instanceof FlipView) {
                flipViews.add((FlipView)childView);

            }
        }
    }

    private void flipViewsAsync() {
        currentlyQueuedRunnable = createNewUpdateRunnable();
        postDelayed(currentlyQueuedRunnable, FLIP_DELAY_MILLISECONDS);
    }

    private Runnable createNewUpdateRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Refill the queue only once it has been drained
                if (flipViews.size() > 0 && flipQueue.isEmpty()) {
                    createFlipQueue();
                }

                processNextItemInQueue();

                // The flag is read after the flip, so stopFlipping called from another runnable on
                // the same thread still ends the chain here.
                if (isRunning) {
                    flipViewsAsync();
                }
            }
        };
    }

    private void createFlipQueue() {
        Random generator = new Random();
        List<FlipView> tempViewList = new ArrayList<>(flipViews);


        //Select random indexes in flip view list until it is cleared out
        //Use that to fill queue in random order
        while (tempViewList.size() > 0) {
            // With views A, B, C, picks come from 3, then 2, then 1 remaining, giving an order
            // such as C, A, B.
            int randomIndex = generator.nextInt(tempViewList.size());
            FlipView randomView = tempViewList.remove(randomIndex);
            flipQueue.add(randomView);
        }
    }

    private void processNextItemInQueue() {
        // With no direct FlipView children the queue stays empty and nothing is flipped.
        FlipView flipView = flipQueue.poll();
        if (flipView != null) {
            flipView.showNext();
        }
    }

    public void stopFlipping() {
        isRunning = false;

        if (currentlyQueuedRunnable != null) {
            removeCallbacks(currentlyQueuedRunnable);
        }
    }
}
