/*
 * Lets the user mark stations as favorites within one format group, with a search mode that lists
 * every station. Station data arrives over the event bus and is stored in a StationManager, which
 * supplies either the format-group list or a filtered search list to the adapter. Tapping a
 * station posts an add or remove event carrying a cloned StationInfo, and the save button posts a
 * request to commit pending favorites. The isInSearchMode flag decides which list, toolbar state
 * and footer are shown, and back or home leaves search first.
 */
package com.altelor.nextradio.fragments;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.AddFavoritesListAdapter;
import com.altelor.nextradio.adapters.BaseListAdapter;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.StationElement;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.listeners.BackPressedInterceptor;
import com.altelor.nextradio.mixpanel.AnalyticsHelper;
import com.altelor.nextradio.ottos.NRMarkStationForAddToFavorites;
import com.altelor.nextradio.ottos.NRMarkStationForRemoveFromFavorites;
import com.altelor.nextradio.ottos.NRSavePendingFavoritesEvent;
import com.altelor.nextradio.ottos.NRSearchTextChangeEvent;
import com.altelor.nextradio.ottos.NRSearchTextSubmittedEvent;
import com.altelor.nextradio.ottos.NRStationsWithPendingUpdatesReady;
import com.squareup.otto.Subscribe;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_add_favorites)
public class AddFavoritesFragment extends Fragment implements BackPressedInterceptor {

    /**
     * Argument key whose value selects the format group. afterViews reads it, so the fragment must
     * be created with arguments that contain it.
     */
    public static final String KEY_FORMAT_GROUP = "format_group_key";

    @ViewById
    RecyclerView list;
    @ViewById(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @ViewById(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;
    @ViewById
    Toolbar toolbar;
    @ViewById
    Button buttonSave;
    @ViewById
    View footerSave;
    private SearchView searchView;
    private boolean isInSearchMode = false;
    /**
     * Set on the first search text change and never reset in this class, so the search analytics
     * event is recorded at most once per fragment instance.
     */
    private boolean isSearchUpdateStarted;

    private AddFavoritesListAdapter adapter;

    private StationManager stationManager = new StationManager();

    @AfterViews
    void afterViews() {
        setHasOptionsMenu(true);
        adapter = new AddFavoritesListAdapter(getActivity());
        stationManager.setFormatGroup(getArguments().getString(KEY_FORMAT_GROUP));
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        setOnItemClickListener();
        setupToolbar();
        sendGenreViewAnalytics();
    }

    private void setupToolbar() {
        // Installs the collapsing layout's toolbar as the action bar with title and home arrow
        // hidden. The activity must be an AppCompatActivity or the cast throws.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        collapsingToolbar.setTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Short-circuit evaluation means only a home press reaches onInterceptBackPressed, which
        // leaves search and consumes the press in search mode. Outside search mode, or for any
        // other item, the superclass decides.
        return item.getItemId() == android.R.id.home && onInterceptBackPressed() ||
                super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_add_favorites, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        // Keeps the search field expanded instead of collapsed to an icon. Whether it is seen is
        // then controlled by startSearch and leaveSearch.
        searchView.setIconifiedByDefault(false);

        searchView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself, so it runs once. It hides the search view before
                // its first frame and returns false to cancel that draw pass, so the field never
                // appears outside search mode.
                searchView.getViewTreeObserver().removeOnPreDrawListener(this);
                searchView.setVisibility(View.INVISIBLE);
                return false;
            }
        });
    }

    @Subscribe
    public void onSearchUpdated(NRSearchTextChangeEvent event) {
        // Only the first text change is logged, with the text that event carries.
        if (!isSearchUpdateStarted) {
            isSearchUpdateStarted = true;
            AnalyticsHelper.getInstance(getActivity())
                    .recordAnalyticsEvent("Terms", event.searchText, "Search Performed");
        }
        // Every text change refilters the stations and replaces the adapter's whole list.
        List<StationInfo> filteredStations = stationManager.getFilteredStations(event.searchText);
        adapter.setList(filteredStations);
    }

    @Subscribe
    public void onSearchSubmitted(NRSearchTextSubmittedEvent event) {
        // Basically hide keyboard...
        CommonUtils.hideKeyboard(getActivity(), toolbar);
    }

    private void setOnItemClickListener() {
        adapter.setOnElementClickListener(new BaseListAdapter.OnElementClickListener() {
            @Override
            public void onElementClicked(BaseViewHolder holder, ListElement element, int position, int viewType) {
                // View type 3 enters search mode. View type 5 toggles the tapped station's
                // favorite state and assumes the element is a StationElement, or the cast throws.
                // Other types are ignored.
                switch (viewType) {
                    case 3:
                        startSearch();
                        break;
                    case 5:
                        toggleFavorite(((StationElement) element).station);
                        break;
                    default:
                        break;
                }
            }

        });
    }

    private void toggleFavorite(StationInfo stationInfo) {
        if (stationInfo.isFavorited) {
            unfavoriteStation(stationInfo);
        } else {
            favoriteStation(stationInfo);
        }

        // In search mode a tap also ends the search: the keyboard hides at once and the list
        // returns to the format group after 200 ms. The delayed task re-checks the flag and that
        // the fragment is still attached, because back may already have left search or the
        // fragment may be gone.
        if (isInSearchMode) {
            CommonUtils.hideKeyboard(getActivity(), searchView);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isInSearchMode && getActivity() != null) {
                        leaveSearch();
                    }
                }
            }, 200L);
        }
    }

    private void startSearch() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Shows the up arrow so home can leave search, collapses the app bar, hides the save
        // footer and lists every station instead of only the format group.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        searchView.setVisibility(View.VISIBLE);
        appBarLayout.setExpanded(false);

        footerSave.setVisibility(View.GONE);
        adapter.setList(stationManager.getStations());
        adapter.clearFooters();
        // Later bus updates read this flag to choose which list to show.
        isInSearchMode = true;

        displayKeyboardForSearch();
    }

    private void leaveSearch() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Reverses startSearch step by step: hides the up arrow and search field, expands the app
        // bar, restores the save footer and the format-group list, and re-adds the footer that
        // startSearch cleared.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        searchView.setVisibility(View.INVISIBLE);
        appBarLayout.setExpanded(true);

        footerSave.setVisibility(View.GONE);
        footerSave.setVisibility(View.VISIBLE);
        adapter.setList(stationManager.getFormatGroupStations());
        adapter.addFooter();
        isInSearchMode = false;

        CommonUtils.hideKeyboard(getActivity(), searchView);
    }

    private void displayKeyboardForSearch() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the keyboard state, so it opens the keyboard only if it is
            // currently hidden. Nothing happens when no input service is returned.
            imm.toggleSoftInput(0, 0);
        }
    }

    private void unfavoriteStation(StationInfo selectedStation) {
        // The station is copied before its flag is changed, so the shown entry stays as it is
        // until the bus delivers an updated station list.
        StationInfo updatedInfo = stationManager.cloneStation(selectedStation);
        updatedInfo.isFavorited = false;
        NextRadioApplication.postToBus(this, new NRMarkStationForRemoveFromFavorites(updatedInfo));
    }

    private void favoriteStation(StationInfo selectedStation) {
        StationInfo updatedInfo = stationManager.cloneStation(selectedStation);
        updatedInfo.isFavorited = true;
        NextRadioApplication.postToBus(this, new NRMarkStationForAddToFavorites(updatedInfo));
    }

    @Subscribe
    @UiThread
    public void NRStationsAvailable(NRStationsWithPendingUpdatesReady event) {
        // Annotated to run on the UI thread because it touches views. It stores the new list,
        // refreshes the save button, then shows all stations in search mode or the format group
        // otherwise.
        stationManager.storeList(event.stationList);
        setupBottomButton();
        if (isInSearchMode) {
            adapter.setList(stationManager.getStations());
        } else {
            adapter.setList(stationManager.getFormatGroupStations());
        }
    }

    private void sendGenreViewAnalytics() {
        AnalyticsHelper.getInstance(getActivity())
                .recordAnalyticsEvent("View", stationManager.getFormatGroup(), "Add Favorites");
    }

    private void setupBottomButton() {
        // With at least one favorite the button is enabled and gets a count-dependent label. With
        // none it is disabled and shows a separate string.
        int favoriteCount = stationManager.countFavorites();
        String baseText = getActivity().getString(R.string.add_favorites_button);

        if (favoriteCount > 0) {
            buttonSave.setEnabled(true);
            baseText = setStationsText(favoriteCount, baseText);
            buttonSave.setText(baseText);
        } else {
            buttonSave.setEnabled(false);
            buttonSave.setText(R.string.add_favorites_button_disabled);
        }
    }

    private String setStationsText(int favoriteCount, String baseText) {
        // Rewrites the "^1" marker in the label. With exactly 1 favorite the marker is removed;
        // with 2 or more it becomes "S", so a label ending "STATION^1" would read "STATION" or
        // "STATIONS".
        return (favoriteCount == 1) ?
                baseText.replace("^1", "") :
                baseText.replace("^1", "S");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events, including station updates and search text, reach this fragment only between
        // onResume and onPause.
        NextRadioApplication.registerWithBus(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NextRadioApplication.unregisterWithBus(this);
    }

    @Click(R.id.buttonSave)
    public void onSaveClick() {
        AnalyticsHelper.getInstance(getActivity()).recordAnalyticsEvent("Tap", "Save Stations");

        // Only posts a save request and changes no local state here.
        NextRadioApplication.postToBus(this, new NRSavePendingFavoritesEvent());
    }

    @Override
    public boolean onInterceptBackPressed() {
        // If not in Search Mode...then let super handle it.
        if (isInSearchMode) {
            // Returning true tells the caller that leaving search consumed the press; false lets
            // normal back handling run.
            leaveSearch();
            return true;
        } else {
            return false;
        }
    }
}
