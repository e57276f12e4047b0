/*
 * Exercises the SDK singleton end to end against a local HTTP server that is started on a free
 * port for each test. The server's base URL is stored as the tag URL before init. Rx main-thread
 * scheduling is replaced by the trampoline, so work meant for the main thread runs inline. The
 * subscriber methods capture SDK EventBus posts into a thread-safe list. Tests either block on an
 * Observable or poll with await, which idles the main looper and retries a check for up to ten
 * seconds.
 */
package com.altelor.sdk.androidSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.altelor.core.interfaces.IPostalCodeInfoListener;
import com.altelor.core.objects.ArtistList;
import com.altelor.core.objects.GenreArtist;
import com.altelor.core.objects.Location;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.PostalCodeInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.ottos.NRDeepLinkStationInfoEvent;
import com.altelor.nextradio.ottos.NRRecentlyPlayed;
import com.altelor.nextradio.ottos.NRRecommendedStationListEvent;
import com.altelor.nextradio.ottos.NRStationListEvent;
import com.altelor.nextradio.ottos.NRStationListenEvent;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;
import stationapi.StationApiServer;

/**
 * The SDK's jobs through NextRadioAndroid and NextRadioCore, against the station API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NextRadioAndroidTest {

    /** Indianapolis (stand-in market 1: WQRA 101/102, WIPN 103, WLDN 104). */
    private static final Location INDIANAPOLIS = new Location(39.7684, -86.1581, System.currentTimeMillis());

    private StationApiServer server;
    private NextRadioAndroid sdk;
    private DatabaseAdapter database;
    /**
     * EventBus may deliver from a background thread while firstOf iterates on the test thread. A
     * copy-on-write list lets that iteration work on a snapshot instead of failing.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Both the init handler and the runtime handler are replaced, so the main-thread scheduler
        // is the trampoline whether it is created now or already exists; tearDown undoes this with
        // reset.
        RxAndroidPlugins.setInitMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Port 0 lets the system choose a free port, and baseUrl reports the one chosen.
        server = StationApiServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStorage prefs = new PreferenceStorage(context);
        // Written to the preferences object that init receives next, so the SDK's requests reach
        // this test's server.
        prefs.setTagURL(server.baseUrl());
        database = new DatabaseAdapter(context);
        // getInstance returns the same object in every test; init rewires it with this test's
        // database, preferences, device and location adapters.
        sdk = NextRadioAndroid.getInstance();
        sdk.init(database, prefs, new DeviceDescriptor(context), new LocationAdapter(context));
        // Clears sticky events left on the process-wide default bus before this instance
        // subscribes.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregisters first so no late post reaches a finished test, then stops the server and
        // restores the default Rx schedulers.
        EventBus.getDefault().unregister(this);
        server.stop();
        RxAndroidPlugins.reset();
    }

    @Subscribe
    public void onEvent(NRStationListEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(NRRecommendedStationListEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(NRDeepLinkStationInfoEvent event) {
        events.add(event);
    }

    @Test
    public void registersTheDeviceAndKeepsItsIdOnUpdate() {
        // Starts unregistered. registerDevice emits true once the server accepts the device, after
        // which isFullyRegistered holds and a device id is available.
        assertFalse(sdk.isFullyRegistered());
        assertTrue(sdk.registerDevice().blockingFirst());
        assertTrue(sdk.isFullyRegistered());
        String deviceId = sdk.getDeviceID();
        assertNotNull(deviceId);
        // registered already: the update (PUT) keeps the id
        assertTrue(sdk.registerDevice().blockingFirst());
        assertEquals(deviceId, sdk.getDeviceID());
    }

    @Test
    public void loadsTheStationsOfAChosenLocation() throws Exception {
        sdk.registerDevice().blockingFirst();
        sdk.setLocation(INDIANAPOLIS);
        // withStations is true, so list events whose list is null or empty are skipped and the
        // wait lasts until a populated list arrives.
        NRStationListEvent list = await(() -> firstOf(NRStationListEvent.class, true));
        assertEquals(0, list.errorCode);
        assertTrue(list.updatedFromNetwork);
        assertTrue(callLetters(list.stationList).contains("WIPN"));
        // WCKJ is returned by the streamable search below but must not be in this location's list,
        // so the list is filtered by market.
        assertFalse(callLetters(list.stationList).contains("WCKJ"));
    }

    @Test
    public void searchesStoredStationsAndTheServer() throws Exception {
        storeIndianapolisStations();
        // Lower-case "wipn" matches the stored WIPN, so the local search ignores case. A
        // frequency-like query also finds exactly one stored station, and "zzz" finds none.
        List<StationInfo> local = sdk.searchLocalStations("wipn").toList().blockingGet();
        assertEquals(1, local.size());
        assertEquals(103, local.get(0).publicStationID);
        assertTrue(sdk.searchLocalStations("93.5").toList().blockingGet().size() == 1);
        assertTrue(sdk.searchLocalStations("zzz").toList().blockingGet().isEmpty());

        // Unlike the local search, this asks the server and finds a station outside the stored
        // market.
        List<StationInfo> remote = sdk.searchStreamableStations("Chicago's Alternative").toList().blockingGet();
        assertTrue(callLetters(remote).contains("WCKJ"));
    }

    @Test
    public void currentEventAndRecentlyPlayedOfAStation() throws Exception {
        storeIndianapolisStations();
        sdk.currentEventStreamImmediate(103, false);
        // The observable may emit events for other stations or without a title first. The filter
        // waits for station 103 with a title, and the timeout makes blockingFirst fail after ten
        // seconds instead of hanging.
        NRStationListenEvent listen = sdk.getRadioEventObservable()
                .filter(e -> e.hasAttachedStation() && e.currentEvent.stationInfo.publicStationID == 103
                        && e.currentEvent.title != null).timeout(10, TimeUnit.SECONDS).blockingFirst();
        assertEquals(103, listen.currentEvent.stationInfo.publicStationID);
        assertNotNull(listen.currentEvent.title);

        // Uses the station attached to the listen event to ask for its recently played list; the
        // first entry must belong to that same station.
        NRRecentlyPlayed recent = sdk.getRecentlyPlayedList(listen.currentEvent.stationInfo).blockingFirst();
        assertTrue(recent.isAvailable());
        assertFalse(recent.recentlyPlayed.isEmpty());
        assertEquals(103, recent.recentlyPlayed.get(0).stationInfo.publicStationID);
    }

    @Test
    public void genresArtistsAndRecommendedStations() throws Exception {
        sdk.registerDevice().blockingFirst();
        ArrayList<GenreArtist> genres = sdk.getGenres().blockingFirst();
        // Nine genres and fifty artists for genre index 0 are the counts the test server returns.
        assertEquals(9, genres.size());
        ArtistList artists = sdk.getArtists(0).blockingFirst();
        assertEquals(50, artists.getGenreArtists().size());

        GenreArtist country = genres.get(1);
        // The genre is favourited before the artist, and the id list keeps that order: the genre
        // id at index 0, the artist id at index 1.
        sdk.updatePersonalizeItemFavorite(country, true);
        sdk.updatePersonalizeItemFavorite(artists.getGenreArtists().get(0), true);
        assertTrue(sdk.getGenres().blockingFirst().get(1).isFavorited());
        ArrayList<String> ids = sdk.getGenreArtistFavListIds().blockingFirst();
        assertEquals(String.valueOf(country.getID()), ids.get(0));
        assertEquals(String.valueOf(artists.getGenreArtists().get(0).getID()), ids.get(1));

        // The result is posted on EventBus, not returned, so it is collected through the
        // subscriber and await.
        sdk.getRecommendedStations(ids.get(0), ids.get(1));
        // withStations is false here because firstOf casts to NRStationListEvent only when that
        // flag is true.
        NRRecommendedStationListEvent recommended = await(() -> firstOf(NRRecommendedStationListEvent.class, false));
        assertFalse(recommended.stationList.isEmpty());
    }

    @Test
    public void looksUpAPostalCode() throws Exception {
        sdk.registerDevice().blockingFirst();
        List<Object> results = new CopyOnWriteArrayList<>();
        // The callbacks may run off the test thread, so they write into a thread-safe list that
        // the awaits below drain.
        IPostalCodeInfoListener listener = new IPostalCodeInfoListener() {
            @Override
            public void onPostalCodeInfoReceived(PostalCodeInfo info) {
                results.add(info);
            }

            @Override
            public void onInvalidZip() {
                results.add("invalid");
            }

            @Override
            public void onNetworkUnavailable() {
                results.add("network");
            }
        };
        sdk.requestPostalCodeInfo("46204", "US", listener);
        // Removing the found result leaves the list empty, so the second lookup's await sees only
        // its own answer.
        Object found = await(() -> results.isEmpty() ? null : results.remove(0));
        assertTrue(found instanceof PostalCodeInfo);
        assertEquals("US", ((PostalCodeInfo) found).country);

        sdk.requestPostalCodeInfo("00000", "US", listener);
        // The all-zero code is expected to reach onInvalidZip rather than a PostalCodeInfo.
        assertEquals("invalid", await(() -> results.isEmpty() ? null : results.remove(0)));
    }

    @Test
    public void deepLinkedStationNotStoredComesFromTheServer() throws Exception {
        sdk.registerDevice().blockingFirst();
        // No location was set, so station 301 is not in the database and the SDK must fetch it
        // from the server and post the result.
        sdk.playStationWithDeepLinkUrl(301);
        NRDeepLinkStationInfoEvent event = await(() -> firstOf(NRDeepLinkStationInfoEvent.class, false));
        assertEquals(301, event.data.publicStationID);
        assertEquals("KSNL", event.data.callLetters);
        // now stored: the next deep link is answered from the database
        assertEquals("KSNL", database.fetchStationByID(301).callLetters);
    }

    @Test
    public void streamMetadataBecomesTheCurrentEvent() throws Exception {
        storeIndianapolisStations();
        // Reads station 101 from the database filled by storeIndianapolisStations.
        StationInfo station = sdk.getCurrentStationInfo(101);
        sdk.updateStreamMetadata(station, "Maya Ridgeway", "Some Unknown Song");
        // The title matches none the server knows, so the filter waits for the event built from
        // the supplied metadata.
        NRStationListenEvent listen = sdk.getRadioEventObservable()
                .filter(e -> e.currentEvent != null && "Some Unknown Song".equals(e.currentEvent.title))
                .timeout(10, TimeUnit.SECONDS).blockingFirst();
        NextRadioEventInfo event = listen.currentEvent;
        assertEquals("Maya Ridgeway", event.artist);
        assertEquals(101, event.stationInfo.publicStationID);
    }

    @Test
    public void marksAndReadsFavourites() throws Exception {
        storeIndianapolisStations();
        StationInfo wipn = sdk.getCurrentStationInfo(103);
        sdk.updateFavoriteStatus(wipn, true);
        // Marking one station yields exactly that favourite. Unmarking it below leaves the list
        // empty, so the flag is cleared, not only set.
        List<StationInfo> favourites = sdk.loadFavorites().toList().blockingGet();
        assertEquals(1, favourites.size());
        assertEquals(103, favourites.get(0).publicStationID);

        sdk.updateFavoriteStatus(wipn, false);
        assertTrue(sdk.loadFavorites().toList().blockingGet().isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private void storeIndianapolisStations() throws Exception {
        // Registers, sets the location and waits for a non-empty station list, so the database
        // holds that market's stations before the test searches it.
        sdk.registerDevice().blockingFirst();
        sdk.setLocation(INDIANAPOLIS);
        await(() -> firstOf(NRStationListEvent.class, true));
    }

    @SuppressWarnings("unchecked")
    private <T> T firstOf(Class<T> type, boolean withStations) {
        for (Object event : events) {
            if (type.isInstance(event)) {
                if (!withStations || ((NRStationListEvent) event).stationList != null
                        && !((NRStationListEvent) event).stationList.isEmpty()) {
                    return (T) event;
                }
            }
        }
        return null;
    }

    private static List<String> callLetters(List<StationInfo> stations) {
        List<String> letters = new ArrayList<>();
        for (StationInfo station : stations) letters.add(station.callLetters);
        return letters;
    }

    /**
     * Polls every 50 ms for up to ten seconds of wall-clock time. Each round idles the main looper
     * so posted work runs, then calls check. The first non-null result is returned; an exception
     * from check propagates, and a timeout throws AssertionError. Example: a check that answers on
     * its third call returns after about 100 ms of sleeps.
     */
    public static <T> T await(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T result = check.call();
            if (result != null) return result;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
