/*
 * Runs a fixed script of FM radio checks against the device's radio implementation and shows each
 * check's result in a list. The start button runs every check in order from the first; tapping a
 * row runs only that check. Each start reads a frequency from the text field, creates and hooks up
 * the radio on first use, starts the current check and arms a 25-second timeout thread. Radio
 * callbacks are relayed to the current check, mostly through the main-thread handler. The check
 * reports pass or fail to a shared listener, which marks the row, powers the radio off and, in
 * script mode, moves on.
 */
package com.altelor.nextradio.test;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altelor.core.interfaces.IFmRadio;
import com.altelor.core.interfaces.IRadioEventListener;
import com.altelor.nextradio.R;
import com.altelor.nextradio.test.expectations.AudioFocusExpectation;
import com.altelor.nextradio.test.expectations.AudioFocusTransientExpectation;
import com.altelor.nextradio.test.expectations.Expectation;
import com.altelor.nextradio.test.expectations.SeekUpDownExpectation;
import com.altelor.nextradio.test.expectations.SetFreqExpectation;
import com.altelor.nextradio.test.expectations.SignalStrengthExpectation;
import com.altelor.nextradio.test.expectations.SpeakerExpectation;
import com.altelor.nextradio.test.expectations.StartExpectation;
import com.altelor.nextradio.test.expectations.TuneUpDownExpectation;
import com.altelor.radioadapters.AdapterListing;

import java.util.ArrayList;

public class AutomatedTestFragment extends Fragment {

    static String TAG = "AutomatedTestFragment";
    /**
     * Set on every start to the typed number times 1000, so 98 gives 98000. The radio is tuned to
     * it whenever it powers on. Because the field is static, every instance shares it, and typed
     * values above 2147483 overflow the int product.
     */
    public static int strongStation;
    protected IFmRadio mFMRadio;
    /**
     * Only one timeout thread is live at a time. Each start, pass, fail and view teardown
     * interrupts the previous one.
     */
    private Thread mTimeoutThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here, after the instance initializer has filled the list, so the adapter sees
        // all eight checks.
        listAdapter = new ExepectationListAdapter(getActivity(), 0, Expectations);

        View view = inflater.inflate(R.layout.fragment_automated_start, container, false);
        view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Script mode makes each pass or fail advance to the next check.
                mExecuteWholeScript = true;
                moveToFirst();
                startCurrExpectation();
            }
        });
        try {
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView)view.findViewById(R.id.txtVersion)).setText("v "+ version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((ListView)view.findViewById(R.id.listView1)).setAdapter(listAdapter);
        ((ListView)view.findViewById(R.id.listView1)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single mode: moveToNext returns false after this check, so only this check runs.
                mExecuteWholeScript = false;
                moveTo(position);
                startCurrExpectation();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag, interrupting the timer and removing pending posts keep queued work
        // from touching checks or views after the view is gone. The radio is powered off only if
        // one was ever created.
        mExecuteWholeScript = false;
        if (mTimeoutThread != null) {
            mTimeoutThread.interrupt();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mFMRadio != null) {
            mFMRadio.powerOffAsync();
        }
        super.onDestroyView();
    }

    protected boolean mExecuteWholeScript;
    private Expectation mCurrExpectation;
    private int mExpectationsIndex;

    /**
     * Increments the index even when it returns false. It loads the next check only in script mode
     * and while the index is below the list size, so index 7 of 8 becomes 8 and the run stops.
     */
    private boolean moveToNext() {
        mExpectationsIndex++;
        if (mExecuteWholeScript && mExpectationsIndex < Expectations.size() ) {
            mCurrExpectation = Expectations.get(mExpectationsIndex);
            return true;
        } else {
            return false;
        }
    }

    private void moveToFirst() {
        mExpectationsIndex = 0;
        mCurrExpectation = Expectations.get(mExpectationsIndex);
    }

    /**
     * No range check here; the callers pass a list row position.
     */
    protected void moveTo(int expectationIndex) {
        mExpectationsIndex = expectationIndex;
        mCurrExpectation = Expectations.get(mExpectationsIndex);
    }

    /**
     * Shared by every check. The two outcomes differ only in the log text and the status code, -1
     * for fail or 2 for pass, which the adapter draws as icons.
     */
    private Expectation.IExpectationListener ExpectationListener = new Expectation.IExpectationListener() {
        @Override
        public void onExpectationFailed() {
            AutomatedTestLogger.Error(TAG, "ExpectationNotSatisfied " + mCurrExpectation.getName());
            // The timer is interrupted first, so it cannot later fail the check that has just
            // finished.
            if (mTimeoutThread != null) {
                mTimeoutThread.interrupt();
            }
            mCurrExpectation.mStatus = -1;
            listAdapter.notifyDataSetChanged();
            // Every check ends with the radio powered off before the next check is started.
            mFMRadio.powerOffAsync();
            if (moveToNext()) {
                startCurrExpectation();
            }
        }

        @Override
        public void onExpectationPassed() {
            AutomatedTestLogger.Log(TAG, "PASS");
            if (mTimeoutThread != null) {
                mTimeoutThread.interrupt();
            }
            mCurrExpectation.mStatus = 2;
            listAdapter.notifyDataSetChanged();
            mFMRadio.powerOffAsync();
            if (moveToNext()) {
                startCurrExpectation();
            }
        }
    };

    private void startCurrExpectation() {
        // Parsed on every start, so edits apply to the next Expectation; empty or non-numeric text
        // stops the run before the Expectation starts.
        try {
            strongStation =  Integer.parseInt(((EditText)getView().findViewById(R.id.editText1)).getEditableText().toString()) * 1000 ;
        } catch (NumberFormatException e) {
            ((TextView) getView().findViewById(R.id.txtStatus)).setText("Invalid frequency");
            return;
        }
        ((TextView) getView().findViewById(R.id.txtStatus)).setText("Running test " + (mExpectationsIndex + 1) + " of " + Expectations.size());
        // The shared pass/fail listener is attached on every start, before the check begins.
        mCurrExpectation.setExpecationListener(ExpectationListener);
        // The radio is created, initialised and given the callback listener once, then reused by
        // every later check.
        if (mFMRadio == null) {
            mFMRadio = AdapterListing.getFMRadioImplementation(getActivity());
            mFMRadio.init(getActivity());
            mFMRadio.setRadioCallback(listener);
        }
        // The check starts before the timer is armed, so its 25 seconds count from when start
        // returns.
        mCurrExpectation.start(getActivity(), mFMRadio);
        listAdapter.notifyDataSetChanged();
        if (mTimeoutThread != null) {
            mTimeoutThread.interrupt();
        }
        // An interrupt during the sleep ends the thread quietly, and the isInterrupted check
        // catches one that arrives just after the sleep. A timeout is posted to the handler, so
        // the failure path runs on the main thread like other results.
        mTimeoutThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(25 * 1000);
                } catch (InterruptedException e) {
                    return;
                }
                if (!isInterrupted()) {
                    AutomatedTestLogger.Error(TAG, "Timeout " + mCurrExpectation.getName());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ExpectationListener.onExpectationFailed();
                        }
                    });
                }
            }
        };
        mTimeoutThread.start();
    }

    /**
     * Relays radio events to whichever check is current. Most events are posted to the handler so
     * checks see them on the main thread.
     */
    protected IRadioEventListener listener = new IRadioEventListener() {
        @Override
        public void onRadioFrequencyChanged(final int frequencyKHz, final int subchannel) {
            AutomatedTestLogger.Log("RADIO", "onRadioFrequencyChanged " + frequencyKHz);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCurrExpectation.onRadioFrequencyChanged(frequencyKHz, subchannel);
                }
            });
        }

        @Override
        public void onRadioRDSAlternativeFrequenciesChanged(int[] frequenciesKHz) {
        }

        @Override
        public void onRadioRDSProgramIdentificationChanged(String value) {
        }

        @Override
        public void onRadioRDSProgramServiceChanged(String value) {
        }

        @Override
        public void onRadioRDSRadioTextChanged(String value) {
        }

        @Override
        public void onRadioPoweredOn() {
            AutomatedTestLogger.Log("RADIO", "onRadioPoweredOn");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // After the check sees power-on, the radio is unmuted, tuned to strongStation
                    // and switched off the speaker, in that order.
                    mCurrExpectation.onRadioPoweredOn();
                    mFMRadio.unmute();
                    mFMRadio.setFrequencyAsync(strongStation);
                    mFMRadio.toggleSpeaker(false);
                }
            });
        }

        @Override
        public void onRadioPoweredOff(final int i) {
            AutomatedTestLogger.Log("RADIO", "onRadioPoweredOff " + i);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCurrExpectation.onRadioPoweredOff(i);
                }
            });
        }

        @Override
        public void onSignalStrengthChanged(final int strenghLevelFrom0To100) {
            AutomatedTestLogger.Log("RADIO", "onSignalStrengthChanged " + strenghLevelFrom0To100);
            // Passed on directly on the calling thread, unlike the other callbacks.
            mCurrExpectation.onSignalStrengthChanged(strenghLevelFrom0To100);
        }
    };
    /**
     * Built without a looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    protected Handler mHandler = new Handler();

    /**
     * Ignores its resource and objects arguments and reads the fragment's list directly, so it
     * always mirrors the current checks.
     */
    public class ExepectationListAdapter extends BaseAdapter {

        public Context mContext;

        public ExepectationListAdapter(Context context, int resource, ArrayList<Expectation> objects) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return Expectations.size();
        }

        @Override
        public Object getItem(int position) {
            return Expectations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Always 0; rows are not told apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given. Status 1 shows the spinner, 2 the pass icon
            // and -1 the fail icon; any other value hides all three.
            if (convertView == null)  {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.test_result_line, null);
            }
            ((TextView)(convertView.findViewById(R.id.textView1))).setText(Expectations.get(position).getName());
            convertView.findViewById(R.id.progressBar1).setVisibility(Expectations.get(position).mStatus == 1 ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.imgPass).setVisibility(Expectations.get(position).mStatus == 2 ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.imgFail).setVisibility(Expectations.get(position).mStatus == -1 ? View.VISIBLE : View.GONE);
            return convertView;
        }

    }

    private ExepectationListAdapter listAdapter;

    private ArrayList<Expectation> Expectations = new ArrayList<Expectation>();
    {
        // Runs at construction, after the list field above is set, so the first check is current
        // before any view exists. The order of these adds is the script order.
        Expectations.add(new StartExpectation());
        Expectations.add(new SpeakerExpectation());
        Expectations.add(new SignalStrengthExpectation());
        Expectations.add(new SetFreqExpectation());
        Expectations.add(new SeekUpDownExpectation());
        Expectations.add(new TuneUpDownExpectation());
        Expectations.add(new AudioFocusExpectation());
        Expectations.add(new AudioFocusTransientExpectation());
        moveToFirst();
    }




}
