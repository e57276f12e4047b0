/*
 * Holds one relay command for RadioPlayer: an action string, a frequency or step, a timeout and an
 * error flag, all set at construction with no setters. The package-private constructor fixes the
 * timeout at 10000 and the error flag at true, and stopCommand uses the private one to give STOP
 * 300 and false.
 */
package com.altelor.nextradio.fmradio;

public class StartRadioObject {

    private String action;
    private int freq;
    private boolean throwError;
    private int timeout;

    private StartRadioObject(String action, int freq, int timeout, boolean throwError) {
        this.action = action;
        this.freq = freq;
        this.timeout = timeout;
        this.throwError = throwError;
    }

    StartRadioObject(String action, int freq) {
        this.action = action;
        this.freq = freq;
        this.timeout = 10000;
        this.throwError = true;
    }

    static StartRadioObject stopCommand() {
        return new StartRadioObject(
                "com.altelor.nextradio.action.STOP",
                0,
                300,
                false);
    }

    public String getAction() {
        return action;
    }

    public int getFreq() {
        return freq;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isThrowError() {
        return throwError;
    }
}
