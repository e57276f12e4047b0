/*
 * Shows a side panel of station filters as two groups in a RecyclerView: a fixed main group
 * (favourites and local, plus hot stations when the country code is US-only) and a genre group
 * loaded asynchronously from the SDK. afterViews has the station manager create its filter list,
 * then calls generateFilters. When the genre list arrives, generateFilters builds both groups,
 * installs a new adapter and calls updateFilters. updateFilters totals the selections, shows or
 * hides the clear link and reports the total to the host activity through mCallback. While the
 * fragment is resumed, NRFilterCountUpdateEvent bus events trigger a rebuild, a recount or a
 * re-send of the last total.
 */
package com.altelor.nextradio.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.NavigationBaseActivity;
import com.altelor.nextradio.adapters.FiltersListAdapter;
import com.altelor.nextradio.data.FilterCategories;
import com.altelor.nextradio.data.FiltersSubCategories;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.ottos.NRFilterCountUpdateEvent;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.CountryManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_filters)
public class FiltersFragment extends Fragment {

    private static final String TAG = "FiltersFragment";
    /**
     * The host activity implements this and receives the total number of selected filters after
     * each recount.
     */
    public interface OnFilterCountUpdateListener {
        void onFilterCountUpdate( int count );
    }

    /**
     * This field is static, so every instance of this fragment shares it; it holds the last total
     * from updateFilters and is re-sent as is when an event carries no update flag.
     */
    private static int FILTER_COUNT = 0;
    public OnFilterCountUpdateListener mCallback;
    private StationManager stationManager;
    /**
     * Stays null until the first genre load delivers; updateFilters and setUpAdapter do nothing
     * while it is null.
     */
    private List<FilterCategories> filterCategoriesListList;
    private FiltersListAdapter filtersListAdapter;

    @ViewById(R.id.filters_recycle_view)
    RecyclerView filtersRecycleView;

    @ViewById(R.id.clear_filters_text_view)
    TextView clearFiltersTextView;

    @AfterViews
    void afterViews() {
        stationManager = NextRadioAndroid.getInstance().getStationManager();
        filtersRecycleView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        filtersRecycleView.setLayoutManager(layoutManager);
        stationManager.createFilterList();
        generateFilters();
    }

    @SuppressLint("CheckResult")
    @Click(R.id.clear_filters_text_view)
    void clearFiltersClick(){
        // Resets each group's selection and redraws the list, then hides the clear link and clears
        // the station manager's filters.
        for(int i = 0; i< filterCategoriesListList.size(); i++)
            filterCategoriesListList.get(i).resetSelection();
        filtersListAdapter.notifyDataSetChanged();
        clearFiltersTextView.setVisibility(View.GONE);
        stationManager.clearFilters();

        // After a 200 ms delay the result is delivered on the main thread, which toggles the
        // host's right-side navigation bar and recounts; with every selection reset, the new total
        // should be 0.
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    ((NavigationBaseActivity) getActivity()).toggleRightSideNavigationBar();
                    updateFilters();
                }, throwable->{
                    throwable.printStackTrace();
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        NextRadioApplication.registerWithBus(this);
        // Recounts on each resume so the host receives the current total; this is a no-op until
        // the genre load has built the groups.
        updateFilters();
    }


    @Override
    public void onPause() {
        super.onPause();
        NextRadioApplication.unregisterWithBus(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFilterToggle(NRFilterCountUpdateEvent event) {
        // Nothing happens when location was denied. Otherwise only the first true flag, in the
        // order written, is acted on; with no flag set, the stored FILTER_COUNT is sent to the
        // callback again without a recount.
        if(!event.locationDenied) {
            if (event.updateGenreFilters) {
                generateFilters();
            } else if (event.refreshGenreFilters) {
                generateFilters();
                // The genre fetch started by generateFilters runs on a computation thread, so this
                // call is not ordered after the rebuilt list arrives.
                NextRadioAndroid.getInstance()
                        .getStationManager()
                        .createFiltersFromJson();
            } else if (event.freshUpdate) {
                updateFilters();
            } else if (mCallback != null) {
                mCallback.onFilterCountUpdate(FILTER_COUNT);
            }
        }
    }

        @SuppressLint("CheckResult")
		public void generateFilters(){
        FiltersSubCategories fav = new FiltersSubCategories(NextRadioApplication.getInstance().getFavString(), true).createSubCategory();
        FiltersSubCategories local = new FiltersSubCategories(NextRadioApplication.getInstance().getLocalString(), true).createSubCategory();
        List<FiltersSubCategories> mainCategoriesList;
        // Only a US-only country code adds the hot-stations entry; otherwise the main group has
        // two entries.
        if(CountryManager.getInstance().isCountryCodeOnlyUs()){
            FiltersSubCategories hot = new FiltersSubCategories(NextRadioApplication.getInstance().getHotStationsString(), true).createSubCategory();
             mainCategoriesList = Arrays.asList(fav, local, hot);
        }else{
             mainCategoriesList = Arrays.asList(fav, local);
        }
        // Loads the genre selections and rebuilds the filter list.
        NextRadioAndroid.getInstance().getGenreListForFilters()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genreList-> {
                    // Each genre entry gets createSubCategory, just as the fixed entries do before
                    // they are listed.
                    for(FiltersSubCategories filter : genreList){
                        filter.createSubCategory();
                    }

                    FilterCategories mainCategories = new FilterCategories("Nothing", mainCategoriesList, false);
                    FilterCategories genreFilter = new FilterCategories(getGenreOnlyString(), genreList, true);

                    // The whole list is replaced with a new fixed-size list, which is why a new
                    // adapter is built rather than the old one being notified.
                    filterCategoriesListList = Arrays.asList(mainCategories, genreFilter );
                    setUpAdapter();
                    updateFilters();
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Fragment.getString needs the fragment to be attached, so the literal "Genre" is used when it
     * is detached.
     */
    private String getGenreOnlyString(){
        if (isAdded() && getActivity() != null) {
            return getString(R.string.genre);
        }else{
            return "Genre";
        }
    }

    private void setUpAdapter(){
        // When the fragment is detached, no adapter is set and filtersListAdapter keeps its
        // earlier value.
        if(filterCategoriesListList != null && isAdded()) {
            filtersListAdapter = new FiltersListAdapter(getActivity(), filterCategoriesListList);
            filtersRecycleView.setAdapter(filtersListAdapter);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFilterCountUpdateListener; otherwise attaching
            // fails with a ClassCastException.
            mCallback = (OnFilterCountUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException( activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Example: one favourite selected plus two genres gives FILTER_COUNT 3, so the clear link is
     * shown and the callback receives 3; a total of 0 hides the link.
     */
    public void updateFilters() {
        if (isAdded() && filterCategoriesListList != null) {
            FILTER_COUNT = 0;
            for (FilterCategories filters : filterCategoriesListList) {
                    FILTER_COUNT += filters.getSelectedItemsCount();
                }
            if (FILTER_COUNT > 0)
                clearFiltersTextView.setVisibility(View.VISIBLE);
            else
                clearFiltersTextView.setVisibility(View.GONE);
            if (mCallback != null)
                mCallback.onFilterCountUpdate(FILTER_COUNT);

        }
    }
}
