/*
 * Tracks one string state for a test, logging each transition as "state old -> new" under its tag
 * before storing the new value.
 */
package com.altelor.nextradio.test;

public class AutomatedTestState {

    private String mState;
    private String mTag;

    public AutomatedTestState(String tag, String state) {
        mTag = tag;
        mState = state;
    }

    public void become(String state) {
        AutomatedTestLogger.Log(mTag,"state "+mState+" -> "+state);
        mState = state;
    }

    public boolean is(String state) {
        return mState.equals(state);
    }

}
