/*
 * Checks how StationInfo turns a frequency in hertz and an HD program number into display strings,
 * and when two stations count as the same. Every case builds its station through the station
 * helper, which sets both sub-channel fields from one program number, so a test that needs another
 * tuned sub-channel overwrites frequencySubChannel afterwards.
 */
package com.altelor.core.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationInfoTest {

    /** A station as TagStationAPIClient keeps it: sub is the HD program the server sends (0 analog only). */
    private static StationInfo station(int hz, int sub, String callLetters) {
        StationInfo s = new StationInfo();
        s.frequencyHz = hz;
        s.actualFrequencySubChannel = sub;
        // The tuned sub-channel is kept one below the program number: program 0 gives -1, program
        // 2 gives 1.
        s.frequencySubChannel = sub - 1;
        s.callLetters = callLetters;
        return s;
    }

    @Test
    public void frequencyInMHz() {
        assertEquals("98.7", station(98700000, 0, "KQRS").frequencyMHz());
        assertEquals("101.1", station(101100000, 1, "WQRA").frequencyMHz());
        // 98700000 Hz shows as 98.7 but 87650000 Hz as 87.65, so trailing zeros are dropped while
        // a non-zero second decimal is kept.
        assertEquals("87.65", station(87650000, 0, "").frequencyMHz());
    }

    @Test
    public void onlyProgramsAboveHd1AreHdChannels() {
        assertFalse(station(97100000, 0, "WQRA").isHdChannel());
        assertFalse(station(97100000, 1, "WQRA").isHdChannel());
        StationInfo hd2 = station(97100000, 2, "WQRA");
        hd2.frequencySubChannel = 0; // a streamable station is tuned on the main channel
        // Programs 0 and 1 never count as HD here; program 2 does once its tuned sub-channel is 0.
        assertTrue(hd2.isHdChannel());
        assertEquals("97.1", station(97100000, 1, "WQRA").frequencyAndHDChannel());
        assertEquals("97.1 HD2", hd2.frequencyAndHDChannel());
        // frequencyMHzAndProgram takes its HD number from the program, so program 3 reads HD3.
        assertEquals("97.1 HD3", station(97100000, 3, "WQRA").frequencyMHzAndProgram());
    }

    @Test
    public void titlesFallBackToTheFrequency() {
        assertEquals("WQRA", station(97100000, 2, "WQRA").UITitle());
        // With null call letters the title falls back to frequency plus HD program.
        assertEquals("97.1 HD2", station(97100000, 2, null).UITitle());
        assertEquals("97.1 HD2 WQRA", station(97100000, 2, "WQRA").frequencyAndCallLetters());
        // Empty call letters add nothing to the frequency, not even a trailing space.
        assertEquals("93.5", station(93500000, 0, "").frequencyAndCallLetters());
    }

    @Test
    public void sameStationNeedsSameIdFrequencyAndSubChannel() {
        StationInfo a = station(97100000, 1, "WQRA");
        a.publicStationID = 101;
        StationInfo b = station(97100000, 1, "other name");
        b.publicStationID = 101;
        // Call letters differ yet the stations match; only the id, frequency and sub-channel are
        // compared.
        assertTrue(a.areSame(b));
        b.frequencySubChannel = 1;
        assertFalse(a.areSame(b));
        assertFalse(a.areSame(null));
    }
}
