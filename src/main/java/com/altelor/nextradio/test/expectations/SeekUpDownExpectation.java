/*
 * Checks that seeking up moves the radio off its start station. start powers on at strongStation
 * in state starting, and a strongStation report during starting or ready is only logged. Each
 * power-on sets ready and calls seekAsync(1). A report of any other frequency while ready moves to
 * powering-off and powers off, and that power-off passes. A frequency report outside these cases
 * fails, unless it comes while powering off.
 */
package com.altelor.nextradio.test.expectations;

import android.app.Activity;
import android.content.Context;

import com.altelor.core.interfaces.IFmRadio;
import com.altelor.nextradio.test.AutomatedTestFragment;
import com.altelor.nextradio.test.AutomatedTestLogger;
import com.altelor.nextradio.test.AutomatedTestState;

public class SeekUpDownExpectation extends Expectation {

	private static String TAG = "SeekUpDownExpectation";
	private boolean mIsRadioOn = false;
	private IFmRadio mRadio;
	private Context mContext;
	private AutomatedTestState mState = new AutomatedTestState(TAG, "init");
	
	
	@Override
	public void onRadioPoweredOn() {
		super.onRadioPoweredOn();
		
		AutomatedTestLogger.Log(TAG,"onRadioPoweredOn");
		
		mIsRadioOn = true;
		
		mState.become("ready");
		// The seek is issued only after power-on is reported, so the seek result always arrives in
		// ready.
		mRadio.seekAsync(1);
	}
	
	@Override
	public void onRadioFrequencyChanged(int newFrequency, int reasonCode){
		AutomatedTestLogger.Log(TAG,"onRadioFrequencyChanged " + newFrequency);
		
		// when we get a new frequency, end the test
		if(mState.is("ready") && newFrequency != AutomatedTestFragment.strongStation){
			
			// Set before powerOffAsync so the power-off callback sees it and reports a pass.
			mState.become("powering-off");
			mRadio.powerOffAsync();
		}
		// tuned-frequency report at power-on; the seek is issued from onRadioPoweredOn
		else if((mState.is("starting") || mState.is("ready")) && newFrequency == AutomatedTestFragment.strongStation) {
			// Seeking from strongStation can report strongStation again; that case is logged and
			// does not count as a result.
			AutomatedTestLogger.Log(TAG,"power-on frequency reported:" + newFrequency);
		}
		// got the expected station, go again
		else if(mState.is("on-waiting-for-freq") && newFrequency == AutomatedTestFragment.strongStation) {
			
			mState.become("ready");
			mRadio.seekAsync(1);
		}
		else if(!mState.is("powering-off")){
			// For example, a report of any frequency but strongStation while still starting ends
			// here and fails the test.
			AutomatedTestLogger.Error(TAG,"unexpected frequency received:" + newFrequency);
			mListener.onExpectationFailed();
			
		}
	}
	
	@Override
	public void onRadioPoweredOff(int reasonCode) {
		super.onRadioPoweredOff(reasonCode);

		// Power-off in any other state gives no result.
		if(mState.is("powering-off")){
			 
			mListener.onExpectationPassed();
		}
	}
	
	@Override
	public boolean start(Activity context, IFmRadio radio) {
		if(!super.start(context, radio))
			return false;
		
		// A report of strongStation that arrives while still in "starting" is accepted as the
		// power-on frequency.
		mState.become("starting");
		
		mStatus = 1;
		mContext = context;
		mRadio = radio;

		radio.powerOnAsync(AutomatedTestFragment.strongStation, 0);

		return true;
	}


	@Override
	public String getName() {
		return "Seek";
	}


	
}
