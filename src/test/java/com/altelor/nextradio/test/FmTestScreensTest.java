/*
 * Shows the FM test fragments in a bare FragmentActivity, with two stations, 98.1 and 101.5 MHz,
 * added to StationManager's shared list before each test and removed after it. The automated test
 * steps the main looper and Robolectric's clock by hand, replays audio focus changes through
 * FocusStack and clicks the positive button of each new dialog until every Expectation row has
 * finished. It then requires status 2 on every row. The manual test powers on at a typed
 * frequency, retunes, and reads the shown frequency, the power button's label and the log text.
 */
package com.altelor.nextradio.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.test.expectations.Expectation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * The in-app FM test screens against the emulated tuner (no vendor tuner here), with wired
 * headphones in and stations on 98.1 and 101.5 MHz: the automated script's checks all pass, the tester
 * answering "Yes" to each question; the manual control screen tunes a typed frequency.
 */
@RunWith(RobolectricTestRunner.class)
public class FmTestScreensTest {

    private FragmentActivity activity;
    private AudioManager audioManager;

    @Before
    public void setUp() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        StationInfo station = new StationInfo();
        station.frequencyHz = 98100000;
        station.frequencySubChannel = -1;
        station.callLetters = "WFMT";
        // StationManager.INSTANCE is shared, so the stations stay until tearDown clears the list.
        StationManager.INSTANCE.getStationList().add(station);
        StationInfo other = new StationInfo();
        other.frequencyHz = 101500000;
        other.frequencySubChannel = -1;
        other.callLetters = "WSEK";
        StationManager.INSTANCE.getStationList().add(other);
    }

    @After
    public void tearDown() {
        StationManager.INSTANCE.getStationList().clear();
    }

    private Fragment show(Fragment fragment) {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // FocusStack reads the shadow of this AudioManager, so it must be the activity's one.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // commitNow attaches the fragment at once, so its view exists when show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void theAutomatedChecksPassAgainstTheEmulatedTuner() throws Exception {
        Fragment screen = show(new AutomatedTestFragment());
        ((EditText) screen.getView().findViewById(R.id.editText1)).setText("98100");
        screen.getView().findViewById(R.id.button1).performClick();

        ListAdapter rows = ((ListView) screen.getView().findViewById(R.id.listView1)).getAdapter();
        FocusStack focus = new FocusStack();
        Set<AlertDialog> answered = new HashSet<>();
        // A wall-clock cap of 120 seconds; if rows are still unfinished then, the assertions below
        // report them.
        long end = System.currentTimeMillis() + 120000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!finished(rows) && System.currentTimeMillis() < end) {
            // An idle looper gets 100 ms of Robolectric clock so delayed tasks come due, plus a
            // real sleep for other threads; otherwise one task runs, so focus and dialogs are
            // checked between tasks.
            if (main.isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                Thread.sleep(20);
            } else {
                main.runOneTask();
            }
            focus.dispatch();
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            // The set's add returns false for a dialog already seen, so each dialog is answered
            // exactly once.
            if (question != null && question.isShowing() && answered.add(question)) {
                question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }

        for (int i = 0; i < rows.getCount(); i++) {
            Expectation check = (Expectation) rows.getItem(i);
            // Each row must end with status 2; the row's name is the failure message.
            assertEquals(check.getName(), 2, check.mStatus);
        }
    }

    @Test
    public void theManualControlScreenTunesATypedFrequency() {
        Fragment screen = show(new ManualControlFragment());
        EditText frequency = screen.getView().findViewById(R.id.editTextFreq);
        frequency.setText("98100");
        screen.getView().findViewById(R.id.btnPowerToggle).performClick();
        // Runs what the click posted before the next input.
        ShadowLooper.idleMainLooper();
        frequency.setText("101500");
        screen.getView().findViewById(R.id.btnSetFrequency).performClick();
        ShadowLooper.idleMainLooper();

        // The screen shows the tuned frequency in kHz.
        assertEquals("101500kHz", ((TextView) screen.getView().findViewById(R.id.txtFreq)).getText().toString());
        // The toggle's label after a power-on.
        assertEquals("Turn Off", ((TextView) screen.getView().findViewById(R.id.btnPowerToggle)).getText().toString());
        assertTrue(((TextView) screen.getView().findViewById(R.id.txtLog)).getText().toString()
                .contains("onRadioRDSProgramServiceChanged: WFMT"));
    }

    private static boolean finished(ListAdapter rows) {
        for (int i = 0; i < rows.getCount(); i++) {
            int status = ((Expectation) rows.getItem(i)).mStatus;
            // A row still counts as running unless its status is 2 or -1; a list with no rows
            // counts as finished.
            if (status != 2 && status != -1) return false;
        }
        return true;
    }

    /**
     * Plays the system's audio focus stack, which Robolectric leaves out: a new request takes the
     * focus from its holder (for good, or for a while), and giving it back returns it to the one
     * that had it before.
     */
    private class FocusStack {
        /**
         * Listeners that lost focus for a while, the most recent at the head, waiting to get it
         * back.
         */
        private final Deque<AudioManager.OnAudioFocusChangeListener> paused = new ArrayDeque<>();
        private AudioManager.OnAudioFocusChangeListener holder;
        /**
         * The shadow reports only the last request and last abandon, so the ones already handled
         * are kept and compared by identity.
         */
        private ShadowAudioManager.AudioFocusRequest lastRequest;
        private AudioManager.OnAudioFocusChangeListener lastAbandoned;

        void dispatch() {
            AudioManager.OnAudioFocusChangeListener abandoned = shadowOf(audioManager).getLastAbandonedAudioFocusListener();
            // A listener that abandons twice in a row without another abandon between is handled
            // only once.
            if (abandoned != null && abandoned != lastAbandoned) {
                lastAbandoned = abandoned;
                // Removed from the waiting stack even when it is not the holder.
                paused.remove(abandoned);
                if (abandoned == holder) {
                    // The most recently paused listener regains focus with AUDIOFOCUS_GAIN; with
                    // none paused, no one holds focus.
                    holder = paused.poll();
                    if (holder != null) holder.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
                }
            }
            ShadowAudioManager.AudioFocusRequest request = shadowOf(audioManager).getLastAudioFocusRequest();
            if (request != null && request != lastRequest) {
                lastRequest = request;
                // A repeat request from the holder itself only keeps its focus; a request from
                // another listener takes it.
                if (holder != null && holder != request.listener) {
                    // Any hint other than AUDIOFOCUS_GAIN counts as transient; the loser is
                    // stacked so it gets focus back on the next abandon by the holder.
                    boolean transientGain = request.durationHint != AudioManager.AUDIOFOCUS_GAIN;
                    AudioManager.OnAudioFocusChangeListener loser = holder;
                    if (transientGain) paused.push(loser);
                    // A permanent gain gives the loser AUDIOFOCUS_LOSS and leaves it off the
                    // stack.
                    loser.onAudioFocusChange(transientGain ? AudioManager.AUDIOFOCUS_LOSS_TRANSIENT : AudioManager.AUDIOFOCUS_LOSS);
                }
                // With no holder yet, the first request simply takes focus.
                holder = request.listener;
            }
        }
    }
}
