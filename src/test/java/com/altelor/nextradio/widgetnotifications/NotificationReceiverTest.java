/*
 * Calls NotificationReceiver.onReceive directly with intents from RadioAdapterIntentBuilder and
 * checks the service command it starts. The helper requires that command to target
 * RadioAdapterService and returns it for the test's own checks. The tests cover stop (command 600
 * with quit and stop-stream flags), play (the SET_FREQ action with the current station's
 * frequency), and a previous-favorite seek with no usable favorite (command 900 flagged as a
 * station error).
 */
package com.altelor.nextradio.widgetnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.RadioAdapterIntentBuilder;
import com.altelor.nextradio.services.RadioAdapterService;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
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
        // Takes the next service start the receiver recorded on the application.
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
        // The current station is kept on the AppUsageProperties singleton, which is where play's
        // frequency is expected to come from.
        AppUsageProperties.getInstance().setStationInfo(station);

        Intent command = broadcastAndGetServiceCommand(RadioAdapterIntentBuilder.notificationPlayIntent(app));
        assertEquals("com.altelor.nextradio.action.SET_FREQ", command.getAction());
        // The frequency arrives in Hz, 101100000 for 101.1 MHz, unchanged.
        assertEquals(101100000, command.getIntExtra("frequencyHz", 0));
    }

    @Test
    public void favoritesSeekPastTwoFavoritesOfAnotherMarketEndsWithTheStationError() {
        // a user who moved: the two Denver favorites are no longer local and have no stream
        DatabaseAdapter database = new DatabaseAdapter(app);
        // Two favorites: ids 11 and 12 at 93300000 and 97300000 Hz, since the second adds 4000000.
        for (int i = 0; i < 2; i++) {
            StationInfo favorite = new StationInfo();
            favorite.publicStationID = 11 + i;
            favorite.frequencyHz = 93300000 + i * 4000000;
            favorite.frequencySubChannel = -1;
            // Each station is stored first, then flagged as a favorite and its favorite status
            // saved.
            database.putStationInfo(favorite, -1, false);
            favorite.isFavorited = true;
            database.updateStationFavoriteStatus(favorite, false);
        }
        // Runs after both favorites are saved, so they become non-local too.
        database.markExistingStationsAsNonLocal();
        // The SDK is initialized on this database so the seek can read these favorites.
        NextRadioAndroid.getInstance().init(database, new PreferenceStorage(app), new DeviceDescriptor(app), new LocationAdapter(app));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
        AppUsageProperties.getInstance().setAudioManager(audio);
        // Seeking uses favorites only with this preference on; commit writes it at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useFavoritesForSeek", true).commit();
        StationInfo station = new StationInfo();
        station.publicStationID = 42;
        station.frequencyHz = 101100000;
        station.frequencySubChannel = -1;
        // The current station, local at 101.1 MHz, is not among the favorites.
        station.isLocal = true;
        AppUsageProperties.getInstance().setStationInfo(station);

        Intent command = broadcastAndGetServiceCommand(RadioAdapterIntentBuilder.notificationPrevIntent(app));
        // The seek finds no favorite it can use and sends command 900 flagged as a station error.
        assertEquals(900, command.getIntExtra("RADIO_COMMAND", 0));
        assertTrue(command.getBooleanExtra("STATION_ERROR", false));
    }
}
