/*
 * Tests SearchPresenter against a station API server started for each test. setUp routes
 * RxAndroid's main-thread work to the trampoline scheduler and starts the SDK with the server's
 * URL and country US. It registers the device, sets a location, and waits for the first non-empty
 * NRStationListEvent, so local stations are stored before the presenter exists. ShownResults
 * records what the presenter tells its view, and tests poll its results() with the SDK test's
 * await. The tests cover a local call-letter match, an artist only the server knows, and an empty
 * query that must make no search request.
 */
package com.altelor.nextradio.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.altelor.sdk.androidSDK.NextRadioAndroidTest.await;

import android.content.Context;

import com.altelor.core.objects.Location;
import com.altelor.nextradio.data.PersonalizeElement;
import com.altelor.nextradio.ottos.NRStationListEvent;
import com.altelor.nextradio.views.SearchView;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;
import stationapi.StationApiServer;

/**
 * The search screen's presenter against the station API stand-in: the local stations of
 * Indianapolis are stored, the server knows every market's stations and artists.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPresenterTest {

    private static final Location INDIANAPOLIS = new Location(39.7684, -86.1581, System.currentTimeMillis());

    private StationApiServer server;
    /**
     * EventBus delivers on the posting thread, which may differ from the test thread that polls
     * this list.
     */
    private final List<Object> stationLists = new CopyOnWriteArrayList<>();
    private final ShownResults view = new ShownResults();
    private SearchPresenter presenter;

    @Before
    public void setUp() throws Exception {
        // The trampoline runs main-thread work at once on the calling thread, so no Android looper
        // is needed for presenter callbacks.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        server = StationApiServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStorage prefs = new PreferenceStorage(context);
        prefs.setTagURL(server.baseUrl());
        NextRadioAndroid sdk = NextRadioAndroid.getInstance();
        sdk.init(new DatabaseAdapter(context), prefs, new DeviceDescriptor(context), new LocationAdapter(context));
        sdk.setCountryCode("US");
        // Registered before setLocation so the station list it causes to be posted is not missed.
        EventBus.getDefault().register(this);
        // Blocks until the device is registered, before the location is set.
        sdk.registerDevice().blockingFirst();
        sdk.setLocation(INDIANAPOLIS);
        // await returns the first non-null value, so setUp waits for a station list to arrive.
        await(() -> stationLists.isEmpty() ? null : stationLists.get(0));
        presenter = new SearchPresenter();
        presenter.setView(view);
    }

    @After
    public void tearDown() {
        // The presenter is torn down before the subscription and server go away.
        presenter.teardown();
        EventBus.getDefault().unregister(this);
        server.stop();
        // Drops the trampoline handler so later tests get the default main-thread scheduler.
        RxAndroidPlugins.reset();
    }

    @Subscribe
    public void onStations(NRStationListEvent event) {
        // Null or empty lists are ignored, so setUp waits for a list that actually holds stations.
        if (event.stationList != null && !event.stationList.isEmpty()) stationLists.add(event);
    }

    @Test
    public void callLettersFindTheLocalStation() throws Exception {
        presenter.onSearchChange("WIPN");
        // results() stays null until a non-empty list is shown, so this waits for the presenter's
        // answer.
        HashMap<String, List<PersonalizeElement>> shown = await(view::results);
        assertTrue(callLetters(shown).contains("WIPN"));
        assertTrue(view.listShown);
    }

    @Test
    public void aServerSideArtistListsTheServersStations() throws Exception {
        // an artist only KSNL (market 3) plays: no Indianapolis station matches the text
        presenter.onSearchChange("Maya Ridgeway");
        HashMap<String, List<PersonalizeElement>> shown = await(view::results);
        // No local station matches, so there is no "Station" group; the one group is keyed by the
        // artist text and holds only KSNL.
        assertFalse(shown.containsKey("Station"));
        assertEquals(1, shown.size());
        assertTrue(shown.containsKey("Maya Ridgeway"));
        assertEquals(java.util.Collections.singletonList("KSNL"), callLetters(shown));
    }

    @Test
    public void anEmptyQueryShowsNoResultsAndSendsNoRequest() throws Exception {
        // Counts earlier search requests first, so only requests made by this query change the
        // number.
        int asked = searchRequests();
        presenter.onSearchChange("");
        ShadowLooper.idleMainLooper();
        // Real time for any background request to reach the server before the counts are compared.
        Thread.sleep(300);
        assertTrue(view.promptShown);
        assertFalse(view.listShown);
        // Null because no list is being shown.
        assertNull(view.results());
        assertEquals(asked, searchRequests());
    }

    /**
     * server.requests() holds every path asked so far, so this count is cumulative over the test.
     */
    private int searchRequests() {
        int count = 0;
        for (String path : server.requests()) {
            if (path.contains("/stations/search")) count++;
        }
        return count;
    }

    /**
     * Flattens all groups in the map's iteration order, which a HashMap leaves unspecified; an
     * exact list comparison is used only with a single group.
     */
    private static List<String> callLetters(HashMap<String, List<PersonalizeElement>> groups) {
        List<String> letters = new ArrayList<>();
        for (List<PersonalizeElement> group : groups.values()) {
            for (PersonalizeElement element : group) letters.add(element.stationInfo.callLetters);
        }
        return letters;
    }

    /** What the search screen was told to show. */
    private static class ShownResults implements SearchView {
        /**
         * Volatile because the presenter may call the view from a thread other than the polling
         * test thread.
         */
        volatile HashMap<String, List<PersonalizeElement>> lists;
        volatile boolean listShown;
        volatile boolean promptShown;

        /** The results last shown, or null while none are. */
        HashMap<String, List<PersonalizeElement>> results() {
            // Null unless the list is shown and non-empty, so awaiting it waits for both.
            return listShown && lists != null && !lists.isEmpty() ? lists : null;
        }

        @Override
        public void setLists(HashMap<String, List<PersonalizeElement>> stationList) {
            // Copied so later changes to the map the presenter passed do not alter what the test
            // reads.
            lists = stationList == null ? null : new HashMap<>(stationList);
        }

        @Override
        public void displayList() {
            listShown = true;
        }

        @Override
        public void hideList() {
            listShown = false;
        }

        /**
         * Left empty: the tests assert nothing about these view states.
         */
        @Override
        public void displayNoResultsView(String search) {
        }

        @Override
        public void hideNoResultsView() {
        }

        @Override
        public void displaySearchPrompt() {
            promptShown = true;
        }

        @Override
        public void hideSearchPrompt() {
            promptShown = false;
        }

        @Override
        public void showDoneLayout() {
        }

        @Override
        public void hideDoneLayout() {
        }

        @Override
        public void displayLoadingView() {
        }

        @Override
        public void hideLoadingView() {
        }

        @Override
        public boolean fromOnBoarding() {
            // The search is treated as outside onboarding.
            return false;
        }
    }
}
