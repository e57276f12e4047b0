/*
 * Checks that the radio reports both good and poor signal levels while it moves across the band.
 * After power-on, a background thread tunes up ten times and then seeks, sleeping 1500 ms after
 * each step, about 16.5 s in all. The power-off then fails unless onSignalStrengthChanged has
 * already seen both a good level (2 or 3) and a poor one (0 or 1). The worker thread and the radio
 * callbacks both change mState and call mRadio.
 */
package com.altelor.nextradio.test.expectations;

import android.app.Activity;
import android.content.Context;

import com.altelor.core.interfaces.IFmRadio;
import com.altelor.nextradio.test.AutomatedTestFragment;
import com.altelor.nextradio.test.AutomatedTestLogger;
import com.altelor.nextradio.test.AutomatedTestState;

public class SignalStrengthExpectation extends Expectation {

	private static String TAG = "SignalStrengthExpectation";
	private AutomatedTestState mState = new AutomatedTestState(TAG, "init");

	private IFmRadio mRadio;
	private Context mContext;
	private boolean mIsRadioOn = false;
	private boolean mReceivedAGoodSignal;
	private boolean mReceivedAPoorSignal;
	private Thread mThread;
	
	@Override
	public void onRadioPoweredOn() {
		super.onRadioPoweredOn();

		AutomatedTestLogger.Log(TAG,"onRadioPoweredOn");
		mIsRadioOn = true;
		
		mState.become("on-waiting-for-freq");
		
		// Reset on every power-on, so readings from an earlier run do not count.
		mReceivedAPoorSignal = false;
		mReceivedAGoodSignal = false;
		
		if(mState.is("on-waiting-for-freq")){
			mState.become("ready");

			mThread = new Thread(){

				@Override
				public void run(){
					try {
						// Ten tune steps of 1500 ms each give about 15 s, then the seek adds
						// another 1.5 s before giving up.
						for(int i=0;i<10;++i){
							mRadio.tuneAsync(1);
							Thread.sleep(1500);
						}
						mRadio.seekAsync(1);
						Thread.sleep(1500);

						// Reached only if no interrupt arrived; this power-off leads to a failure
						// in onRadioPoweredOff.
						mState.become("powering-off-fail");
						mRadio.powerOffAsync();
					} catch (InterruptedException e) {
						// no op
					}
				}
				
				
			};
			mThread.setName("SignalStrengthExpectation");
			mThread.start();
		}
	}

	@Override
    public void onSignalStrengthChanged(int newSignal) {		
		super.onSignalStrengthChanged(newSignal);
		
		// Values outside 0 to 3 set neither flag.
		if(newSignal == 3 || newSignal == 2)
			mReceivedAGoodSignal = true;

		if(newSignal == 1 || newSignal == 0)
			mReceivedAPoorSignal = true;
		
		if(mReceivedAGoodSignal && mReceivedAPoorSignal){
			// Interrupting the sleep ends the thread through the catch, so its fail path does not
			// run after the pass path.
			mThread.interrupt();
			mState.become("powering-off");
			mRadio.powerOffAsync();
		}
    }
	
	@Override
	public void onRadioPoweredOff(int reasonCode) {
		super.onRadioPoweredOff(reasonCode);

		if(mState.is("powering-off")){
			mListener.onExpectationPassed();
		}
		else{
			// Any power-off not started by the pass path fails, including the thread timing out or
			// an outside power-off.
			mListener.onExpectationFailed();
			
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
		return "Signal Strength";
	}

}
