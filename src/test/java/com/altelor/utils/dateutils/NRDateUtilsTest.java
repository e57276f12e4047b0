/*
 * getUtcTime queries the NTP server named in AppPreferences and returns the clock offset in whole
 * seconds, or -1 when no answer comes. A local server with a fixed millisecond offset is started
 * for each test. In the first test, UtcTimeUpdateConsumer stores the offset as a row and records
 * the current date in the preferences. The second test stops the server before asking.
 */
package com.altelor.utils.dateutils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.altelor.nextradio.activities.UtcTimeUpdateConsumer;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppPreferences;

import java.util.ArrayList;

import ntp.NtpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device clock's offset asked from the NTP stand-in (set as the NTP server) lands in the utcOffset table. */
@RunWith(RobolectricTestRunner.class)
public class NRDateUtilsTest {

    private NtpServer ntp;

    @Before
    public void setUp() throws Exception {
        // the stand-in's clock runs 10 minutes and half a second ahead
        ntp = NtpServer.start(0, 600_500);
    }

    @After
    public void tearDown() {
        ntp.stop();
    }

    @Test
    public void theOffsetFromTheTimeServerIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseAdapter database = new DatabaseAdapter(context);
        // The SDK singleton is given this test's database before the consumer runs, and the stored
        // rows are read back from that same adapter.
        NextRadioAndroid.getInstance().init(database, new PreferenceStorage(context), new DeviceDescriptor(context), new LocationAdapter(context));
        AppPreferences.getInstance().setNtpServer("127.0.0.1:" + ntp.port());

        long offset = NRDateUtils.INSTANCE.getUtcTime();
        // 600500 ms comes back as 600 seconds; the half second is dropped.
        assertEquals(600, offset);

        new UtcTimeUpdateConsumer(offset).accept(offset);
        ArrayList<String[]> rows = database.getUtcOffsetData(null);
        assertEquals(1, rows.size());
        // The offset is stored as the text "600" in the returned row.
        assertEquals(true, java.util.Arrays.asList(rows.get(0)).contains("600"));
        assertEquals(NRDateUtils.getCurrentDate(), AppPreferences.getInstance().getUtcDateTime());
    }

    @Test
    public void noAnswerGivesNoOffset() {
        AppPreferences.getInstance().setNtpServer("127.0.0.1:" + ntp.port());
        // The server is stopped after its address is set, so the query gets no answer and
        // getUtcTime reports -1.
        ntp.stop();
        assertEquals(-1, NRDateUtils.INSTANCE.getUtcTime());
    }
}
