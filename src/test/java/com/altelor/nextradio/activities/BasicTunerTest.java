/*
 * Drives the basic tuner page: with a wired headset set on, the main screen opens, page 3 is
 * shown, earlier started services are drained, a frequency is typed and Done is pressed. The
 * result is read from the started service intents, looking for the SET_FREQ action and its
 * frequencyHz extra, and from the tuner's error views. A valid entry such as "98.7" is tuned at
 * 98700000 Hz, while "987" and "120.5" show the error and tune nothing. One test registers the
 * libFmRadioImpl shared library, launches the app through SplashScreen, runs RadioAdapterService
 * with the tuning intent and waits for its adapter and the SDK's current station.
 */
package com.altelor.nextradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.fmradio.RadioAdapter;
import com.altelor.nextradio.fragments.BasicTunerFragment;
import com.altelor.nextradio.services.RadioAdapterService;
import com.altelor.radioadapters.AdapterListing;
import com.altelor.radioadapters.SFmRadio;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The basic tuner: a typed frequency is checked and, when valid, tuned through the radio service
 * (on a phone with the NAB FM library, by its tuner).
 */
@RunWith(RobolectricTestRunner.class)
public class BasicTunerTest extends MainScreenTestBase {

    /**
     * Opens the main screen without a launcher intent.
     */
    private EditText openTunerAndType(String frequency) throws Exception {
        return openTunerAndType(null, frequency);
    }

    private EditText openTunerAndType(Intent mainScreen, String frequency) throws Exception {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        openMainScreen(mainScreen);
        // Page 3 is expected to be the basic tuner; the await below checks its type.
        activity.displayFragment(3);
        // Polls until page 3 is a BasicTunerFragment with a view, then returns its frequency
        // field.
        EditText field = await(() -> page() instanceof BasicTunerFragment && page().getView() != null
                ? (EditText) page().getView().findViewById(R.id.basicTunerFreqTextInputEditText) : null);
        // Drains services started while opening, so tunedService only sees those the typed entry
        // starts.
        drainStartedServices();
        field.setText(frequency);
        // The Done action submits the entry as the keyboard's done key would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return field;
    }

    private void drainStartedServices() {
        // Each getNextStartedService call takes one intent off the shadow's queue; the empty loop
        // runs until none is left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
    }

    private Intent tunedService() {
        Intent started;
        // Other intents are consumed and skipped, so a second call finds nothing; null means no
        // SET_FREQ intent was started.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ("com.altelor.nextradio.action.SET_FREQ".equals(started.getAction())) return started;
        }
        return null;
    }

    private boolean errorShown() {
        TextInputLayout layout = page().getView().findViewById(R.id.basicTunerFreqTextInputLayout);
        TextView error = page().getView().findViewById(R.id.basicTunerErrorTextView);
        // Counts only when all three agree: the layout's error is enabled, the error text view is
        // visible, and it shows the invalid-frequency string.
        return layout.isErrorEnabled() && error.getVisibility() == View.VISIBLE
                && activity.getString(R.string.basic_tuner_invalid_frequency).contentEquals(error.getText());
    }

    @Test
    public void aValidFrequencyIsTuned() throws Exception {
        openTunerAndType("98.7");

        Intent tune = tunedService();
        assertNotNull(tune);
        // 98.7 MHz times 1,000,000 gives 98,700,000 Hz; the default 0 makes a missing extra fail.
        assertEquals(98700000, tune.getIntExtra("frequencyHz", 0));
        assertTrue(!errorShown());
    }

    @Test
    public void onAPhoneWithTheNabLibraryATypedFrequencyTunesItsTunerFromTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the package manager report the libFmRadioImpl system library.
        shadowOf(app.getPackageManager()).addSystemSharedLibraryName("org.nablabs.libFmRadioImpl");
        // A new adapter in the service's static field, so the service drives this one.
        RadioAdapterService.mRadioAdapter = new RadioAdapter();
        // The app's launch intent opens SplashScreen, whose next started activity is the
        // main-screen intent handed to openTunerAndType.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        openTunerAndType(shadowOf(splash).getNextStartedActivity(), "93.5");

        // The service is started with the SET_FREQ intent the typed entry produced.
        ServiceController<RadioAdapterService> service = Robolectric.buildService(RadioAdapterService.class, tunedService()).create().startCommand(0, 1);
        try {
            // 93.5 MHz is 93,500,000 Hz, WIPN's frequency in the Indianapolis market.
            await(() -> RadioAdapterService.mRadioAdapter.getCurrentFrequency() == 93500000);
            assertEquals("FmRadioFramework", AdapterListing.getFMRadioImplementationString(app));
            assertTrue(SFmRadio.getInstance().getIsPoweredOn());
            StationInfo current = await(() -> NextRadioAndroid.getInstance().getCore().getCurrentStation());
            assertEquals("WIPN", current.callLetters);
        } finally {
            // The service is destroyed and the static adapter shut down even when an assertion
            // fails.
            service.destroy();
            RadioAdapterService.mRadioAdapter.shutDownService();
        }
    }

    @Test
    public void anEntryNotInTheFrequencyFormatIsRejected() throws Exception {
        // "987" has no decimal point, so it fails the format check before any tuning.
        openTunerAndType("987");

        assertTrue(errorShown());
        assertNull(tunedService());
    }

    @Test
    public void aFrequencyOutsideTheFmBandShowsTheError() throws Exception {
        // "120.5" has the right format but lies outside the FM band.
        openTunerAndType("120.5");

        assertTrue(errorShown());
        assertNull(tunedService());
    }
}
