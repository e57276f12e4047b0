/*
 * Feeds ACTION_VIEW intents to DeepLinkHelper and records which listener callback fires. A
 * custom-scheme link with a path opens a station taken from its last segment; one with only an
 * authority opens that page. The opaque form without slashes opens no station. Web links go by
 * their last segment: "station/77" opens station 77 and "open/RecentlyPlayed" opens that page.
 */
package com.altelor.utils.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * View intents on StationsActivity are routed by DeepLinkHelper to a station or a page.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkHelperTest {

    /**
     * Keeps the last argument of each callback; a field stays null when its callback was never
     * called, so tests can assert which of the two fired.
     */
    private static class Recorder implements DeepLinkHelper.DeepLinkPageListener {
        String page;
        String station;

        @Override
        public void openDeepLink(String deepLinkPage) {
            page = deepLinkPage;
        }

        @Override
        public void openDeepLinkStation(String stationId) {
            station = stationId;
        }
    }

    /**
     * Builds a fresh Recorder for each link, so no result carries over between calls.
     */
    private Recorder open(String link) {
        Recorder recorder = new Recorder();
        DeepLinkHelper.INSTANCE.openDeepLinkPage(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), recorder);
        return recorder;
    }

    @Test
    public void altelorLinkWithAStationIdOpensThatStation() {
        Recorder recorder = open("altelor://LiveFM/1234");
        assertEquals("1234", recorder.station);
        assertNull(recorder.page);
    }

    @Test
    public void altelorLinkWithoutAStationOpensItsPage() {
        Recorder recorder = open("altelor://Favorites");
        assertEquals("Favorites", recorder.page);
        assertNull(recorder.station);
    }

    @Test
    public void altelorLinkWithoutSlashesOpensNoStation() {
        Recorder recorder = open("altelor:Favorites");
        // An opaque URI has no authority or path; only the absence of a station is asserted, not
        // which page, if any, opens.
        assertNull(recorder.station);
    }

    @Test
    public void webLinkOpensTheStationOrPageOfItsLastSegment() {
        assertEquals("77", open("https://station-link.example/station/77").station);
        assertEquals("RecentlyPlayed", open("http://station-link.example/open/RecentlyPlayed").page);
    }
}
