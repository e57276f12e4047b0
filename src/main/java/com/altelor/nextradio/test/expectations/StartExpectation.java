/*
 * Asks a person to confirm that power-on and power-off work, and checks each answer against
 * getIsPoweredOn. The radio powers on at strongStation and a dialog asks whether it plays. Yes
 * records a pass or fail state and powers off; No fails at once and leaves the radio on. On
 * power-off a fail state ends the test. Otherwise a second dialog asks whether the radio is off,
 * and Yes passes only if getIsPoweredOn reports false.
 */
package com.altelor.nextradio.test.expectations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.altelor.core.interfaces.IFmRadio;
import com.altelor.nextradio.test.AutomatedTestFragment;
import com.altelor.nextradio.test.AutomatedTestLogger;
import com.altelor.nextradio.test.AutomatedTestState;

public class StartExpectation extends Expectation {

	private static String TAG = "SpeakerExpectation";
	/**
	 * Static, so one state object is shared by every instance of this class.
	 */
	private static AutomatedTestState mState = new AutomatedTestState(TAG, "init");

	private IFmRadio mRadio;
	private Context mContext;
	private boolean mIsRadioOn = false;

	@Override
	public void onRadioPoweredOn() {
		super.onRadioPoweredOn();

		mIsRadioOn = true;

		AutomatedTestLogger.Log(TAG,"onRadioFrequencyChanged");

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Radio On?");
		builder.setMessage("Can you hear the radio and is it tuned to the selected station?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The user's Yes counts only if the radio also reports that it is powered on.
				if(mRadio.getIsPoweredOn()){
					mState.become("powering-down-pass");
				}
				else{
					AutomatedTestLogger.Error(TAG,"getIsPoweredOn() returned false");
					mState.become("powering-down-fail");
				}

				mRadio.powerOffAsync();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Fails without powering off, so onRadioPoweredOff does not run from this path.
				mListener.onExpectationFailed();
			}
		});
		if(!((Activity)mContext).isFinishing())
			builder.show();
	}


	@Override
	public void onRadioPoweredOff(int reasonCode) {
		super.onRadioPoweredOff(reasonCode);

		// The "Radio Off?" dialog is not shown after this failure.
		if(mState.is("powering-down-fail")) {
			mListener.onExpectationFailed();
			return;
		}

		// Any power-off outside the fail state, including one not caused by the Yes button, leads
		// to this question.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Radio Off?");
		builder.setMessage("Is the radio off?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Set as soon as the user confirms, before the radio's own state is checked.
				mStatus = 2;
				if(mRadio.getIsPoweredOn()){
					AutomatedTestLogger.Error(TAG,"getIsPoweredOn() returned true");
					mListener.onExpectationFailed();
				}
				else{
					mListener.onExpectationPassed();
				} 
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListener.onExpectationFailed();
			}
		});
		// If the activity is finishing, no dialog appears and the run gets no result.
		if(!((Activity)mContext).isFinishing())
			builder.show();
	}


	@Override
	public boolean start(Activity context, IFmRadio radio) {
		if(!super.start(context, radio))
			return false;

		mStatus = 1;
		mContext = context;
		mRadio = radio;

		radio.powerOnAsync(AutomatedTestFragment.strongStation, 0);
		return true;
	}

	@Override
	public String getName() {
		return "Start/Stop";
	}


}
