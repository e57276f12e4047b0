/*
 * Checks DatabaseAdapter on Robolectric's SQLite: station storage and ordering, favourites that
 * outlive a new market's list, and the search-query batch cycle. Two adapters built on the same
 * application context see the same data: the second adapter finds the favourite the first one
 * wrote. station() builds a minimal StationInfo with sub-channel -1. frequencies() reduces a
 * result to its frequencyHz values so that order can be compared.
 */
package com.altelor.sdk.androidSDK.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.altelor.core.objects.StationInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static StationInfo station(int id, int frequencyHz, String callLetters, String market) {
        StationInfo station = new StationInfo();
        station.publicStationID = id;
        station.frequencyHz = frequencyHz;
        station.frequencySubChannel = -1;
        station.callLetters = callLetters;
        station.market = market;
        return station;
    }

    private static List<Integer> frequencies(List<StationInfo> stations) {
        List<Integer> frequencies = new ArrayList<>();
        for (StationInfo station : stations) frequencies.add(station.frequencyHz);
        return frequencies;
    }

    @Test
    public void favouriteComesBackAfterReopeningAndOutlivesTheNextStationList() {
        DatabaseAdapter db = new DatabaseAdapter(context);
        db.putStationInfo(station(11, 93300000, "KBCO", "Denver"), -1, false);
        db.putStationInfo(station(12, 97300000, "KBPI", "Denver"), -1, false);
        StationInfo favourite = station(11, 93300000, "KBCO", "Denver");
        favourite.isFavorited = true;
        // Returns 1, one row changed, because exactly one stored station matches the favourited
        // KBCO.
        assertEquals(1, db.updateStationFavoriteStatus(favourite, false));

        // a new station list for another market, stored as StationProvider stores one
        DatabaseAdapter reopened = new DatabaseAdapter(context);
        // invalidateNonFavoritedStations drops KBPI but keeps the favourited KBCO. The existing
        // stations are then marked non-local before the Boulder station is added.
        reopened.invalidateNonFavoritedStations();
        reopened.markExistingStationsAsNonLocal();
        reopened.putStationInfo(station(21, 101100000, "KXXX", "Boulder"), -1, false);

        List<StationInfo> favourites = reopened.fetchFavoritedStations();
        assertEquals(1, favourites.size());
        assertEquals("KBCO", favourites.get(0).callLetters);
        assertTrue(favourites.get(0).isFavorited);
        // the favourite stays listed, the other Denver station is gone with its list
        List<Integer> listed = frequencies(reopened.fetchStations(false, "frequency", false));
        // Two rows: KBCO kept for being a favourite and KXXX newly stored, with KBPI gone.
        assertEquals(2, listed.size());
        assertTrue(listed.contains(93300000) && listed.contains(101100000));
    }

    @Test
    public void stationsOfAMarketComeBackInFrequencyOrder() {
        DatabaseAdapter db = new DatabaseAdapter(context);
        db.putStationInfo(station(3, 106700000, "KBCO", "Denver"), -1, false);
        db.putStationInfo(station(1, 88500000, "KUVO", "Denver"), -1, false);
        db.putStationInfo(station(2, 97300000, "KBPI", "Denver"), -1, false);
        // the same station again from the next list is stored once
        db.putStationInfo(station(2, 97300000, "KBPI", "Denver"), -1, false);

        // Three rows are expected although four puts were made, which confirms the repeated
        // station was stored once.
        List<StationInfo> stations = db.fetchStations(false, "frequency", false);

        // Inserted as 106.7, 88.5 and 97.3 MHz, the rows come back ascending: 88.5, 97.3, 106.7.
        assertEquals(java.util.Arrays.asList(88500000, 97300000, 106700000), frequencies(stations));
        // A newly put station is read back as both local and valid.
        assertTrue(stations.get(0).isLocal && stations.get(0).isValid);
        assertEquals("Denver", stations.get(1).market);
    }

    @Test
    public void searchQueryIsRecordedAndSentByBatch() {
        DatabaseAdapter db = new DatabaseAdapter(context);
        db.recordSearchQuery("kbco", 3, 11);

        // A null batch id selects queries not yet assigned to a batch. Each row comes back as a
        // String array holding the stored values as text, such as "3" and "11".
        ArrayList<String[]> waiting = db.getSearchQuries(null);
        assertEquals(1, waiting.size());
        assertTrue(java.util.Arrays.asList(waiting.get(0)).containsAll(java.util.Arrays.asList("kbco", "3", "11")));

        String batch = db.getNewBatchId();
        // Assigning the batch moves the waiting query into it: afterwards the unbatched lookup is
        // empty and the batch lookup holds that one row.
        db.updateBatchId("SearchQuery", batch);
        assertEquals(batch, db.getBatchId("SearchQuery"));
        assertEquals(0, db.getSearchQuries(null).size());
        assertEquals(1, db.getSearchQuries(batch).size());

        // Clearing by batch id deletes that batch's rows.
        db.clearSearchQuries(batch);
        assertEquals(0, db.getSearchQuries(batch).size());
    }
}
