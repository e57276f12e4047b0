/*
 * Shows the user's favorite and recommended stations in a RecyclerView, with a loading view
 * covering the main layout until a list arrives. onStart shows the loading view and starts a
 * one-second timer. If no list has come in by then, the timer calls displayFavList, which asks
 * NextRadioAndroid for stations and passes the result (or null on error) to onFavoritesLoaded;
 * that method sorts by frequency and chooses between the list and an empty state. Event-bus
 * subscribers, registered from onResume to onPause, reload the list, mark the playing station and
 * refresh headphone state. Swiping a row unfavorites it and offers an undo snackbar, and every
 * subscription shares compositeDisposable.
 */
package com.altelor.nextradio.fragments;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.altelor.core.objects.StationInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.nextradio.adapters.BaseListAdapter;
import com.altelor.nextradio.adapters.FavoritesListAdapter;
import com.altelor.nextradio.adapters.viewholders.BaseStationsViewHolder;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.callbacks.SwipeToDismissTouchCallback;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.StationElement;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.ottos.NRFilterCountUpdateEvent;
import com.altelor.nextradio.ottos.NRHeadSetStateEvent;
import com.altelor.nextradio.ottos.NRNoStationsFoundEvent;
import com.altelor.nextradio.ottos.NRRadioResult;
import com.altelor.nextradio.ottos.NRRecommendedStationList;
import com.altelor.nextradio.ottos.NRStationList;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.LocationUtil;
import com.altelor.utils.NetworkUtils;
import com.altelor.utils.PermissionUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_favorites_list)
public class FavoritesListFragment extends BaseFragment {

    private static final String TAG = "FavoritesListFragment";

    /**
     * Milliseconds the swipe handler waits before unfavoriting the station and showing the undo
     * snackbar.
     */
    private static final long FADE_DELAY = 300;
    @ViewById
    View blue_bar_line;
    @ViewById
    RecyclerView recycleView;
    @ViewById
    View layoutEmpty;
    @ViewById(R.id.layout_tuner_mode)
    View layoutTunerMode;
    @ViewById
    View buttonEmptyList;
    @ViewById
    View coordinator;
    @ViewById
    View loadingView;
    @ViewById
    View mainLayout;
    /**
     * Built in createAdapter from afterViews, so it is null before the views exist;
     * headsetDisconnected checks for that.
     */
    FavoritesListAdapter stationsListAdapter;
    /**
     * Holds the timer and fetch subscriptions; clear() disposes them but leaves the container
     * usable for the next onStart or fetch.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * When true, displayEmptyList shows the tuner-mode layout instead of the plain empty layout.
     */
    private boolean isInTunerMode = false;
    /**
     * Set when launchAddFavoritesActivity shows the location prompt; nRStationsAvailable consumes
     * it once, after local stations exist, to open the favorites activity.
     */
    private boolean isItFromFavFragment;
    /**
     * Set by onFavoritesLoaded and reset on start and after views; the one-second timer reads it
     * to decide whether it still has to fetch.
     */
    private boolean isFavsLoaded = false;

    @Override
    public void onStart() {
        super.onStart();
        // Reset so that every start fetches again unless a list arrives within the timer's second.
        isFavsLoaded = false;
        checkFavLoadedOrNot();
    }

    /**
     * Clear resources
     */
    @Override
    public void onStop() {
        // clear rather than dispose, so the same container can take new subscriptions when the
        // fragment starts again.
        compositeDisposable.clear();
        super.onStop();
    }

    /**
     * Gets called whenever {@link com.altelor.nextradio.ottos.NRRecommendedStationList} is posted
     * to the event bus.
     *
     * @param event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void recommendedStations(NRRecommendedStationList event) {
        // Because the event is sticky, the last posted list is delivered again at registration in
        // onResume, so each resume reloads favorites.
        if (isAdded()) {
            displayFavList();
        }
    }

    /**
     * Gets called whenever {@link com.altelor.nextradio.ottos.NRStationList} is posted
     * to the event bus.
     *
     * @param newStationList
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void nRStationsAvailable(NRStationList newStationList) {
        // Acts only after a location prompt started here and once local stations exist; the flag
        // is cleared first so repeated sticky deliveries do not reopen the activity.
        if (isItFromFavFragment && !NextRadioAndroid.getInstance().getStationManager().isNoLocalStations()) {
            isItFromFavFragment = false;
            updateView(false);
            ((StationsActivity) getActivity()).openFavActivity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationDenied(NRFilterCountUpdateEvent event) {
        // Hides the loading view that launchAddFavoritesActivity may have shown while waiting for
        // location.
        if (event.locationDenied) {
            updateView(false);
        }
    }

    public void displayFavList() {
        // Clearing first disposes the pending timer and any earlier fetch, so only the newest
        // result reaches onFavoritesLoaded.
        compositeDisposable.clear();
        compositeDisposable.add(
                NextRadioAndroid.getInstance().fetchFavAndRecStations("recommended")
                        .subscribe(
                                o -> onFavoritesLoaded((ArrayList<StationInfo>) o),
                                throwable -> {
                                    throwable.printStackTrace();
                                    // Null sends the UI to the empty-list state instead of leaving
                                    // the loading view up.
                                    onFavoritesLoaded(null);
                                })
        );
    }

    @SuppressLint("CheckResult")
    private void checkFavLoadedOrNot() {

        // Shows the loading view and hides the main layout until the timer or a loaded list
        // reverses it.
        updateView(true);

        // Emits once after one second on the main looper via Handler.post, so the view calls run
        // on the UI thread. If a sticky event loaded the list at 0.4 s, isFavsLoaded is true and
        // the timer only hides the loading view; otherwise it starts the fetch.
        Disposable disposable = Observable
                .timer(1, TimeUnit.SECONDS)
                .observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post))
                .subscribe(aLong -> {
                    if (!isFavsLoaded) {
                        displayFavList();
                    } else {
                        updateView(false);
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * true shows the loading view and hides mainLayout; false does the reverse.
     */
    private void updateView(boolean setVisible) {
        if (setVisible) {
            loadingView.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    final void onFavoritesLoaded(List<StationInfo> stationList) {

        // Marked before any branch, so a null or empty result still stops the timer from fetching
        // again.
        isFavsLoaded = true;

        updateView(false);

        layoutEmpty.setVisibility(View.GONE);


        if (stationList == null || stationList.size() == 0) {
            displayEmptyList();
        } else {
            // Sorts the given list in place and passes that same list to the adapter.
            List<StationInfo> newStations = sortStations(stationList);

            stationsListAdapter.setList(newStations);

            // Decides on the adapter's item count rather than the input size, so the adapter's own
            // count chooses the empty state.
            if (stationsListAdapter.getItemCount() <= 0) {
                displayEmptyList();
            } else {
                // The stored preference makes the analytics attribute be recorded only on the
                // first non-empty load.
                if (!AppPreferences.getInstance().didUserHaveFavs()) {
                    AppPreferences.getInstance().setIfUserHaveFavs(true);
                    AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.HAS_FAVORITES, true);
                }
                displayList();
            }
        }
    }

    /**
     * The subclass reroutes this method to the UI thread.
     */
    @UiThread
    public void displayEmptyList() {
        if (isAdded()) {
            // In tuner mode, recycleView's visibility is left as it was.
            if (isInTunerMode) {
                layoutTunerMode.setVisibility(View.VISIBLE);
                layoutEmpty.setVisibility(View.GONE);
            } else {
                layoutEmpty.setVisibility(View.VISIBLE);
                recycleView.setVisibility(View.GONE);
                layoutTunerMode.setVisibility(View.GONE);
            }
        }
    }

    @UiThread
    public void displayList() {
        if (isAdded()) {
            layoutEmpty.setVisibility(View.GONE);
            layoutTunerMode.setVisibility(View.GONE);
            recycleView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void headsetDisconnected(NRHeadSetStateEvent event) {
        // The adapter does not exist before afterViews, so early events are ignored.
        if (null != stationsListAdapter) {
            stationsListAdapter.updateHeadPhonesState();
            stationsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Three-way comparison on getFrequencyHz gives ascending order, e.g. 88100000 sorts before
     * 101500000; Collections.sort is stable, so equal frequencies keep their input order.
     */
    private List<StationInfo> sortStations(List<StationInfo> stationList) {
        // sort stations
        Collections.sort(stationList, (left, right) ->
                left.getFrequencyHz() > right.getFrequencyHz() ? 1 : (left.getFrequencyHz() == right.getFrequencyHz() ? 0 : -1));
        return stationList;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void radioResult(NRRadioResult result) {
        // Sticky, so the last radio result is applied again on each resume to restore the playing
        // marker.
        if (isAdded()) {
            // Used for analytics reporting
            ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT = 9;

            // Action 2 clears the playing marker, actions 1 and 3 move it to result.frequencyHz,
            // and any other action leaves it unchanged.
            if (result.action == 2) {
                stationsListAdapter.removeCurrentlyPlayingStation();
            } else if (result.action == 3 || result.action == 1) {
                stationsListAdapter.setCurrentlyPlayingFrequency(result.frequencyHz);
            }
        }
    }

    @AfterViews
    void afterViews() {
        // The layout manager and swipe helper are set up before the adapter is created and
        // attached.
        setupList();
        createAdapter();
        isFavsLoaded = false;
    }

    private void setupList() {
        recycleView.setHasFixedSize(true);
        // Tablets get a three-column grid; other devices get a single vertical list.
        if (NextRadioApplication.isTablet) {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            recycleView.setLayoutManager(layoutManager);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recycleView.setLayoutManager(layoutManager);
        }

        // The casts in this callback require every swipeable row's holder to be a
        // BaseStationsViewHolder with background and foreground views.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new SwipeToDismissTouchCallback() {
                    @Override
                    protected View getBackgroundView(RecyclerView.ViewHolder viewHolder) {
                        return ((BaseStationsViewHolder) viewHolder).background;
                    }

                    @Override
                    protected View getForegroundView(RecyclerView.ViewHolder viewHolder) {
                        return ((BaseStationsViewHolder) viewHolder).foreground;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        // Position and item are read at swipe time, before the delay, while the
                        // adapter still holds the swiped row.
                        final int position = viewHolder.getAdapterPosition();
                        final StationElement item =
                                (StationElement) stationsListAdapter.getItem(position);

                        // The station is captured so the delayed runnable acts on it even if the
                        // list is reloaded in the meantime.
                        StationInfo station = item.station;
                        ((BaseStationsViewHolder) viewHolder).foreground.postDelayed(
                                () -> {
                                    // Unfavoriting comes first, then createReFavoriteSnackBar
                                    // reloads the list so the row disappears.
                                    favoriteStation(station, false);
                                    createReFavoriteSnackBar(station);
                                },
                                FADE_DELAY);

                    }
                };

        ItemTouchHelper touchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        touchHelper.attachToRecyclerView(recycleView);
    }

    final void favoriteStation(StationInfo station, boolean shouldBeFavoured) {
        // Recommended stations that are not yet favorited go through updateRecommendedStations;
        // all others go through updateFavoriteStatus.
        if (station.isRecommendedStation && !station.isFavorited) {
            NextRadioAndroid.getInstance().updateRecommendedStations(station, shouldBeFavoured);
        } else {
            NextRadioAndroid.getInstance().updateFavoriteStatus(station, shouldBeFavoured);
        }
    }

    final void createReFavoriteSnackBar(final StationInfo station) {
        // Reloads so the removed station leaves the list; Undo favorites it again and reloads a
        // second time.
        displayFavList();
        Snackbar.make(coordinator, R.string.favorites_removed_from_favorites, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo,
                        v -> {
                            favoriteStation(station, true);
                            displayFavList();
                        })
                .show();
    }

    private void createAdapter() {
        stationsListAdapter =
                new FavoritesListAdapter(getActivity());

        stationsListAdapter.setOnElementClickListener(
                new BaseListAdapter.OnElementClickListener() {
                    @Override
                    public void onElementClicked(BaseViewHolder holder, ListElement item, int position,
                                                 int type) {
                        // Element type 5 starts the station with listen source 9, type 3 opens the
                        // add-favorites flow, and other types are ignored.
                        switch (type) {
                            case 5:
                                UserState.getInstance().updateListenSource(9);
                                UserState.getInstance().startRadio(((StationElement) item).station, true);
                                break;

                            case 3:
                                launchAddFavoritesActivity();
                                break;
                        }
                    }
                });

        recycleView.setAdapter(stationsListAdapter);
    }

    @Click(R.id.buttonEmptyList)
    public void onEmptyListButtonClicked() {
        // GPS off with a network connection opens add-favorites; GPS off without a network posts
        // NRNoStationsFoundEvent; GPS on opens add-favorites.
        boolean isGpsEnabled = LocationUtil.isGpsEnabled(getActivity());
        if (!isGpsEnabled && NetworkUtils.isNetworkConnectionAvailable(getActivity())) {
            launchAddFavoritesActivity();
        } else if (!isGpsEnabled) {
            NextRadioApplication.postToBus(this, new NRNoStationsFoundEvent());
        } else {
            launchAddFavoritesActivity();
        }
    }

    protected void launchAddFavoritesActivity() {
        // With no local stations and no location permission, it prompts for location, sets the
        // flag and shows loading; nRStationsAvailable later opens the activity.
        if (NextRadioAndroid.getInstance().getStationManager().isNoLocalStations() && !
                PermissionUtil.getInstance().isLocationPermissionGranted(getActivity())) {
            isItFromFavFragment = true;
            ((StationsActivity) getActivity()).displayLocationPromptDialog();
            updateView(true);
        } else {
            ((StationsActivity) getActivity()).openFavActivity();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Sticky subscribers receive their last events at this call.
        NextRadioApplication.registerWithBus(this);
    }

    @Override
    public void onPause() {

        super.onPause();
        NextRadioApplication.unregisterWithBus(this);
    }
}
