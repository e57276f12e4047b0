/*
 * Calls TagStationAPIClient against one StationApiServer started before all tests on a free port
 * and stopped after the last, so every test shares that server. Each test builds its own client
 * for the server's base URL and checks a single lookup: stations near a point, a postal code, or a
 * station's current status.
 */
package com.altelor.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altelor.core.objects.Location;
import com.altelor.core.objects.PostalCodeInfo;
import com.altelor.core.objects.StationInfo;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stationapi.StationApiServer;

/** The client against the station API stand-in, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public class TagStationAPIClientTest {

    private static StationApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StationApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static TagStationAPIClient client() {
        // Passes null where the other tests pass preference storage.
        return new TagStationAPIClient(server.baseUrl(), null).withTestIntegration(true);
    }

    @Test
    public void localStationsAreTheOnesNearTheListener() {
        List<StationInfo> downtown = client().getStations(new Location(39.79, -86.15, System.currentTimeMillis()), false);
        assertFalse(downtown.isEmpty());
        for (StationInfo station : downtown) {
            // Every station returned near downtown belongs to the Indianapolis market.
            assertEquals("Indianapolis, IN", station.market);
        }

        List<StationInfo> mountains = client().getStations(new Location(39.74, -104.99, System.currentTimeMillis()), false);
        // A point far from every market the server knows gets an empty list, not an error.
        assertTrue(mountains.isEmpty());
    }

    @Test(expected = InvalidZipException.class)
    public void anUnknownPostalCodeIsAnInvalidZip() throws Throwable {
        // The test passes only if this call throws InvalidZipException.
        client().getLocationByPostalCode("US", "00000");
    }

    @Test
    public void aStationWhoseCurrentEventIsNotFoundStillComesBack() {
        StationInfo station = new StationInfo();
        station.publicStationID = 999;
        // A station with only an id set and no current event on the server still comes back with
        // that id.
        StationInfo status = client().getCurrentStationStatus(new Location(39.79, -86.15, System.currentTimeMillis()), station).blockingFirst();
        assertEquals(999, status.publicStationID);
    }

    @Test
    public void aKnownPostalCodeGivesItsPlace() throws Throwable {
        PostalCodeInfo info = client().getLocationByPostalCode("US", "60601");
        assertEquals("US", info.country);
        // Latitude is compared within 0.01 degrees.
        assertEquals(41.89, info.latitude, 0.01);
    }
}
