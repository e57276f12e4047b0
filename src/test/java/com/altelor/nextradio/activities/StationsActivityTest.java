package com.altelor.nextradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.altelor.core.dependencies.INextRadioEventListener;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.fragments.DiscoverArtistFragment;
import com.altelor.nextradio.fragments.FavoritesListFragment;
import com.altelor.nextradio.fragments.LiveGuideFragment;
import com.altelor.nextradio.ottos.NRStationListEvent;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppPreferences;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The main screen: the live guide with the market's stations, its genre filter and its sorts.
 */
@RunWith(RobolectricTestRunner.class)
public class StationsActivityTest extends MainScreenTestBase {

    private RecyclerView guide() {
        return page().getView().findViewById(R.id.gridRecycleView);
    }

    private List<String> guideShowing(int count) throws Exception {
        return await(() -> page() instanceof LiveGuideFragment && page().getView() != null
                && stationRows(guide()).size() == count ? stationRows(guide()) : null);
    }

    @Test
    public void opensOnTheLiveGuideWithTheMarketsStations() throws Exception {
        openMainScreen();

        // the local FM guide: WQRA's HD2 program only streams, so it is not among them
        List<String> rows = guideShowing(3);
        assertTrue(rows.containsAll(Arrays.asList("WIPN Country", "WQRA Rock", "WLDN Pop")));
        assertEquals(activity.getString(R.string.stationsactivity_live_view), activity.getSupportActionBar().getTitle());
        // a phone holds it upright
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /** The process ends: the SDK, the held stations and the sticky events are dropped; the database and the preferences stay. */
    private static void endProcess() throws InterruptedException {
        NextRadioAndroid started = NextRadioAndroid.getInstance();
        // its station request ends with it, and posts nothing into the next process
        Thread request = ReflectionHelpers.getField(started.getCore().getStationProvider(), "mStationUpdateThread");
        if (request != null) request.join();
        started.getCore().stopMq();
        NextRadioApplication.unregisterWithBus(started);
        ReflectionHelpers.setStaticField(NextRadioAndroid.class, "_instance", null);
        StationManager.INSTANCE.setStationsList(new ArrayList<>());
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** A start that stores the market's stations, then what changed by the next start, then the launcher starts the SDK of a new process. */
    private void aStartThenANewProcess(Runnable changed) throws Exception {
        openMainScreen();
        guideShowing(3);
        controller.pause().stop().destroy();
        endProcess();
        changed.run();
        Application app = RuntimeEnvironment.getApplication();
        NextRadioAndroid.getInstance().init(new DatabaseAdapter(app), new PreferenceStorage(app), new DeviceDescriptor(app), new LocationAdapter(app));
    }

    @Test
    public void aReturningUsersGuideFillsInANewProcessAtTheSameSpot() throws Exception {
        // the GPS reports the same spot
        aStartThenANewProcess(() -> { });
        openMainScreen();

        assertTrue(guideShowing(3).containsAll(Arrays.asList("WIPN Country", "WQRA Rock", "WLDN Pop")));
    }

    @Test
    public void withLocationServicesOffAReturningUsersGuideShowsTheStoredStationsUnderTheLocationDialog() throws Exception {
        // the next day the user has switched location services off; the SDK's request fails
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        aStartThenANewProcess(() -> shadowOf(locationManager).setLocationEnabled(false));
        openMainScreen();

        await(() -> activity.getSupportFragmentManager().findFragmentByTag("locationDialog"));
        assertTrue(guideShowing(3).containsAll(Arrays.asList("WIPN Country", "WQRA Rock", "WLDN Pop")));
    }

    @Test
    public void whereTheApiHasNoStationsAReturningUsersGuideKeepsTheStoredStations() throws Exception {
        // the next start is in Montana, where the station API knows no station; a phone without an
        // FM tuner has no basic tuner to turn to
        aStartThenANewProcess(() -> {
            userAt(47.0, -110.0);
            AppPreferences.getInstance().setDeviceFMSupportState(false);
        });
        openMainScreen();

        await(() -> {
            NRStationListEvent event = EventBus.getDefault().getStickyEvent(NRStationListEvent.class);
            return event != null && event.errorCode == INextRadioEventListener.NO_STATIONS_AVAILABLE;
        });
        assertTrue(guideShowing(3).containsAll(Arrays.asList("WIPN Country", "WQRA Rock", "WLDN Pop")));
    }

    @Test
    public void aLinkOpensTheMainScreenOfANewProcessOnThePageItNames() throws Exception {
        // a new process: neither the launcher nor anything else has started the SDK
        endProcess();

        // as a browser sends a tapped link: with its own id as an extra
        openMainScreen(new Intent(Intent.ACTION_VIEW, Uri.parse("altelor://Favorites"))
                .putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome"));

        await(() -> page() instanceof FavoritesListFragment);
    }

    @Test
    public void choosingAGenreFilterNarrowsTheList() throws Exception {
        openMainScreen();
        guideShowing(3);

        // with no filter chosen the action shows no count, and its icon still gives it a width to tap
        View filterAction = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_filter).getActionView();
        assertEquals(View.GONE, filterAction.findViewById(R.id.count_textView).getVisibility());
        assertTrue(filterAction.getWidth() > 0);
        filterAction.performClick();
        // the drawer slides in as the screen is drawn
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        await(() -> {
            screen.draw(canvas);
            return ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.END);
        });

        CheckBox country = await(() -> findCheckBox(activity.findViewById(R.id.filterContent), "Country"));
        country.performClick();

        assertEquals(Arrays.asList("WIPN Country"), guideShowing(1));
    }

    @Test
    public void sortingByGenreReordersTheList() throws Exception {
        openMainScreen();
        guideShowing(3);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_freq));
        List<String> byFrequency = Arrays.asList("WIPN Country", "WQRA Rock", "WLDN Pop");
        assertEquals(byFrequency, await(() -> byFrequency.equals(stationRows(guide())) ? stationRows(guide()) : null));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_genre));
        List<String> byGenre = Arrays.asList("WIPN Country", "WLDN Pop", "WQRA Rock");
        assertEquals(byGenre, await(() -> byGenre.equals(stationRows(guide())) ? stationRows(guide()) : null));
    }

    @Test
    public void theGuidesStationArtIsReportedAsVisualImpressions() throws Exception {
        openMainScreen();
        guideShowing(3);
        Set<String> allTiles = new HashSet<>(Arrays.asList("101", "103", "104"));
        DatabaseAdapter database = new DatabaseAdapter(activity);
        await(() -> guideTiles(database.getVisualImpressionData(null)).equals(allTiles)); // each tile records once loaded

        NextRadioAndroid.getInstance().checkReportingData();
        String details = await(() -> {
            for (Map<String, Object> report : server.reports()) {
                if ("visualImpression".equals(report.get("type"))) return (String) report.get("details");
            }
            return null;
        });
        List<String[]> rows = new Gson().fromJson(details, new TypeToken<List<String[]>>() { }.getType());
        assertEquals(allTiles, guideTiles(rows));
    }

    @Test
    public void theGuidesTilesShowTheirStationsCurrentTrackArt() throws Exception {
        openMainScreen();
        guideShowing(3);

        // a tile shows the art of its station's current track, the station's logo only in its place
        await(() -> {
            for (String path : server.requests()) {
                if (path.startsWith("/images/event")) return path;
            }
            return null;
        });
    }

    @Test
    public void discoversArtistsPageOnWithoutRepeatsAfterTheOtherTab() throws Exception {
        openMainScreen();
        activity.displayFragment(15);
        await(() -> page().getView() != null ? page() : null).getView().findViewById(R.id.artistButton).performClick();
        // the stand-in's 62 artists come 50 a page
        RecyclerView artists = await(() -> artistList(50));
        artists.scrollToPosition(49);
        await(() -> artistList(62));

        // the genre tab and back: the next page is the one after the last shown
        ViewPager tabs = page().getView().findViewById(R.id.disCoverViewPager);
        tabs.setCurrentItem(1);
        tabs.setCurrentItem(0);
        artists.scrollToPosition(61);
        await(() -> Collections.frequency(server.requests(), "/api/v2.1/artists/top") == 3 ? true : null);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(62, artists.getAdapter().getItemCount());
    }

    /** The artist tab's list once it holds count artists. */
    private RecyclerView artistList(int count) {
        for (Fragment tab : page().getChildFragmentManager().getFragments()) {
            if (tab instanceof DiscoverArtistFragment && tab.getView() != null) {
                RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
                if (list.getAdapter() != null && list.getAdapter().getItemCount() == count) return list;
            }
        }
        return null;
    }

    /** Columns: trackingID 1, stationID 5, source 7; the guide's tiles are source 5. */
    private static Set<String> guideTiles(List<String[]> rows) {
        Set<String> tiles = new HashSet<>();
        for (String[] row : rows) {
            if ("5".equals(row[7]) && row[1] != null) tiles.add(row[5]);
        }
        return tiles;
    }

    @Test
    public void theScreensAnalyticsReachTheAppEventsLogger() throws Exception {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        try {
            openMainScreen();
            guideShowing(3);
        } finally {
            FacebookSdk.setIsDebugEnabled(false);
            FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg.startsWith("Created app event") && item.msg.contains("\"_eventName\":\"navigationSelection\"")
                    && item.msg.contains("\"screen\":\"" + activity.getString(R.string.stationsactivity_live_view) + "\"");
        }
        assertTrue(logged);
    }

    private static CheckBox findCheckBox(View view, String text) {
        if (view instanceof CheckBox && text.contentEquals(((CheckBox) view).getText())) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckBox found = findCheckBox(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
