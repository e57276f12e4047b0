package com.altelor.nextradio.activities;

import com.altelor.nextradio.data.StationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen where the station API stand-in has no market (Denver): the guide asks for the
 * hot stations.
 */
@RunWith(RobolectricTestRunner.class)
public class HotStationsTest extends MainScreenTestBase {

    @Override
    protected void placeUser() {
        userAt(39.7392, -104.9903);
    }

    @Test
    public void whereTheStandInHasNoMarketTheGuideAsksForHotStations() throws Exception {
        openMainScreen();

        await(() -> server.requests().contains("/api/v2.1/stations/top"));
        await(StationManager.INSTANCE::isHotStationsAvailable);
    }
}
