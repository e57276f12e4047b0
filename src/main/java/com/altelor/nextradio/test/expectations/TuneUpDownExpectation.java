/*
 * Automated radio test that passes when a tune moves the radio off the station it powered on at.
 * start powers the radio on at AutomatedTestFragment.strongStation, onRadioPoweredOn then calls
 * tuneAsync(1), the first reported frequency other than strongStation triggers power-off, and the
 * power-off callback reports success. A string state held in mState decides how each callback
 * reacts, and any frequency report outside the expected sequence fails the expectation.
 */
package com.altelor.nextradio.test.expectations;

import android.app.Activity;
import android.content.Context;

import com.altelor.core.interfaces.IFmRadio;
import com.altelor.nextradio.test.AutomatedTestFragment;
import com.altelor.nextradio.test.AutomatedTestLogger;
import com.altelor.nextradio.test.AutomatedTestState;

public class TuneUpDownExpectation extends Expectation {
    private static String TAG = "TuneUpDownExpectation";

    private IFmRadio mRadio;
    private Context mContext;
    private boolean mIsRadioOn = false;

    /**
     * Starts at "init"; start moves it to "starting", the power-on callback to "ready", and a
     * changed frequency to "powering-off".
     */
    private AutomatedTestState mState = new AutomatedTestState(TAG,"init");

    @Override
    public void onRadioPoweredOn() {
        super.onRadioPoweredOn();
        AutomatedTestLogger.Log(TAG, "onRadioPoweredOn");

        mIsRadioOn = true;

        mState.become("ready");
        {
            // The tune is requested only after power-on completes, so the next frequency report
            // other than strongStation is taken as the result of this tune.
            mRadio.tuneAsync(1);
        }
    }

    @Override
    public void onRadioFrequencyChanged(int frequency, int rssi) {
        AutomatedTestLogger.Log(TAG, "onRadioFrequencyChanged " + frequency);

        // Example: the radio is powered on at strongStation. A report of strongStation in
        // "starting" or "ready" only logs, while any other frequency in "ready" starts power-off.
        if (mState.is("ready") && frequency != AutomatedTestFragment.strongStation) {
            mState.become("powering-off");
            {
                mRadio.powerOffAsync();
            }
        } else if ((mState.is("starting") || mState.is("ready")) && frequency == AutomatedTestFragment.strongStation) {
            // tuned-frequency report at power-on; the tune is issued from onRadioPoweredOn
            AutomatedTestLogger.Log(TAG, "power-on frequency reported:" + frequency);
        } else if (mState.is("on-waiting-for-freq") && frequency == AutomatedTestFragment.strongStation) {
            mState.become("ready");
            {
                mRadio.tuneAsync(1);
            }
        } else if (mState.is("powering-off")) {
            // Frequency reports that arrive while power-off is pending are ignored, so they cannot
            // fail a run that is about to pass.
            return;
        } else {
            AutomatedTestLogger.Error(TAG, "unexpected frequency received:" + frequency);
            mListener.onExpectationFailed();
        }
    }

    @Override
    public void onRadioPoweredOff(int reason) {
        super.onRadioPoweredOff(reason);

        // Only a power-off that this test requested counts as passing; a power-off reported in any
        // other state does nothing here.
        if (mState.is("powering-off")) {
            mListener.onExpectationPassed();
        }
    }

    @Override
    public boolean start(Activity context, IFmRadio radio) {
        boolean ret = super.start(context, radio);
        // If the base start refuses, no fields are stored and no power-on is issued.
        if (!ret) return false;

        mState.become("starting");
        // running
        mStatus = 1;

        mContext = context;
        // mRadio is assigned before powerOnAsync, so the callbacks that power-on triggers, which
        // call mRadio, find it set.
        mRadio = radio;

        {
            mRadio.powerOnAsync(AutomatedTestFragment.strongStation, 0);
        }

        return true;
    }

    @Override
    public String getName() {
        return "Tune";
    }
}
