package com.altelor.nextradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.altelor.nextradio.R;
import com.altelor.nextradio.fragments.BasicTunerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The basic tuner: a typed frequency is checked and, when valid, tuned through the radio service. */
@RunWith(RobolectricTestRunner.class)
public class BasicTunerTest extends MainScreenTestBase {

    private EditText openTunerAndType(String frequency) throws Exception {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        openMainScreen();
        activity.displayFragment(3);
        EditText field = await(() -> page() instanceof BasicTunerFragment && page().getView() != null
                ? (EditText) page().getView().findViewById(R.id.basicTunerFreqTextInputEditText) : null);
        drainStartedServices();
        field.setText(frequency);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return field;
    }

    private void drainStartedServices() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
    }

    private Intent tunedService() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ("com.altelor.nextradio.action.SET_FREQ".equals(started.getAction())) return started;
        }
        return null;
    }

    private boolean errorShown() {
        TextInputLayout layout = page().getView().findViewById(R.id.basicTunerFreqTextInputLayout);
        return layout.isErrorEnabled()
                && page().getView().findViewById(R.id.basicTunerErrorTextView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aValidFrequencyIsTuned() throws Exception {
        openTunerAndType("98.7");

        Intent tune = tunedService();
        assertNotNull(tune);
        assertEquals(98700000, tune.getIntExtra("frequencyHz", 0));
        assertTrue(!errorShown());
    }

    @Test
    public void anEntryNotInTheFrequencyFormatIsRejected() throws Exception {
        openTunerAndType("987");

        assertTrue(errorShown());
        assertNull(tunedService());
    }

    @Test
    public void aFrequencyOutsideTheFmBandShowsTheError() throws Exception {
        openTunerAndType("120.5");

        assertTrue(errorShown());
    }
}
