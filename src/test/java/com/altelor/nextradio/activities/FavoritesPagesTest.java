/*
 * Walks the favourites pages of the main screen for the Indianapolis user. Rows are found by the
 * "call letters genre" text of the station elements in a list's adapter, and rowOf turns that text
 * into an adapter position. One test opens find favourites from the home tile, makes the SDK
 * report a place without stations, and expects the list hidden and the empty layout shown. The
 * other taps WIPN there, saves, opens the favourites page, checks WIPN is listed and WLDN is not,
 * then long-presses WIPN, confirms the removal dialog and waits for the list to empty or lose
 * WIPN.
 */
package com.altelor.nextradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.BaseListAdapter;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.StationElement;
import com.altelor.nextradio.fragments.FavoritesListFragment;
import com.altelor.nextradio.fragments.FindFavFragment;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Find favourites adds a station that the favourites page then shows; a long press there removes it. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesPagesTest extends MainScreenTestBase {

    /**
     * Looks the list up in the current page's view, so the page must already have one.
     */
    private RecyclerView list(int id) {
        return page().getView().findViewById(id);
    }

    /** The adapter position of a station row (headers take positions too). */
    private static int rowOf(RecyclerView list, String row) {
        // Header elements count toward positions; the result is -1 when no station row matches,
        // such as for "WIPN Country" before the list fills.
        List<ListElement> elements = ((BaseListAdapter<?>) list.getAdapter()).getList();
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) instanceof StationElement) {
                StationElement station = (StationElement) elements.get(i);
                if (row.equals(station.station.callLetters + " " + station.station.genre)) return i;
            }
        }
        return -1;
    }

    @Test
    public void findFavouritesShowsTheTunerPromptWhenThePlaceHasNoStations() throws Exception {
        openMainScreen();
        // Home tile 4 is the find-favourites tile.
        activity.onHomeViewItemClicked(4);
        // Waits for at least one station row, so the no-stations answer below replaces a filled
        // list.
        await(() -> page() instanceof FindFavFragment && page().getView() != null
                && !stationRows(list(R.id.recycleListView)).isEmpty() ? page() : null);

        // the SDK's answer for a place without stations
        NextRadioAndroid.getInstance().onNoStationsAvailable();
        // Runs the main-thread work the no-stations answer posted before the views are checked.
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, list(R.id.recycleListView).getVisibility());
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.layoutEmpty).getVisibility());
    }

    @Test
    public void aStationAddedInFindFavouritesShowsOnTheFavouritesPageAndALongPressRemovesIt() throws Exception {
        openMainScreen();
        // the home tile "find faves"
        activity.onHomeViewItemClicked(4);
        // Waits until the find-favourites list shows WIPN's row.
        await(() -> page() instanceof FindFavFragment && page().getView() != null
                && stationRows(list(R.id.recycleListView)).contains("WIPN Country")
                ? stationRows(list(R.id.recycleListView)) : null);
        RecyclerView findFavs = list(R.id.recycleListView);
        int wipn = rowOf(findFavs, "WIPN Country");
        // Scrolled first so the row gets a view holder; the await below waits until it is bound.
        findFavs.scrollToPosition(wipn);
        await(() -> findFavs.findViewHolderForAdapterPosition(wipn));
        findFavs.findViewHolderForAdapterPosition(wipn).itemView.findViewById(R.id.clickableView).performClick();

        // the save button, then the favourites page of the drawer
        page().getView().findViewById(R.id.buttonSave).performClick();
        // Page 1 of the drawer is the favourites list; the await below checks its type.
        activity.displayFragment(1);
        List<String> favourites = await(() -> page() instanceof FavoritesListFragment && page().getView() != null
                && stationRows(list(R.id.recycleView)).contains("WIPN Country") ? stationRows(list(R.id.recycleView)) : null);
        // WLDN was never picked, so only WIPN is expected among the favourites.
        assertFalse(favourites.contains("WLDN Pop"));

        RecyclerView favouritesList = list(R.id.recycleView);
        int row = rowOf(favouritesList, "WIPN Country");
        await(() -> favouritesList.findViewHolderForAdapterPosition(row));
        // performLongClick returns true only when the long-press was handled, here by showing the
        // removal dialog.
        assertTrue(favouritesList.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.clickableView).performLongClick());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.would_you_like_to_remove_fav),
                org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        // The positive button confirms the removal.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // with no favourite left the page hides the list and shows its empty layout
        await(() -> (list(R.id.recycleView).getVisibility() != View.VISIBLE
                && page().getView().findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE)
                || !stationRows(list(R.id.recycleView)).contains("WIPN Country"));
    }
}
