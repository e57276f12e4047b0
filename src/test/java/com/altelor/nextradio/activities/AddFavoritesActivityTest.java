/*
 * Exercises the add-favorites step with the SDK in the state earlier onboarding leaves it:
 * initialised against the test server, device registered, location set, and a non-empty station
 * list posted as a sticky event. One test checks that the grid's last station starts below the
 * visible end, looks that station up on the search screen, taps it, and expects the grid to show
 * it fully once the result returns. The other taps the first station tile, saves, and expects the
 * favourite stored, the main screen started with the first-run flag, onboarding marked finished
 * and the screen finishing. openGrid builds the screen in touch mode with the first-run extra.
 */
package com.altelor.nextradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.altelor.nextradio.activities.MainScreenTestBase.await;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.altelor.core.objects.Location;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.BaseListAdapter;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.StationElement;
import com.altelor.nextradio.ottos.NRStationListEvent;
import com.altelor.nextradio.util.ActivityHelper;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stationapi.StationApiServer;

/**
 * The Java-era add-favorites step of onboarding: the local stations, grouped by genre, are picked
 * on the grid, saved, and the main screen opens; against the station API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFavoritesActivityTest {

    private StationApiServer server;
    private ActivityController<AddFavoritesActivity_> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which baseUrl() reports.
        server = StationApiServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        new PreferenceStorage(app).setTagURL(server.baseUrl());
        EventBus.getDefault().removeAllStickyEvents();
        // what the earlier onboarding steps did: the SDK runs (built afresh over this test's
        // application), the device is registered and Indianapolis' stations (the stand-in's
        // market 1) are known
        NextRadioAndroid sdk = NextRadioAndroid.getInstance();
        sdk.init(new DatabaseAdapter(app), new PreferenceStorage(app), new DeviceDescriptor(app), new LocationAdapter(app));
        // Blocks until registration answers, so the location below is set on a registered device.
        sdk.registerDevice().blockingFirst();
        sdk.setLocation(new Location(39.7684, -86.1581, System.currentTimeMillis()));
        // Polls until the sticky station list event holds at least one station; the lambda's false
        // keeps await waiting.
        await(() -> {
            NRStationListEvent list = EventBus.getDefault().getStickyEvent(NRStationListEvent.class);
            return list != null && list.stationList != null && !list.stationList.isEmpty();
        });
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void aStationPickedInSearchComesBackToTheGrid() throws Exception {
        AddFavoritesActivity_ activity = openGrid();
        // More than one child means the grid has laid out more than one row, not only a single
        // first item.
        RecyclerView grid = await(() -> {
            RecyclerView list = activity.findViewById(R.id.list);
            return list != null && list.getChildCount() > 1 ? list : null;
        });
        // the grid's last station, below the screen's end
        List<ListElement> elements = ((BaseListAdapter<?>) grid.getAdapter()).getList();
        // The cast assumes the list ends with a station element, not a genre header.
        StationInfo last = ((StationElement) elements.get(elements.size() - 1)).station;
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // Precondition for the final check: the last station is not fully visible yet, so seeing
        // it later shows the grid scrolled.
        assertTrue(layout.findLastCompletelyVisibleItemPosition() < elements.size() - 1);

        // the search field opens the search screen, where the station is looked up and tapped
        activity.findViewById(R.id.search_edit_text).requestFocus();
        Intent searchIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The search screen must be told it was started from the favourites grid; the default of
        // -1 makes a missing extra fail.
        assertEquals(com.altelor.utils.ActivityHelper.IS_FROM_DISCOVER,
                searchIntent.getIntExtra(com.altelor.utils.ActivityHelper.FROM_FAV_STATIONS, -1));
        // The grid is paused and stopped as it would be while the search screen covers it.
        controller.pause().stop();
        ActivityController<SearchActivity> searchScreen = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup();
        SearchActivity search = searchScreen.get();
        SearchView field = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Types the call letters without submitting, so the search list fills from the query text
        // alone.
        field.setQuery(last.callLetters, false);
        View row = await(() -> {
            RecyclerView results = search.findViewById(R.id.search_list);
            for (int i = 0; results != null && i < results.getChildCount(); i++) {
                TextView title = results.getChildAt(i).findViewById(R.id.search_title);
                // A result row matches when its title equals the station's
                // frequency-and-call-letters text.
                if (title != null && title.getText().toString().equals(last.frequencyAndCallLetters())) return results.getChildAt(i);
            }
            return null;
        });
        // Tapping the row sets the search screen's result and finishes it, which the next line
        // checks.
        row.performClick();
        assertTrue(search.isFinishing());

        // back on the grid, which shows the picked station
        shadowOf(activity).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        searchScreen.pause().stop().destroy();
        // Restart then resume returns the grid to the foreground as it would after the search
        // screen closes.
        controller.restart().resume();
        // Runs the main looper for 500 ms so the scroll the result triggers is carried out.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(elements.size() - 1, layout.findLastCompletelyVisibleItemPosition());
    }

    private AddFavoritesActivity_ openGrid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFavoritesActivity_.class);
        intent.putExtra(ActivityHelper.IS_FIRST_RUN, true);
        // a phone used by touch: the grid's search field takes no focus by itself
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        controller = Robolectric.buildActivity(AddFavoritesActivity_.class, intent).setup();
        return controller.get();
    }

    @Test
    public void thePickedStationsAreSavedAndTheMainScreenOpens() throws Exception {
        AddFavoritesActivity_ activity = openGrid();
        View save = activity.findViewById(R.id.buttonSave);
        RecyclerView grid = await(() -> {
            RecyclerView list = activity.findViewById(R.id.list);
            return list != null && list.getChildCount() > 1 ? list : null;
        });
        // Save starts disabled while no station is picked.
        assertFalse(save.isEnabled());

        // the first station tile under the first genre header
        StationInfo picked = null;
        List<ListElement> elements = ((BaseListAdapter<?>) grid.getAdapter()).getList();
        // Stops at the first station element, since picked is then non-null; header elements are
        // skipped.
        for (int i = 0; i < elements.size() && picked == null; i++) {
            if (elements.get(i) instanceof StationElement) {
                picked = ((StationElement) elements.get(i)).station;
                grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.clickableView).performClick();
            }
        }
        // Runs the posted work from the click so the save button's enabled state is updated.
        ShadowLooper.idleMainLooper();
        assertTrue(save.isEnabled());

        save.performClick();

        boolean saved = false;
        // Loads the stored favourites as a list and marks saved when any has the picked station's
        // public id.
        for (StationInfo favorite : NextRadioAndroid.getInstance().loadFavorites().toList().blockingGet()) {
            saved |= favorite.publicStationID == picked.publicStationID;
        }
        assertTrue(saved);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ActivityHelper.IS_FIRST_RUN, false));
        assertTrue(AppPreferences.getInstance().isOnBoardingFlowFinished());
        assertTrue(activity.isFinishing());
    }
}
