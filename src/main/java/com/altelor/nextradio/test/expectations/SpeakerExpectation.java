/*
 * Asks a person to confirm audio routing with a chain of three yes/no dialogs after the radio
 * powers on at strongStation. The first asks whether the station plays. Yes routes audio to the
 * speaker and asks about it. Yes there routes back to headphones and asks about them. A final Yes
 * sets finished and powers off, and the power-off callback passes. Any No sets mStatus to -1,
 * powers off and fails directly. mContext must be an Activity, because it is cast for the
 * isFinishing checks.
 */
package com.altelor.nextradio.test.expectations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.altelor.core.interfaces.IFmRadio;
import com.altelor.nextradio.test.AutomatedTestFragment;
import com.altelor.nextradio.test.AutomatedTestState;

public class SpeakerExpectation extends Expectation{

	private static String TAG = "SpeakerExpectation";
	private AutomatedTestState mState = new AutomatedTestState(TAG, "start");

	private IFmRadio mRadio;
	private Context mContext;
	private boolean mIsRadioOn = false;

	@Override
	public void onRadioPoweredOn() {
		super.onRadioPoweredOn();
		// Marks that power-on happened; only finished matters for the power-off result.
		mState.become("started");

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Radio On?");
		builder.setMessage("Can you hear the radio and is it tuned to the selected station?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The speaker is enabled before the second dialog, so the user hears the change
				// while answering.
				mRadio.toggleSpeaker(true);

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Using speakers?");
				builder.setMessage("Can you hear the radio through the device speakers?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Routing returns to headphones before the third dialog asks about them.
						mRadio.toggleSpeaker(false);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("Using headphones?");
						builder.setMessage("Can you hear the radio through the headphones?");
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Set before powerOffAsync so the power-off callback sees it and
								// reports a pass.
								mState.become("finished");
								mRadio.powerOffAsync();
							}
						});
						builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The state is not finished here, so the power-off that follows
								// reports nothing; this call is the only result.
								mStatus = -1;

								mRadio.powerOffAsync();
								mListener.onExpectationFailed();
							}
						});
						// If the activity is finishing, no dialog appears and the run gets no
						// result.
						if(!((Activity)mContext).isFinishing())
							builder.show();
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mStatus = -1;

						mRadio.powerOffAsync();
						mListener.onExpectationFailed();
					}
				});
				if(!((Activity)mContext).isFinishing())
					builder.show();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mStatus = -1;

				mRadio.powerOffAsync();
				mListener.onExpectationFailed();
			}
		});
		if(!((Activity)mContext).isFinishing())
			builder.show();
	}


	@Override
	public void onRadioPoweredOff(int reasonCode) {
		super.onRadioPoweredOff(reasonCode);

		// The No paths also power off, but they leave the state at started, so this reports a pass
		// only after all three answers were Yes.
		if(mState.is("finished"))
			mListener.onExpectationPassed();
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
		return "Route to Speaker";
	}


}
