/*
 * Checks that an explicit tune reaches the requested frequency. start powers on at strongStation
 * in state starting. The power-on callback enters ready and asks for strongStation − 200000. A
 * report of that target while ready moves to powering-off and powers off, and the power-off
 * passes. Reports of strongStation during starting or ready are logged, and any other report
 * powers off and fails.
 */
package com.altelor.nextradio.test.expectations;

import android.app.Activity;
import android.content.Context;

import com.altelor.core.interfaces.IFmRadio;
import com.altelor.nextradio.test.AutomatedTestFragment;
import com.altelor.nextradio.test.AutomatedTestLogger;
import com.altelor.nextradio.test.AutomatedTestState;

public class SetFreqExpectation extends Expectation {

	private static String TAG = "SetFreqExpectation";
	private IFmRadio mRadio;
	private Context mContext;
	private AutomatedTestState mState = new AutomatedTestState(TAG, "init");
	
	
	@Override
	public void onRadioPoweredOn() {
		super.onRadioPoweredOn();
		
		AutomatedTestLogger.Log(TAG,"onRadioPoweredOn");
		
		mState.become("on-waiting-for-freq");
		mState.become("ready");
		
		AutomatedTestLogger.Log(TAG,"setFrequencyAsync(" + (AutomatedTestFragment.strongStation-200000) + ")");
		// The power-on report may still show strongStation after this call; the second branch
		// below absorbs it.
		mRadio.setFrequencyAsync(AutomatedTestFragment.strongStation - 200000);
	}
	
	@Override
	public void onRadioFrequencyChanged(int newFrequency, int reasonCode){
		AutomatedTestLogger.Log(TAG,"onRadioFrequencyChanged " + newFrequency);
		
		// when we get the requested frequency, end the test
		if(mState.is("ready") && newFrequency == AutomatedTestFragment.strongStation-200000){
			
			// Set before powerOffAsync so the power-off callback reports a pass.
			mState.become("powering-off");
			mRadio.powerOffAsync();
		}
		// tuned-frequency report at power-on; the new frequency is set from onRadioPoweredOn
		else if((mState.is("starting") || mState.is("ready")) && newFrequency == AutomatedTestFragment.strongStation) {
			AutomatedTestLogger.Log(TAG,"power-on frequency reported:" + newFrequency);
		}
		// got the expected station, go again
		else if(mState.is("on-waiting-for-freq") && newFrequency == AutomatedTestFragment.strongStation) {
			
			mState.become("ready");
			AutomatedTestLogger.Log(TAG,"setFrequencyAsync(" + (AutomatedTestFragment.strongStation-200000) + ")");
			mRadio.setFrequencyAsync(AutomatedTestFragment.strongStation - 200000);
		}
		else if(!mState.is("powering-off")){
			AutomatedTestLogger.Error(TAG,"unexpected frequency received:" + newFrequency);
			// The state is left unchanged here, so the power-off that follows does not also report
			// a pass.
			mRadio.powerOffAsync();
			mListener.onExpectationFailed();
		}
	}
	
	@Override
	public void onRadioPoweredOff(int reasonCode) {
		super.onRadioPoweredOff(reasonCode);

		// A power-off in any other state gives no result.
		if(mState.is("powering-off")){
			 
			mListener.onExpectationPassed();
		}
	}
	
	@Override
	public boolean start(Activity context, IFmRadio radio) {
		if(!super.start(context, radio))
			return false;
		
		mState.become("starting");
		
		mStatus = 1;
		mContext = context;
		mRadio = radio;

		radio.powerOnAsync(AutomatedTestFragment.strongStation, 0);

		return true;
	}


	@Override
	public String getName() {
		return "SetFreq";
	}


	
}
