/*
 * Base type for automated radio test steps. Each radio callback is a no-op, so a subclass
 * overrides only the events it checks. A subclass calls super.start first and returns false when
 * it fails. It reports its result through the IExpectationListener given to setExpecationListener,
 * and that listener must be set before any callback that reports a result.
 */
package com.altelor.nextradio.test.expectations;

import android.app.Activity;

import com.altelor.core.interfaces.IFmRadio;
import com.altelor.core.interfaces.IRadioEventListener;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.test.AutomatedTestLogger;
import com.altelor.utils.AppUsageProperties;
import com.altelor.utils.HeadsetHelper;

public abstract class Expectation implements IRadioEventListener {

	protected IExpectationListener mListener;
	/**
	 * Set to 1 on a successful start; in the subclasses shown, -1 marks a user-reported failure
	 * and 2 a confirmed power-off.
	 */
	public int mStatus;
	
	public abstract String getName();
	
	/** Called when the expectation should start
	 * @param context The activity context
	 * @param radio The radio instance
	 * @return success or not */
	public boolean start(Activity context, IFmRadio radio){
		// bail out if headphones aren't connected
		if(!AppUsageProperties.getInstance().isHeadphonesPluggedIn()){
			// Both checks return false before mStatus is set or anything is logged, so a refused
			// start leaves no trace in the test log.
			HeadsetHelper.getInstance().showWarning(context, false);
			return false;
		}
		// bail out if airplane mode is on	
		if(NextRadioApplication.getInstance().isAirplaneModeOn()){
			HeadsetHelper.getInstance().showAirplaneModeWarning(context);
			return false;
		}
		
		// otherwise we're all good
		mStatus = 1;
		AutomatedTestLogger.NewLine();
		// Header line in the log; getName supplies the per-test title.
		AutomatedTestLogger.Log("====================" + getName(), "==================");
		return true;
	}
	
	@Override
    public void onRadioPoweredOn() {		
    }
	
	@Override
    public void onRadioPoweredOff(int reasonCode) {		
    }
	
	@Override
	public void onRadioRDSAlternativeFrequenciesChanged(int[] alternativeFreqList) {
		
	}
	
	@Override
    public void onSignalStrengthChanged(int newSignal) {		
    }
	
	@Override
    public void onRadioFrequencyChanged(int newFrequency, int reasonCode) {		
    }
	
	@Override
    public void onRadioRDSProgramIdentificationChanged(String newRDSPI) {
    }

	@Override
    public void onRadioRDSRadioTextChanged(String newRdsRt) {
    }

	@Override
    public void onRadioRDSProgramServiceChanged(String newRDSPS) {
    }
	
	public void onSatisfied(){
		
	}
	
	public void setExpecationListener(IExpectationListener listener){
		mListener = listener;
	}
	
	/**
	 * Receives the outcome of a run; the subclasses shown call one of these once per path.
	 */
	public interface IExpectationListener{
		public void onExpectationPassed();
		public void onExpectationFailed();
	}
}
