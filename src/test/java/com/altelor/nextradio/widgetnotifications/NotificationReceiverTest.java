package com.altelor.nextradio.widgetnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.RadioAdapterIntentBuilder;
import com.altelor.nextradio.services.RadioAdapterService;
import com.altelor.utils.AppUsageProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The transport broadcasts the notification and the widgets send become radio service commands.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent broadcastAndGetServiceCommand(Intent broadcast) {
        new NotificationReceiver().onReceive(app, broadcast);
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(RadioAdapterService.class.getName(), command.getComponent().getClassName());
        return command;
    }

    @Test
    public void notificationStopShutsDownStreamAndFm() {
        Intent command = broadcastAndGetServiceCommand(RadioAdapterIntentBuilder.notificationStopIntent(app));
        assertEquals(600, command.getIntExtra("RADIO_COMMAND", 0));
        assertTrue(command.getBooleanExtra("isQuitting", false));
        assertTrue(command.getBooleanExtra("stopStream", false));
    }

    @Test
    public void widgetPlayTunesTheFmRadioToTheCurrentStation() {
        StationInfo station = new StationInfo();
        station.publicStationID = 42;
        station.frequencyHz = 101100000;
        station.isLocal = true;
        AppUsageProperties.getInstance().setStationInfo(station);

        Intent command = broadcastAndGetServiceCommand(RadioAdapterIntentBuilder.notificationPlayIntent(app));
        assertEquals("com.altelor.nextradio.action.SET_FREQ", command.getAction());
        assertEquals(101100000, command.getIntExtra("frequencyHz", 0));
    }
}
