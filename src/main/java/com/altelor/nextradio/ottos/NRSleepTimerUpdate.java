/*
 * Event carrying a sleep timer's time and timeReminding, set by its constructor.
 */
package com.altelor.nextradio.ottos;

public class NRSleepTimerUpdate {
    public long time;
    public int timeReminding;

    public NRSleepTimerUpdate(long time, int timeReminding) {
        this.time = time;
        this.timeReminding = timeReminding;
    }

}
