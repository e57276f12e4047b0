/*
 * A manual test screen for an FM radio implementation: its buttons call the radio's power, tune,
 * seek, mute and audio-route methods, and the radio's event callbacks write results into text
 * views and a log. The radio is fetched, initialised and given mRadioEventListener in onCreate,
 * and again by the power toggle whenever it is off. Most view updates are posted with
 * runOnUiThread, and every callback first checks rootViewNull so events that arrive without a view
 * are dropped. The frequency box and the radio use different units: reads multiply the box by 1000
 * and frequency events divide by 1000. The bFinishing flag, set in onStop and cleared in onStart,
 * keeps stop-time events off the screen.
 */
package com.altelor.nextradio.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altelor.core.interfaces.IFmRadio;
import com.altelor.core.interfaces.IRadioEventListener;
import com.altelor.nextradio.R;
import com.altelor.radioadapters.AdapterListing;

import java.util.Timer;
import java.util.TimerTask;

public class ManualControlFragment extends Fragment {

	private static final String TAG = "ManualControl";

	/**
	 * Also read by onRadioPoweredOff, so the power-off started in onStop leaves the button label
	 * alone.
	 */
	private boolean bFinishing = false;
	/**
	 * Overwritten with getView() on every rootViewNull call, so it only holds the view from the
	 * latest check.
	 */
	private View masterView = null;
	/**
	 * Replaced with a freshly initialised implementation each time the power toggle is pressed
	 * while the radio is off.
	 */
	private IFmRadio mRadio;
	/**
	 * Set by both audio focus buttons; the transient button's timer task reads it five seconds
	 * later to abandon focus.
	 */
	private AudioManager mAudioManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRadio = AdapterListing.getFMRadioImplementation(getActivity());
		mRadio.init(getActivity());
		// From here on, radio events reach mRadioEventListener.
		mRadio.setRadioCallback(mRadioEventListener);
	}

	@Override
	public void onStop() {
		mRadio.powerOffAsync();

		// onStart sets the flag back to false. Until then, addToLog only writes to the test
		// logger and the on-screen log stays frozen.
		bFinishing = true;
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		bFinishing = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view exists by now, so replaying the power-on event relabels the button, retunes to
		// the box value and unmutes.
		if (mRadio.getIsPoweredOn())
			mRadioEventListener.onRadioPoweredOn();

	}

	protected IRadioEventListener mRadioEventListener = new IRadioEventListener() {

		protected String AF;

		@Override
		public void onSignalStrengthChanged(int signalStrength) {
			// Returning here also skips the addToLog call below, unlike the RDS callbacks, which
			// log before checking the view.
			if (rootViewNull())
				return;

			// Levels 1 to 3 get names and anything else, such as 0 or 4, shows "UNKNOWN".
			switch (signalStrength) {
			case 1:
				((TextView) getView().findViewById(R.id.txtSignalStrength)).setText("POOR");
				break;
			case 2:
				((TextView) getView().findViewById(R.id.txtSignalStrength)).setText("OK");
				break;
			case 3:
				((TextView) getView().findViewById(R.id.txtSignalStrength)).setText("GOOD");
				break;
			default:
				((TextView) getView().findViewById(R.id.txtSignalStrength)).setText("UNKNOWN");
				break;
			}

			addToLog("onSignalStrengthChanged: " + signalStrength);
		}

		@Override
		public void onRadioRDSRadioTextChanged(String radioText) {
			addToLog("onRadioRDSRadioTextChanged: " + radioText);
			if (rootViewNull())
				return;

			((TextView) getView().findViewById(R.id.txtRT)).setText(radioText);
		}

		@Override
		public void onRadioRDSProgramServiceChanged(String programService) {
			addToLog("onRadioRDSProgramServiceChanged: " + programService);
			if (rootViewNull())
				return;

			((TextView) getView().findViewById(R.id.txtPS)).setText(programService);
		}

		@Override
		public void onRadioRDSProgramIdentificationChanged(String programId) {
			addToLog("onRadioRDSProgramIdentificationChanged: " + programId);
			if (rootViewNull())
				return;

			((TextView) getView().findViewById(R.id.txtPI)).setText(programId);
		}

		@Override
		public void onRadioRDSAlternativeFrequenciesChanged(int[] alternateFrequencies) {

			// Only the count is logged, and a null array counts as 0.
			addToLog("onRadioRDSAlternateFrequencyChanged: "
					+ (alternateFrequencies != null ? alternateFrequencies.length : 0));
			if (rootViewNull())
				return;

			// Builds a list with a trailing separator, e.g. {881, 1015} becomes "881, 1015, ".
			// The posted Runnable reads its own copy, so a later callback cannot change what it
			// shows.
			if (alternateFrequencies != null && alternateFrequencies.length > 0) {
				String list = "";
				for (int i = 0; i < alternateFrequencies.length; i++) {
					list += alternateFrequencies[i] + ", ";
				}
				// An anonymous Runnable can only capture a final or effectively final local, and
				// list is reassigned in the loop.
				final String shown = list;

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((TextView) getView().findViewById(R.id.txtAF)).setText(shown);
					}
				});

			} else
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((TextView) getView().findViewById(R.id.txtAF)).setText("empty");
					}
				});
		}

		@Override
		public void onRadioPoweredOn() {
			addToLog("onRadioPoweredOn");
			if (rootViewNull())
				return;

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((Button) getView().findViewById(R.id.btnPowerToggle)).setText("Turn Off");
				}
			});

			PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Tunes to the box value times 1000, or to 0 when the box is empty or not a number.
			mRadio.setFrequencyAsync(getFrequencyTextBoxValue());

			mRadio.unmute();
		}

		@Override
		public void onRadioFrequencyChanged(final int newFrequency, int oldFrequency) {
			addToLog("onRadioFrequencyChanged: " + newFrequency);
			if (rootViewNull())
				return;

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Integer division drops the remainder, e.g. 98100999 becomes 98100, shown as
					// "98100kHz" and written back to the box, so a later read sends 98100000.
					int frequency = newFrequency / 1000;
					((TextView) getView().findViewById(R.id.txtFreq)).setText(frequency + "kHz");
					setFrequencyTextBoxValue("" + frequency);
				}
			});

		}

		@Override
		public void onRadioPoweredOff(int reason) {
			addToLog("onRadioPoweredOff:" + reason);
			// After onStop the button is not relabelled, even though the event is still logged.
			if (bFinishing || rootViewNull())
				return;

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((Button) getView().findViewById(R.id.btnPowerToggle)).setText("Turn On");
				}
			});
		}
	};

	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment framework.
		View rootView = inflater.inflate(R.layout.fragment_manual_control, container, false);

		ListView listView1 = (ListView) rootView.findViewById(R.id.listView1);

		attachButtonClickEvents(rootView);

		masterView = getView();
		return rootView;
	}

	/**
	 * Refreshes masterView from getView() and reports whether it is null, which is true before the
	 * view exists and after it is destroyed. Callers use this to ignore events that have no screen
	 * to update.
	 */
	private boolean rootViewNull() {
		masterView = getView();
		return masterView == null;
	}

	/**
	 * Every id here must exist in fragment_manual_control, or findViewById returns null and the
	 * setOnClickListener call throws.
	 */
	private void attachButtonClickEvents(View rootView) {
		rootView.findViewById(R.id.btnPowerToggle).setOnClickListener(mClickListener_PowerToggle);
		rootView.findViewById(R.id.btnSeekDown).setOnClickListener(mClickListener_SeekDown);
		rootView.findViewById(R.id.btnSeekUp).setOnClickListener(mClickListener_SeekUp);
		rootView.findViewById(R.id.btnTuneDown).setOnClickListener(mClickListener_TuneDown);
		rootView.findViewById(R.id.btnTuneUp).setOnClickListener(mClickListener_TuneUp);
		rootView.findViewById(R.id.btnSetFrequency).setOnClickListener(mClickListener_SetFrequency);
		rootView.findViewById(R.id.btnMute).setOnClickListener(mClickListener_Mute);
		rootView.findViewById(R.id.btnHeadset).setOnClickListener(mClickListener_Headset);
		rootView.findViewById(R.id.btnSpeaker).setOnClickListener(mClickListener_Speaker);

		rootView.findViewById(R.id.btnAudioFocusLoss).setOnClickListener(mClickListener_AudioFocusLoss);
		rootView.findViewById(R.id.btnAudioFocusTransient).setOnClickListener(mClickListener_AudioFocusTransient);

		rootView.findViewById(R.id.getFreq).setOnClickListener(mClickListener_GetCurrentFrequency);
	}

	protected View.OnClickListener mClickListener_PowerToggle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When the radio is on it is powered off. Otherwise a new implementation is fetched,
			// initialised and given the listener, then powered on with the box frequency and the
			// stored "band" preference, which defaults to 0. Either way, the button is relabelled
			// later by the power callbacks, not here.
			if (mRadio != null && mRadio.getIsPoweredOn()) {
				AutomatedTestLogger.Log(TAG, "powerOffAsync()");
				mRadio.powerOffAsync();
			} else {
				mRadio = AdapterListing.getFMRadioImplementation(getActivity());
				mRadio.init(getActivity());
				mRadio.setRadioCallback(mRadioEventListener);

				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				AutomatedTestLogger.Log(TAG, "powerOnAsync(" + getFrequencyTextBoxValue() + "," + sharedPrefs.getInt("band", 0) + ")");
				mRadio.powerOnAsync(getFrequencyTextBoxValue(), sharedPrefs.getInt("band", 0));
			}

		}
	};

	private int getFrequencyTextBoxValue() {
		// With no view there is no box to read, so 0 is returned.
		if (rootViewNull())
			return 0;

		// The box holds the frequency divided by 1000, so "98100" is sent as 98100000. An empty or
		// non-numeric box, like a missing view, gives 0.
		try {
			return Integer.parseInt(((EditText) getView().findViewById(R.id.editTextFreq)).getEditableText().toString()) * 1000;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void setFrequencyTextBoxValue(final String freq) {
		if (rootViewNull())
			return;

		// Posted because radio callbacks call this, and they may not run on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((EditText) getView().findViewById(R.id.editTextFreq)).setText(freq);
			}
		});

	}

	protected View.OnClickListener mClickListener_SeekDown = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Seek and tune take a direction of -1 or 1; the new frequency comes back through
			// onRadioFrequencyChanged.
			mRadio.seekAsync(-1);
		}
	};

	protected View.OnClickListener mClickListener_SeekUp = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mRadio.seekAsync(1);
		}
	};

	protected View.OnClickListener mClickListener_TuneDown = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mRadio.tuneAsync(-1);
		}
	};

	protected View.OnClickListener mClickListener_TuneUp = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mRadio.tuneAsync(1);
		}
	};

	protected View.OnClickListener mClickListener_SetFrequency = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mRadio.setFrequencyAsync(getFrequencyTextBoxValue());
		}
	};

	protected View.OnClickListener mClickListener_Mute = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The label names the action the next press will take, so it flips to "Mute" just
			// before unmuting.
			if (mRadio.getIsMuted()) {
				((Button) getView().findViewById(R.id.btnMute)).setText("Mute");
				mRadio.unmute();
			} else {
				((Button) getView().findViewById(R.id.btnMute)).setText("Unmute");
				mRadio.mute();
			}
		}
	};

	protected View.OnClickListener mClickListener_Speaker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The speaker button passes true and the headset button passes false to the same call.
			mRadio.toggleSpeaker(true);
		}
	};

	protected View.OnClickListener mClickListener_Headset = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mRadio.toggleSpeaker(false);
		}
	};

	protected View.OnClickListener mClickListener_AudioFocusLoss = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			// This asks for long-lasting focus on the music stream, and the focus listener ignores
			// every change.
			mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	};

	protected View.OnClickListener mClickListener_AudioFocusTransient = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

			// Give focus back after five seconds
			final Timer t = new Timer();
			// The task runs on the Timer's own thread and cancels that Timer, so each press's
			// thread ends after its single task.
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
					t.cancel();
				}
			}, 5000);
		}
	};

	/**
	 * Every message goes to AutomatedTestLogger first. The on-screen log is skipped while
	 * bFinishing is set or there is no view.
	 */
	private void addToLog(final String message) {
		AutomatedTestLogger.Log("ManualControl", message);
		if (bFinishing || rootViewNull())
			return;

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view can go away between posting and running, so it is checked again here.
				if (getView() == null)
					return;
				TextView tv = (TextView) getView().findViewById(R.id.txtLog);
				if (tv == null)
					return;
				// Newest messages go on top: with "b" shown, logging "a" gives "a\nb".
				tv.setText(message + "\n" + tv.getText());
			}
		});
	}

	protected View.OnClickListener mClickListener_GetCurrentFrequency = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The frequency is read directly from the radio and only logged; the box and the
			// frequency label stay as they are.
			int currFrequency = mRadio.getCurrentFrequency();
			addToLog("currFrequency:" + currFrequency);
		}
	};
}
