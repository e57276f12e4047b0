/*
 * Drives internet streaming end to end under Robolectric. setUp points the SDK at a local
 * StationApiServer, registers a device, sets a location and waits for the first non-empty station
 * list event. Each test then streams a station the way Now Playing does and polls with await for
 * effects on that server, the SDK or the UI. stream and deliverCommand take the service intent the
 * app started and hand it to one RadioAdapterService, built on first use, so later commands reach
 * the same service. RxJava io work runs on the test's own daemon pool, whose active count tells
 * when background work has settled.
 */
package com.altelor.nextradio.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.altelor.core.objects.Location;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.fmradio.RadioAdapter;
import com.altelor.nextradio.ottos.NRStationListEvent;
import com.altelor.nextradio.services.RadioAdapterService;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.data.schema.tables.StreamFailureTable;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppUsageProperties;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stationapi.StationApiServer;

/**
 * Internet streaming against the station API stand-in, which serves each station's stream with ICY
 * metadata: Now Playing's "stream" choice goes through UserState, the NRStreamAction subscriber and
 * the radio service's stream command to StreamingExoPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingTest {

    /** Indianapolis (stand-in market 1: WQRA 101 streams at /streams/WQRA, its HD2 102 by a .pls playlist). */
    private static final Location INDIANAPOLIS = new Location(39.7684, -86.1581, System.currentTimeMillis());

    /**
     * A fresh server on a free port for each test; its base URL becomes the SDK's tag URL.
     */
    private StationApiServer server;
    private NextRadioAndroid sdk;
    /**
     * Filled by the EventBus subscriber and read by await's polling; a copy-on-write list lets
     * both run without locking.
     */
    private final List<Object> stationLists = new CopyOnWriteArrayList<>();
    /**
     * Stays null until a test delivers its first command, so tearDown destroys only a service that
     * exists.
     */
    private ServiceController<RadioAdapterService> service;
    /**
     * A cached pool, so it is a ThreadPoolExecutor, whose active count the tests read to see when
     * io work is done.
     */
    private ExecutorService io;

    @Before
    public void setUp() throws Exception {
        // Rx main-thread work is posted to the main looper, which await and listenTo idle by hand.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> AndroidSchedulers.from(Looper.getMainLooper()));
        // io threads of its own: a notification's image load of an earlier test waits for ever on a main looper
        // message Robolectric dropped at that test's end
        io = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            // Daemon threads, so io work still waiting when a test ends cannot keep the JVM
            // running.
            thread.setDaemon(true);
            return thread;
        });
        // Every Rx io scheduler is replaced by this pool, which tearDown shuts down.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io));
        server = StationApiServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStorage prefs = new PreferenceStorage(context);
        // From here the SDK's API requests go to the local server.
        prefs.setTagURL(server.baseUrl());
        sdk = NextRadioAndroid.getInstance();
        sdk.init(new DatabaseAdapter(context), prefs, new DeviceDescriptor(context), new LocationAdapter(context));
        sdk.setCountryCode("US");
        EventBus.getDefault().register(this);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AppUsageProperties.getInstance().setAudioManager(audio);
        audio.setWiredHeadsetOn(true);
        // The static radio adapter is set before any service is built, so the service finds it.
        RadioAdapterService.mRadioAdapter = new RadioAdapter();
        // Blocks until device registration emits its first result.
        sdk.registerDevice().blockingFirst();
        sdk.setLocation(INDIANAPOLIS);
        // The location change leads to a station list event; setUp returns only once a non-empty
        // one has arrived, or fails after 20 seconds.
        await(() -> stationLists.isEmpty() ? null : stationLists.get(0));
    }

    @After
    public void tearDown() throws Exception {
        // Only built if the test delivered a command.
        if (service != null) service.destroy();
        sdk.stopListening();
        // the stop runs on an io thread: it lands before the next test listens
        await(() -> ReportingTracker.getInstance().getIsRunning() ? null : true);
        EventBus.getDefault().unregister(this);
        // Sticky events posted during this test are removed so they do not reach later
        // subscribers.
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
        RxAndroidPlugins.reset();
        RxJavaPlugins.reset();
        // Interrupts any pool thread still running.
        io.shutdownNow();
    }

    @Subscribe
    public void onStations(NRStationListEvent event) {
        // Null and empty lists are ignored, so setUp waits for a list that holds stations.
        if (event.stationList != null && !event.stationList.isEmpty()) stationLists.add(event);
    }

    @Test
    public void theStreamPlaysItsUrlAndItsIcyTitleBecomesTheStationsTrack() throws Exception {
        StationInfo station = sdk.getCurrentStationInfo(101);
        Intent command = stream(station);
        // 300 is the command code this path is expected to send for streaming.
        assertEquals(300, command.getIntExtra("RADIO_COMMAND", 0));
        // The stream URL is the station's path on the local server.
        assertEquals(server.baseUrl() + "streams/WQRA", command.getStringExtra("STREAM_URL"));

        // the looked-up track of the stream's title is the playing station's current event
        StationInfo playing = await(() -> {
            StationInfo current = AppUsageProperties.getInstance().getStationInfo();
            NextRadioEventInfo track = current.getCurrentEvent();
            return track != null && server.requests().contains("/api/v2.1/stations/101/events/current/lookup")
                    && !sdk.getSuccessStreamLookup().isEmpty() && sdk.getSuccessStreamLookup().equals(track.UFIDIdentifier) ? current : null;
        });
        assertEquals(101, playing.publicStationID);
        // The stream itself was fetched, not only the lookup.
        assertTrue(server.requests().contains("/streams/WQRA"));
    }

    @Test
    public void anHdChannelThatIsNoFavoriteStreamsWhenStarted() throws Exception {
        StationInfo station = sdk.getCurrentStationInfo(102);
        assertFalse(station.isFavorited);
        // The station is an HD channel and not a favorite, yet starting it must still send command
        // 300.
        UserState.getInstance().startRadio(station, false);
        assertEquals(300, deliverCommand().getIntExtra("RADIO_COMMAND", 0));
    }

    @Test
    public void aPlsPlaylistIsExpandedToItsFirstEntry() throws Exception {
        StationInfo station = sdk.getCurrentStationInfo(102);
        // The command carries the .pls URL itself; the playlist is read only after the command
        // reaches the service.
        assertTrue(stream(station).getStringExtra("STREAM_URL").endsWith("/streams/WQRA-HD2.pls"));

        // The first entry's stream must be requested.
        await(() -> server.requests().contains("/streams/WQRA-HD2") ? station : null);
        // The path ending in -backup is never requested, so only the first entry is used.
        assertFalse(server.requests().contains("/streams/WQRA-HD2-backup"));
    }

    @Test
    public void aPlaylistWhoseFirstServerFailsPlaysFromItsSecond() throws Exception {
        // A second server on loopback serves the playlist: any path ending in .m3u gets 200 with
        // the list, and every other path gets 404.
        HttpServer playlists = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + playlists.getAddress().getPort() + "/";
        // The first entry, base + "gone", answers 404, and the second is the working stream on the
        // station server.
        byte[] list = (base + "gone\n" + server.baseUrl() + "streams/WQRA\n").getBytes(StandardCharsets.UTF_8);
        playlists.createContext("/", exchange -> {
            boolean isList = exchange.getRequestURI().getPath().endsWith(".m3u");
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(isList ? 200 : 404, isList ? list.length : -1);
            if (isList) exchange.getResponseBody().write(list);
            exchange.close();
        });
        playlists.start();
        try {
            StationInfo station = sdk.getCurrentStationInfo(101);
            // The station's stream URL is replaced by the playlist URL before streaming.
            station.streamUrl = base + "WQRA.m3u";
            stream(station);
            // Passes only once the player has moved on to the playlist's second entry.
            await(() -> server.requests().contains("/streams/WQRA") ? station : null);
        } finally {
            playlists.stop(0);
        }
    }

    @Test
    public void anUnreachableStreamEndsInTheStreamError() throws Exception {
        StationInfo station = sdk.getCurrentStationInfo(101);
        // The server stops before streaming, so the stream URL cannot be reached.
        server.stop();
        stream(station);

        String error = RuntimeEnvironment.getApplication().getString(R.string.stream_issue_error_message);
        // Waits for the toast that shows the stream issue message.
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()) ? error : null);
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        // The failure rows are read back under batch id "b", set just before.
        db.updateBatchId(StreamFailureTable.tableName, "b");
        boolean reported = false;
        for (String[] row : db.getStreamFailures("b")) {
            // A row counts only when it holds both this station's stream URL and "ERROR".
            reported |= Arrays.asList(row).contains(station.getStreamUrl()) && Arrays.asList(row).contains("ERROR");
        }
        assertTrue(reported);
    }

    @Test
    public void twoStationsAndAStopReportOneSpanEachWithItsEventClosedAtTheStop() throws Exception {
        // Station 104 follows 101, so the second span's previous station must be 101.
        NextRadioEventInfo first = listenTo(101);
        NextRadioEventInfo second = listenTo(104);
        UserState.getInstance().stopStream();
        deliverCommand();
        // the stop runs on an io thread and clears the running flag before it closes the span
        await(() -> !ReportingTracker.getInstance().getIsRunning() && ((ThreadPoolExecutor) io).getActiveCount() == 0 ? true : null);

        // Reporting data goes to the server, where await polls until a report of type "listening"
        // arrives.
        sdk.checkReportingData();
        String details = await(() -> {
            for (Map<String, Object> report : server.reports()) {
                if ("listening".equals(report.get("type"))) return (String) report.get("details");
            }
            return null;
        });
        // The details are a JSON array of rows, each a list of strings.
        List<List<String>> rows = new Gson().fromJson(details, new TypeToken<List<List<String>>>() { }.getType());
        // columns: trackID 3, isClosed 4, publicStationID 5, previousPublicStationID 6, market 10, lastUFID 12
        assertEquals(2, rows.size());
        // The first span is closed ("1"), has no previous station (null), is in market "1" and
        // ends with the event looked up for it.
        assertEquals(Arrays.asList(first.trackingID, "1", "101", null, "1", first.UFIDIdentifier), span(rows.get(0)));
        assertEquals(Arrays.asList(second.trackingID, "1", "104", "101", "1", second.UFIDIdentifier), span(rows.get(1)));
    }

    /**
     * Keeps columns 3, 4, 5, 6, 10 and 12 in that order, matching the layout named above the
     * assertions.
     */
    private static List<String> span(List<String> row) {
        return Arrays.asList(row.get(3), row.get(4), row.get(5), row.get(6), row.get(10), row.get(12));
    }

    /** Streams the station as Now Playing's "stream" choice does, and hands the command the app sends to the service. */
    private Intent stream(StationInfo station) {
        UserState.getInstance().postNowPlayingActivityAction(station, false);
        return deliverCommand();
    }

    /** The command the app started the radio service with goes to the service (created once). */
    private Intent deliverCommand() {
        // Takes the next service start that the application recorded.
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is built and created only once; later commands reach the same instance.
        if (service == null) service = Robolectric.buildService(RadioAdapterService.class, command).create();
        // Delivers the command with flags 0 and start id 1.
        service.withIntent(command).startCommand(0, 1);
        return command;
    }

    /**
     * Streams the station until its stream's title was looked up as its current event, and lets the SDK's io work
     * and the main thread take that in (the notification makes its station the app's), as a phone does before the
     * next tap.
     */
    private NextRadioEventInfo listenTo(int stationId) throws Exception {
        stream(sdk.getCurrentStationInfo(stationId));
        // Waits for the last current event to belong to this station and to carry the UFID of the
        // SDK's last successful lookup.
        NextRadioEventInfo looked = await(() -> {
            NextRadioEventInfo event = NextRadioSDKWrapperProvider.mLastCurrentEvent;
            return event != null && event.stationInfo.publicStationID == stationId
                    && sdk.getSuccessStreamLookup().equals(event.UFIDIdentifier) ? event : null;
        });
        // Waits until no io thread is busy, then runs the main looper's queued tasks so the
        // notification's effects land before the next step.
        await(() -> ((ThreadPoolExecutor) io).getActiveCount() == 0 ? true : null);
        shadowOf(Looper.getMainLooper()).idle();
        return looked;
    }

    /** ExoPlayer's threads wait on the clock Robolectric keeps: each round lets it move on. */
    private static <T> T await(Callable<T> check) throws Exception {
        // Polls for at most 20 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the main looper on by 100 ms of Robolectric's clock, running the
            // tasks that come due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T result = check.call();
            if (result != null) return result;
            // A short real sleep gives the player and io threads time to move before the next
            // check.
            Thread.sleep(20);
        }
        // Thrown when no check returned non-null in time, which fails the test.
        throw new AssertionError("timed out");
    }
}
