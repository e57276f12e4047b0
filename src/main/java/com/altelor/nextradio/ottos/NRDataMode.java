/*
 * Carries two public boolean flags, both false until set, and prints both in toString.
 */
package com.altelor.nextradio.ottos;

public class NRDataMode {

    public boolean mIsDataModeOff;

    public boolean mIsFreshRequest;

    @Override
    public String toString() {

        return "NRDataMode current mode:" + mIsDataModeOff + " FreshRequest " + mIsFreshRequest;

    }
}
