/*
 * Checks the emulated FM tuner under Robolectric. Each test powers it on at a frequency and seeks.
 * It then drains the main looper and reads the frequency and program service the tuner settled on.
 * setUp gives AppUsageProperties the application's AudioManager before the radio is built and
 * initialised. It also fixes the tune step and records every frequency and program service
 * reported to the listener. StationManager's list is process-wide, so tearDown empties it;
 * otherwise a station added by one test could stop a later test's seek.
 */
package com.altelor.radioadapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.altelor.core.interfaces.IRadioEventListener;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.data.StationManager;
import com.altelor.utils.AppUsageProperties;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The emulated tuner, which AdapterListing picks where no vendor tuner is found: its seek walks
 * the band's steps to the next station of the station list and wraps at the band's edges.
 */
@RunWith(RobolectricTestRunner.class)
public class FmRadioEmulatedTest {

    private FmRadioEmulated radio;
    /**
     * Holds each newFrequency passed to the change callback, in arrival order, so the last entry
     * is the frequency most recently reported.
     */
    private final List<Integer> tuned = new ArrayList<>();
    private final List<String> programServices = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The singleton receives the application's AudioManager before the radio is created and
        // initialised.
        AppUsageProperties.getInstance().setAudioManager(audioManager);
        radio = new FmRadioEmulated();
        radio.init(app);
        radio.withTuneStep(2);
        radio.setRadioCallback(new IRadioEventListener() {
            @Override public void onRadioFrequencyChanged(int newFrequency, int previousFrequency) { tuned.add(newFrequency); }
            @Override public void onRadioRDSRadioTextChanged(String radioText) { }
            @Override public void onRadioRDSProgramServiceChanged(String programService) { programServices.add(programService); }
            @Override public void onRadioRDSProgramIdentificationChanged(String programIdentification) { }
            @Override public void onRadioRDSAlternativeFrequenciesChanged(int[] frequencies) { }
            @Override public void onRadioPoweredOn() { }
            @Override public void onRadioPoweredOff(int reason) { }
            @Override public void onSignalStrengthChanged(int strength) { }
        });
    }

    @After
    public void tearDown() {
        // StationManager.INSTANCE outlives the test, so the station added in the seek test would
        // otherwise still be listed in the next one.
        StationManager.INSTANCE.getStationList().clear();
    }

    @Test
    public void seekStopsOnTheNextStationOfTheList() {
        StationManager.INSTANCE.getStationList().add(station(95500000, "WSEK"));
        radio.powerOnAsync(91100000, 0);
        // Direction 1 seeks upward from 91.1 MHz. The only listed station is 95.5 MHz, so the seek
        // is expected to stop there and not at any frequency in between.
        radio.seekAsync(1);
        // idle() runs whatever power-on and seek posted to the main looper, so the asserts below
        // see the finished seek.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(95500000, radio.getCurrentFrequency());
        // Checks the listener was told as well, not only the getter.
        assertEquals(Integer.valueOf(95500000), tuned.get(tuned.size() - 1));
        assertEquals("WSEK", radio.getCurrentRDSProgramService());
    }

    @Test
    public void seekPastTheBandTopWrapsToItsBottom() {
        // 107.9 MHz with an empty station list: seeking up finds nothing before the top edge, so
        // the asserted result is the band's bottom, 87.5 MHz.
        radio.powerOnAsync(107900000, 0);
        radio.seekAsync(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(87500000, radio.getCurrentFrequency());
    }

    @Test
    public void noVendorTunerHereSoTheEmulatedOne() {
        // Under Robolectric no vendor tuner is present, so the listing answers with the emulated
        // class's simple name.
        assertEquals("FmRadioEmulated", AdapterListing.getFMRadioImplementationString(RuntimeEnvironment.getApplication()));
    }

    private static StationInfo station(int frequency, String callLetters) {
        StationInfo station = new StationInfo();
        station.frequencyHz = frequency;
        station.frequencySubChannel = -1;
        station.callLetters = callLetters;
        station.isLocal = true;
        return station;
    }
}
