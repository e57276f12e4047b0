/*
 * Drives NewsFeedProvider against an in-process StationApiServer. setUp stores a station download
 * location in preferences, then hands the provider a DatabaseAdapter, a client aimed at the server
 * and those same preferences, so values a test sets later are seen by both provider and client.
 * Each reload is read with blockingFirst, so the test waits for the network round trip before
 * checking the database, the server's request log or the preferences. The cases cover which items
 * are stored, a queued news-type removal being sent before the feed, and emergency alerts
 * appearing once a postal code is registered.
 */
package com.altelor.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.altelor.core.objects.Location;
import com.altelor.core.objects.NewsItem;
import com.altelor.core.serialization.PreferenceJsonParser;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stationapi.StationApiServer;

/** The news feed from the station API stand-in into the database. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedProviderTest {

    /** Indianapolis (stand-in market 1). */
    private static final Location INDIANAPOLIS = new Location(39.7684, -86.1581, System.currentTimeMillis());

    private StationApiServer server;
    private DatabaseAdapter database;
    private NewsFeedProvider provider;
    private PreferenceStorage prefs;

    @Before
    public void setUp() throws Exception {
        server = StationApiServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStorage(context);
        // location services are off (no permission granted): the feed is asked for the place
        // stations were last loaded for
        prefs.setStationDownloadLocation(INDIANAPOLIS);
        database = new DatabaseAdapter(context);
        provider = new NewsFeedProvider();
        // The prefs object is shared by client and provider; later preference writes in a test
        // reach both.
        provider.init(database, new TagStationAPIClient(server.baseUrl(), prefs).withTestIntegration(true), null, prefs, null, false);
        // The location adapter is set after init, before any reload asks for a location.
        provider.setLocationAdapter(new LocationAdapter(context));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> ids(List<NewsItem> items) {
        List<String> ids = new ArrayList<>();
        for (NewsItem item : items) ids.add(item.getId());
        return ids;
    }

    @Test
    public void theFeedNearTheListenerIsStored() {
        // blockingFirst waits until the provider has fetched the feed and written it to the
        // database.
        List<NewsItem> shown = provider.reloadNewsfeed().blockingFirst();

        List<String> stored = ids(database.fetchNewsFeed());
        // The list shown and the rows stored must match in content and order.
        assertEquals(ids(shown), stored);
        // national news and the news of the listener's market, not another market's, nor alerts
        assertTrue(stored.toString(), stored.contains("N1"));
        assertTrue(stored.toString(), stored.contains("N2"));
        assertFalse(stored.toString(), stored.contains("N3"));
        assertFalse(stored.toString(), stored.contains("N4"));
        // The request log proves the items came from the newsfeed endpoint, not from an earlier
        // database state.
        assertTrue(server.requests().contains("/api/v2.1/newsfeed"));
    }

    @Test
    public void aTurnOffTheServerMissedIsSentBeforeTheNextFeed() {
        // A set-up feed id lets the queued removal be sent for that feed before the reload fetches
        // items.
        prefs.setNewsFeedId("feed-1");
        prefs.setIsNewsFeedSetup(true);
        prefs.addToNewsTypeRemovalQueue("songfact", new PreferenceJsonParser(new Gson()));

        List<String> shown = ids(provider.reloadNewsfeed().blockingFirst());

        // N1, which the plain feed includes, is absent once songfact was turned off, and the
        // emptied queue shows the removal was taken off after sending.
        assertFalse(shown.toString(), shown.contains("N1"));
        assertTrue(prefs.getTypeRemovalQueue(new PreferenceJsonParser(new Gson())).isEmpty());
    }

    @Test
    public void registeringAnAlertPostalCodeBringsItsAlerts() {
        prefs.setNewsFeedId("feed-1");
        // Before any postal code is registered no alerts are pending.
        assertTrue(provider.pullNewEmergencyAlerts().isEmpty());

        // The first argument supplies the push token; the single emitted result reports whether
        // registration succeeded.
        assertTrue(provider.updateEmergencyPostCodes(provider -> "push-token", Collections.singletonList("46204"))
                .blockingFirst().wasSuccessful());

        List<NewsItem> alerts = provider.pullNewEmergencyAlerts();
        // N4, kept out of the general feed, arrives only here, as the one alert for the registered
        // code.
        assertEquals(Collections.singletonList("N4"), ids(alerts));
        assertTrue(alerts.get(0).getCardType() == NewsItem.Type.EMERGENCY);
    }
}
