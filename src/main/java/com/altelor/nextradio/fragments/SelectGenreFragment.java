/*
 * Turns station lists that arrive on the event bus into a sorted list of distinct genre names and
 * shows it, or shows an empty layout when no genres are found. The fragment only receives events
 * between onResume and onPause, while it is registered with the bus. Tapping a genre posts a
 * genre-selected event, and the button in the empty layout posts a tuner-open event.
 */
package com.altelor.nextradio.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.GenresListAdapter;
import com.altelor.nextradio.ottos.NRGenreSelectedEvent;
import com.altelor.nextradio.ottos.NROpenTunerEvent;
import com.altelor.nextradio.ottos.NRStationList;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment with list of all radio station genres
 */
@EFragment(R.layout.fragment_genre)
public class SelectGenreFragment extends Fragment {

    /**
     * Tablets get a three-column grid and other devices a single-column list.
     */
    private static final int TABLET_COLUMN_COUNT = 3;
    private List<String> formatGroup = new ArrayList<String>();

    @ViewById
    RecyclerView list;

    @ViewById(R.id.layout_empty)
    View emptyLayout;

    private GenresListAdapter adapter;

    @AfterViews
    void afterViews() {
        adapter = new GenresListAdapter(getActivity());
        list.setLayoutManager(createLayoutManager());
        list.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is turned back into its genre name through the adapter.
                String genre = adapter.getItem(position);
                NextRadioApplication.postToBus(this, new NRGenreSelectedEvent(genre));
            }
        });
    }

    private RecyclerView.LayoutManager createLayoutManager(){
        return NextRadioApplication.isTablet
                ? new GridLayoutManager(getActivity(), TABLET_COLUMN_COUNT)
                : new LinearLayoutManager(getActivity());
    }

    @Subscribe @UiThread
    public void NRStationsAvailable (NRStationList event) {
        createGenreList(event);
        sortGenres();
        clearRedundantGenres();
        setupViews();
    }

    private void setupViews() {
        // An empty list shows the empty layout instead, so the user can open the tuner.
        if (formatGroup.size() > 0){
            displayList(formatGroup);
        }else {
            displayTunerPrompt();
        }
    }

    private void displayList(List<String> formatGroup) {
        list.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        adapter.setList(formatGroup);
    }

    private void displayTunerPrompt() {
        list.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void createGenreList(NRStationList event) {
        // A null station list leaves the previous genres in place, and they are sorted and shown
        // again.
        if (event.stationList != null) {
            formatGroup.clear();
            for (StationInfo station : event.stationList) {
                // Stations with type 0 or no format group add no genre. Duplicates are kept here
                // and removed later.
                if (station.getStationType() != 0 && station.formatGroup!=null) {
                    formatGroup.add(station.formatGroup);
                }
            }
        }
    }

    private void sortGenres() {
        Collections.sort(formatGroup, new Comparator<String>() {
            @Override
            public int compare(String firstGenre, String secondGenre) {
                // String.compareTo is case-sensitive, so "Rock" sorts before "jazz".
                return firstGenre.compareTo(secondGenre);
            }
        });
    }

    private void clearRedundantGenres() {
        List<String> newGenres = new ArrayList<String>();
        String lastGenre = "";
        // Because the list is sorted, equal genres sit next to each other. For example, [Jazz,
        // Jazz, Rock] keeps the first Jazz, skips the second because it equals lastGenre, and then
        // keeps Rock.
        for (String genre : formatGroup) {
            if (!genre.equals(lastGenre)) {
                newGenres.add(genre);
                lastGenre = genre;
            }
        }
        // The field now points to a new list, which displayList passes to the adapter.
        formatGroup = newGenres;
    }

    @Click(R.id.button_launch_tuner_from_favorites)
    public void launchAddFavoritesActivity() {
        NextRadioApplication.postToBus(this, new NROpenTunerEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        NextRadioApplication.registerWithBus(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NextRadioApplication.unregisterWithBus(this);
    }
}
