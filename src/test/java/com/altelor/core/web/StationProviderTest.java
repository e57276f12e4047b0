/*
 * Tests when StationProvider fetches the station list again, with every dependency replaced by a
 * dynamic Proxy from fake that logs each call name in calls, its arguments in lastArgs, and
 * answers from the answers map or a zero default. refresh seeds an in-memory list as the database,
 * sets how long ago stations were downloaded, wires the fakes into a new provider, calls
 * retrieveStations and waits on the finished latch, which the proxy opens at the first outcome
 * callback. Each test then reads the call log: whether getStations ran, and onStationsChanged's
 * arguments, the station list first and a flag that was false when the stored list was kept and
 * true after a fetch.
 */
package com.altelor.core.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altelor.core.dependencies.IDatabaseAdapter;
import com.altelor.core.dependencies.ILocationAdapter;
import com.altelor.core.dependencies.INextRadioEventListener;
import com.altelor.core.dependencies.IPreferenceStorage;
import com.altelor.core.interfaces.ITagStationAPIClient;
import com.altelor.core.objects.Location;
import com.altelor.core.objects.StationInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StationProvider's rules for when the station list is fetched again from the station API. */
@RunWith(RobolectricTestRunner.class)
public class StationProviderTest {
    private static final long HOUR = 60L * 60 * 1000;
    private static final Location HERE = new Location(39.77, -86.16, System.currentTimeMillis());

    /**
     * Synchronized because the provider may call the fakes off the test thread before the latch
     * opens.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keeps only the newest arguments per method name; a repeated call overwrites the earlier
     * ones.
     */
    private final Map<String, Object[]> lastArgs = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Function<Object[], Object>> answers = new HashMap<>();
    /**
     * A count of one means the first outcome callback releases the test; later ones find the latch
     * already open.
     */
    private final CountDownLatch finished = new CountDownLatch(1);
    private final ArrayList<StationInfo> database = new ArrayList<>();

    /** An interface whose calls are recorded and answered from {@link #answers} (else a default). */
    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            calls.add(name);
            lastArgs.put(name, args);
            // Method names such as onStationsChanged and onStationUpdateFailed begin with
            // onStation, so any outcome, success or failure, ends the wait.
            if (name.startsWith("onStation") || name.equals("onNoStationsAvailable")) finished.countDown();
            if (answers.containsKey(name)) return answers.get(name).apply(args);
            // Primitive return types get zero or false because a null return from a proxy for a
            // primitive method would throw on unboxing; toString names the interface and
            // everything else returns null.
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == long.class) return 0L;
            if (r == int.class) return 0;
            if (r == double.class) return 0.0;
            return name.equals("toString") ? type.getSimpleName() : null;
        });
    }

    /**
     * All stations share one frequency and differ only in id.
     */
    private static StationInfo station(int id) {
        StationInfo s = new StationInfo();
        s.publicStationID = id;
        s.frequencyHz = 97100000;
        return s;
    }

    /** Stations already stored, downloaded downloadAge ago; the API answers with two stations. */
    private void refresh(int stored, long downloadAge, boolean forceNetwork) throws Exception {
        // Stored stations get ids 1 to stored, apart from the ids 101 and 102 the API returns.
        for (int i = 0; i < stored; i++) database.add(station(i + 1));
        long downloadTime = System.currentTimeMillis() - downloadAge;
        // A copy is returned so stations added later through putStationInfo do not change a list
        // the provider already holds.
        answers.put("fetchStations", args -> new ArrayList<>(database));
        // Saving appends to the same list and reports row id 1.
        answers.put("putStationInfo", args -> { database.add((StationInfo) args[0]); return 1L; });
        answers.put("getStationDownloadTime", args -> downloadTime);
        answers.put("getStationDownloadLocation", args -> HERE);
        answers.put("locationServicesAvailable", args -> true);
        // putIfAbsent lets a test set getLastLocation before calling refresh, as the forced case
        // does with null.
        answers.putIfAbsent("getLastLocation", args -> HERE);
        answers.put("getStations", args -> new ArrayList<>(java.util.Arrays.asList(station(101), station(102))));

        StationProvider provider = new StationProvider().withTestCase(true);
        provider.init(fake(IDatabaseAdapter.class), fake(IPreferenceStorage.class), fake(ITagStationAPIClient.class),
                fake(INextRadioEventListener.class), false);
        provider.setUpLocationAdapter(fake(ILocationAdapter.class));
        provider.retrieveStations(forceNetwork, null);
        // Fails after ten seconds if the provider never reported an outcome.
        assertTrue("no outcome reported", finished.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void aListYoungerThanFiveDaysIsKept() throws Exception {
        // Four days old with three stored: no fetch, and the three stored stations are passed on
        // with false.
        refresh(3, 4 * 24 * HOUR, false);
        assertFalse(calls.contains("getStations"));
        assertEquals(false, lastArgs.get("onStationsChanged")[1]);
        assertEquals(3, ((List<?>) lastArgs.get("onStationsChanged")[0]).size());
    }

    @Test
    public void aFiveDayOldListIsFetchedAgain() throws Exception {
        // A list aged five days, plus the few milliseconds before the provider checks, is fetched
        // again and its download time renewed.
        refresh(3, 5 * 24 * HOUR, false);
        assertTrue(calls.contains("getStations"));
        assertTrue(calls.contains("setStationDownloadTime"));
        assertEquals(true, lastArgs.get("onStationsChanged")[1]);
    }

    @Test
    public void anEmptyListIsFetchedWithoutBeingForced() throws Exception {
        // An empty store is fetched even one hour after the last download; the list passed on
        // holds the API's two stations.
        refresh(0, HOUR, false);
        assertTrue(calls.contains("getStations"));
        assertEquals(2, ((List<?>) lastArgs.get("onStationsChanged")[0]).size());
    }

    @Test
    public void aForcedRefreshDropsTheCachedFixAndAsksForOneAtMostFiveMinutesOld() throws Exception {
        // With no location available the forced refresh has nothing to fetch for.
        answers.put("getLastLocation", args -> null);
        refresh(3, HOUR, true);
        // The stored location must be dropped before a new one is requested, or the old one could
        // be returned.
        assertTrue(calls.indexOf("invalidateLocation") < calls.indexOf("getLastLocation"));
        assertTrue(calls.contains("invalidateLocation"));
        // The request carries 300000 ms, five minutes, as the largest allowed age and 10000 ms as
        // its second limit.
        assertArrayEquals(new Object[]{5 * 60 * 1000L, 10 * 1000L}, lastArgs.get("getLastLocation"));
        // no fix within those limits: failure code 1, nothing fetched
        assertEquals(1, lastArgs.get("onStationUpdateFailed")[0]);
        assertFalse(calls.contains("getStations"));
    }
}
