/*
 * Runs the ReportingTracker singleton against an in-process StationApiServer and a
 * Robolectric-backed DatabaseAdapter, checking that a listening span is sent only once it has been
 * closed. setUp starts the server on a free port and calls init on the singleton with a client for
 * that server and the database; the singleton outlives each test, so init must run before any
 * tracker call. listeningReports narrows everything the server received to reports of type
 * listening, and the test counts those after each doReport.
 */
package com.altelor.core.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altelor.core.web.TagStationAPIClient;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stationapi.StationApiServer;

/** Listening spans kept in the database and reported to the station API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportingTrackerTest {

    private StationApiServer server;
    private DatabaseAdapter database;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; baseUrl then gives the address the client
        // must use.
        server = StationApiServer.start(0);
        database = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        // The tracker is shared across tests, so it is re-initialised here with this test's server
        // and database each time.
        ReportingTracker.getInstance().init(new TagStationAPIClient(server.baseUrl(), null).withTestIntegration(true), database);
        ReportingTracker.getInstance().isWithTesting();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Other report types the server receives are skipped, so the counts below see only listening
     * spans.
     */
    private List<Map<String, Object>> listeningReports() {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> report : server.reports()) {
            if ("listening".equals(report.get("type"))) found.add(report);
        }
        return found;
    }

    @Test
    public void aClosedListeningSpanIsReportedOnceAndTheOpenOneWaits() {
        ReportingTracker tracker = ReportingTracker.getInstance();
        tracker.startedListeningTo(101);
        // Starting 103 closes the span of 101, so only 101 is complete when the first report runs.
        tracker.startedListeningTo(103);

        tracker.doReport();

        List<Map<String, Object>> reports = listeningReports();
        assertEquals(1, reports.size());
        assertEquals("1", reports.get(0).get("position"));
        String details = String.valueOf(reports.get(0).get("details"));
        assertTrue(details, details.contains("\"101\""));
        assertTrue(details, !details.contains("\"103\""));
        // the server took the batch: its rows are gone, the open span of 103 stays
        assertTrue(database.getStationReporting(null).isEmpty());

        // A second report sends nothing: the rows of 101 were removed and the span of 103 is still
        // open.
        tracker.doReport();
        assertEquals(1, listeningReports().size());

        // stop closes the span of 103, so the next report adds the second listening report, naming
        // 103.
        tracker.stop();
        tracker.doReport();
        assertEquals(2, listeningReports().size());
        assertTrue(String.valueOf(listeningReports().get(1).get("details")).contains("\"103\""));
    }
}
