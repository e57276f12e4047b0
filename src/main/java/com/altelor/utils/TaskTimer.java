package com.altelor.utils;

import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A utility class to delay execution for a given start time and delay
 */
public class TaskTimer {

    /**
     * Sentinel for "not set"; addTimedTask refuses to schedule until both values are set.
     */
    private final static long NOT_SET_YET = -1;

    private long startTime = NOT_SET_YET;
    private long delay = NOT_SET_YET;
    private Runnable task;

    /**
     * Sets the start time of delay
     */
    public void setStartTime() {
        startTime = new Date().getTime();
    }

    /**
     * Sets the delay, before timed task should be executed
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * Checks whether a timed task has been added
     *
     * @return true if a task has been scheduled for later execution
     */
    public boolean isWaitingForTask() {
        return task != null;
    }

    /**
     * Adds a task for later execution after a certain delay.
     * Does not allow multiple tasks to be added.
     *
     * @param task      the timed task
     */
    public void addTimedTask(Runnable task) {
        // Only the first task is kept. The task is never cleared, so after it runs
        // isWaitingForTask stays true and later tasks are ignored.
        if (startTime == NOT_SET_YET || delay == NOT_SET_YET) {
            throw new IllegalStateException("Start time and delay must be set before adding a timedTask");
        } else if (this.task == null) {
            this.task = task;
            startTaskAfterDelay();
        }
    }

    private void startTaskAfterDelay() {
        long remainingDelay = calculateRemainingDelay();
        // The task runs on this executor's own thread, not on the caller's thread.
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
        scheduler.schedule(task, remainingDelay, TimeUnit.MILLISECONDS);
        scheduler.shutdown();
    }

    private long calculateRemainingDelay() {
        long currentTime = new Date().getTime();
        // For example, with start 1000, delay 5000 and now 3500, 2500 ms remain. If now is 7000
        // the result is -1000, which is raised to 0 so the task runs at once.
        long remainingDelay = (startTime + delay) - currentTime;
        if (remainingDelay < 0) {
            remainingDelay = 0;
        }
        return remainingDelay;
    }
}
