/*
 * Shows the stations available for the current location as a grid and keeps that grid in step with
 * station, filter, headset and secondary-event messages from the app's event bus. A new station
 * list arrives as a sticky NRStationList or as an NRFilterDataUpdate. It passes through an RxJava
 * filter that handles empty and error results, then goes to updateUI. updateUI rebuilds the shared
 * StationManager, hands the adapter new list elements (with a native ad slot where allowed) and
 * restarts secondary-event subscriptions. The fragment registers with the bus in onResume and
 * unregisters in onPause. Pending pipelines are dropped in onStop.
 */
package com.altelor.nextradio.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.core.NextRadioCore;
import com.altelor.core.objects.StationInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.activities.NavigationBaseActivity;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.nextradio.adapters.BaseListAdapter;
import com.altelor.nextradio.adapters.StationsGridRecycleAdapter;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.data.AdElement;
import com.altelor.nextradio.data.Advertisement;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.StationElement;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.ottos.NRFilterChangeEvent;
import com.altelor.nextradio.ottos.NRFilterCountUpdateEvent;
import com.altelor.nextradio.ottos.NRFilterDataUpdate;
import com.altelor.nextradio.ottos.NRHeadSetStateEvent;
import com.altelor.nextradio.ottos.NRNavigationEvent;
import com.altelor.nextradio.ottos.NRRadioAction;
import com.altelor.nextradio.ottos.NRSecondaryEvent;
import com.altelor.nextradio.ottos.NRStationList;
import com.altelor.nextradio.util.ActivityHelper;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.NextRadioAds;
import com.altelor.utils.PermissionUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This Fragment holds the Station Grid View where the user should be able to see all the stations
 * available based on the current location
 */
@EFragment(R.layout.fragment_stations_grid)
public class LiveGuideFragment extends BaseFragment
{
    private static final String TAG = LiveGuideFragment.class.getSimpleName();

    /**
     * Bound by AndroidAnnotations by matching the field name to a view id in
     * fragment_stations_grid.
     */
    @ViewById
    RecyclerView gridRecycleView;
    @ViewById(R.id.layout_empty)
    View emptyView;
    @ViewById(R.id.progress_layout)
    View progress_layout;

    /**
     * Created once in initAdapter and kept for the fragment's life, so a rebuilt view reattaches
     * the same adapter and footer.
     */
    private StationsGridRecycleAdapter gridAdapter;
    private StationManager stationManager;
    private Snackbar snackbar;
    public boolean isSnackBarDisplaying;
    /**
     * Holds at most one pending station-list pipeline, because each bus handler clears it before
     * adding its own.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private static final int LIST_OFFSET = 1;
    /**
     * Used both as the list index where the native ad is inserted and as the station count that
     * must be exceeded before ads are considered.
     */
    private static final int NATIVE_AD_POSITION = 4;
    /**
     * Captured once in onCreate; ads are inserted only when this is true.
     */
    private boolean isFacebookInstalled;


    private GridLayoutManager gridLayoutManager = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same StationManager instance that NRStationsAvailable later checks through
        // getStationManager(), so its emptiness reflects the last list loaded here.
        stationManager = NextRadioAndroid.getInstance().getStationManager();
        isFacebookInstalled = NextRadioAds.isFBAppInstalled(getActivity());
        isSnackBarDisplaying = false;
    }

    @AfterViews
    void afterViews() {
        // The adapter must exist before setUpItemClickListener attaches a listener to it, so this
        // order is required.
        setUpRecycleView();
        setUpItemClickListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here and set again in checkPermissions on resume, so the flag is true only while
        // this fragment is in the foreground.
        PermissionUtil.getInstance().askOnlyFromLiveGuide = false;
        NextRadioApplication.unregisterWithBus(this);
        stopSecondaryEvent();
    }

    @Background
    public void stopSecondaryEvent() {
        NextRadioSDKWrapperProvider.getInstance().stopSecondaryEventSubscription();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering makes greenrobot EventBus deliver the latest sticky NRStationList and
        // NRSecondaryEvent, so the grid refreshes from the last posted data on every resume.
        NextRadioApplication.registerWithBus(this);
        checkPermissions();
        updateFilter(Boolean.TRUE, Boolean.FALSE);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Disposes any pipeline still waiting to deliver a list, so updateUI never runs after the
        // fragment stops.
        disposable.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is null if onDestroy arrives before afterViews ran.
        if (gridAdapter != null)
        {
            gridAdapter.unBindAdViewListener();
        }
    }

    @Click(R.id.emptyview_layout_refresh_layout)
    public void onFindStations() {
        NextRadioApplication.postToBus(this, new NRNavigationEvent(5));
    }

    @Subscribe
    public void radioAction (NRRadioAction nrRadioAction)
    {
        // Any radio action received while registered sets the global reporting source type to 5.
        ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT = 5;
    }

    /**
     * When doNotRefreshIfPermissionDenied is set, the flag is consumed and nothing is requested
     * this time. Otherwise the audio permission is requested on isMotoM devices that lack it, and
     * the storage permission is shown in every other case.
     */
    private void checkPermissions()
    {
        PermissionUtil.getInstance().askOnlyFromLiveGuide = true;
        if (PermissionUtil.getInstance().doNotRefreshIfPermissionDenied) {
            PermissionUtil.getInstance().doNotRefreshIfPermissionDenied = false;
        } else if (NextRadioApplication.getInstance().isMotoM() && !PermissionUtil.getInstance().isAudioPermissionGranted(getActivity())) {
            PermissionUtil.getInstance().displayAudioPermission(getActivity());
        } else
            PermissionUtil.getInstance().showStoragePermission(getActivity());
    }

    private void setUpRecycleView()
    {
        // Three columns on tablets, two otherwise.
        gridRecycleView.setHasFixedSize(true);
        if (NextRadioApplication.isTablet){
            gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        }
        // The last item (the footer added in initAdapter) and header rows span the full width, and
        // stations take one cell. Example: on a phone with 7 items, position 6 returns 2 and a
        // station at position 2 returns 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                return position == gridAdapter.getItemCount()-1 ? (NextRadioApplication.isTablet) ? 3 : 2 : gridAdapter.isHeader(position) ? gridLayoutManager.getSpanCount() :  1;
            }
        });
        gridRecycleView.setLayoutManager(gridLayoutManager);
        initAdapter();
    }

    private void setUpItemClickListener() {
        gridAdapter.setOnElementClickListener(new BaseListAdapter.OnElementClickListener() {
            @Override
            public void onElementClicked(BaseViewHolder holder, ListElement item, int position, int type) {
                // Only elements of type 5 start playback; the cast to StationElement relies on
                // that type, and any failure is only printed.
                if (type == 5) {
                    try {
                        UserState.getInstance().updateListenSource(5);
                        UserState.getInstance().startRadio(((StationElement) item).station,true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });



        gridRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the bottom is reached, which shows the
                // location snackbar; any other scroll position hides it.
                boolean endOfListReached = !recyclerView.canScrollVertically(1);
                displayLocationSnackBar(endOfListReached);
            }
        });
    }

    @UiThread
    public void displayEmptyList()
    {
        // @UiThread posts this to the main thread; the isAdded check skips it when the fragment is
        // detached and its views are gone.
        if (isAdded()) {
            displayAndHideProgressLayout(false, true);
            emptyView.setVisibility(View.VISIBLE);
            gridRecycleView.setVisibility(View.GONE);
        }
    }

    @UiThread
    public void displayAndHideProgressLayout(boolean visibility, boolean isEmptyView)
    {
        if (isAdded())
        {
            // true shows the spinner and hides the grid. false hides the spinner and shows the
            // grid unless isEmptyView is set, which leaves the grid hidden after displayEmptyList.
            if (visibility) {
                progress_layout.setVisibility(View.VISIBLE);
                gridRecycleView.setVisibility(View.GONE);
            } else {
                progress_layout.setVisibility(View.GONE);
                if (!isEmptyView)
                   gridRecycleView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Receive the live guide data from the event bus.
    @Subscribe (sticky = true, threadMode = ThreadMode.MAIN)
    public void NRStationsAvailable(final NRStationList newStationList) {
        if (isAdded())
        {
            // noNeedToUpdate consumes the application's stop flag, so only the list delivered
            // right after the flag was set is skipped.
            if (noNeedToUpdate())
            {
                displayAndHideProgressLayout(false, false);
            }
            else
            {
                displayAndHideProgressLayout(true, false);
                // Disposing the previous pipeline first ensures only the newest list reaches
                // updateUI.
                disposable.clear();
                disposable.add(Observable.just(newStationList)
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(nrStationList -> {
                            boolean isValid = true;
                            // With location permission granted, error code 2 and no stations, the
                            // spinner is hidden and location permission is requested, but the list
                            // still continues to the next check.
                            if (PermissionUtil.getInstance().isLocationPermissionGranted(getActivity()) && (newStationList.errorCode == 2)
                                    && ((nrStationList.stationList == null) || (nrStationList.stationList.size() == 0))) {
                                displayAndHideProgressLayout(false, false);
                                PermissionUtil.getInstance().requestLocationPermission(getActivity());
                            }

                            // Error code 4 or an empty list is dropped and the empty view shown
                            // only when the StationManager holds no stations; otherwise the event
                            // still passes to updateUI.
                            if ((newStationList.errorCode == 4)
                                    || ((newStationList.stationList == null) || (newStationList.stationList.size() == 0)))
                            {
                                if (NextRadioAndroid.getInstance().getStationManager().isEmpty())
                                {
                                    displayEmptyList();
                                    isValid = false;
                                }
                            }

                            return isValid;
                        })
                        .debounce(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .subscribe(nrStationList -> {
                            updateUI(nrStationList.stationList);
                        }, throwable -> {
                            throwable.printStackTrace();
                        }));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFilterData(final NRFilterDataUpdate nrFilterDataUpdate) {
        // Same pipeline shape as NRStationsAvailable, except that an empty filtered list always
        // shows the empty view, whatever the StationManager holds.
        disposable.clear();
        disposable.add(Observable.just(nrFilterDataUpdate)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(update -> {
                    boolean isValid = true;
                    if ((update.stationList == null) || update.stationList.size() == 0) {
                        displayEmptyList();
                        isValid = false;
                    }
                    return isValid;
                })
                .debounce(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(update -> {
                    updateUI(update.stationList);
                }, throwable -> {
                    throwable.printStackTrace();
                }));
    }

    private void updateUI(ArrayList<StationInfo> stationList) {
        // setUpStationList must run before updateAdapter, because the adapter elements are built
        // from the StationManager it refills.
        updateFilter(Boolean.FALSE, Boolean.TRUE);
        setUpStationList(stationList);
        displayAndHideProgressLayout(false, false);
        updateAdapter();
    }

    @Subscribe
    public void updateFilterToggle (NRFilterChangeEvent nrFilterChangeEvent) {
        // The filter set is updated before branching, so every path below sees the new selection;
        // unchecking always ends in requestForFilterData.
        addAndRemoveFilter(nrFilterChangeEvent.selectedName, nrFilterChangeEvent.checked);
        if (nrFilterChangeEvent.checked && nrFilterChangeEvent.selectedName.equalsIgnoreCase(NextRadioApplication.getInstance().getLocalString()))
            requestForLocalStationsPermission(nrFilterChangeEvent);
        else if (nrFilterChangeEvent.checked && nrFilterChangeEvent.selectedName.equalsIgnoreCase(NextRadioApplication.getInstance().getHotStationsString())
                && !(AppPreferences.getInstance().getValueWithKey(AppPreferences.IS_TOP_40_LOADED))) {
            ((NavigationBaseActivity)getActivity()).toggleRightSideNavigationBar();
            // The hot stations are fetched once, while IS_TOP_40_LOADED is false; the drawer is
            // closed and a loading dialog shown until they arrive.
            ActivityHelper.showLoadingDialog(getActivity());
            NextRadioAndroid.getInstance().makeRequestForHotStations();

        } else {
            requestForFilterData(nrFilterChangeEvent);
        }
    }

    private void addAndRemoveFilter(String selectedName, boolean checked) {
        // Checking a filter adds its name (HashSet ignores duplicates); unchecking removes it only
        // when the set is non-empty; the set is then written back.
        HashSet<String> list = stationManager.getFiltersList();
        if (checked)
            list.add(selectedName);
        else if (list.size() > 0)
            list.remove(selectedName);

        stationManager.setFiltersList(list);
    }

    private void requestForLocalStationsPermission(NRFilterChangeEvent nrFilterChangeEvent) {
        // Without location permission and without the DO_WE_HAVE_LOCAL preference, the location
        // prompt is shown and the drawer toggled instead of filtering.
        if (!PermissionUtil.getInstance().isLocationPermissionGranted(getActivity()) && !(AppPreferences.getInstance().getValueWithKey(AppPreferences.DO_WE_HAVE_LOCAL)))
        {
            ((StationsActivity)getActivity()).displayLocationPromptDialog();
            ((NavigationBaseActivity)getActivity()).toggleRightSideNavigationBar();
        }
        else
        {
            requestForFilterData(nrFilterChangeEvent);
        }
    }

    private void requestForFilterData(NRFilterChangeEvent nrFilterChangeEvent) {
        // Posts a fresh filter-count update before asking the StationManager to re-filter with the
        // changed event.
        updateFilter(Boolean.TRUE, Boolean.FALSE);
        NextRadioAndroid.getInstance().getStationManager().updateStationsWithFilters(nrFilterChangeEvent);
    }

    /**
     * This will filter out the non local fm stations
     */
    public void setUpStationList(List<StationInfo> newList) {
        emptyView.setVisibility(View.GONE);
        gridRecycleView.setVisibility(View.VISIBLE);
        // Clearing first keeps stations from the previous list out of the rebuilt data; the later
        // steps filter, drop non-local FM stations and sort the fresh set.
        stationManager.clear();
        stationManager.setKnownStationsFromList(newList);
        stationManager.filterStationList(newList);
        stationManager.filterNonLocalFmStations(true);
        stationManager.sortByGenreAndFrequency();
    }

    private void updateFilter (final boolean isFreshUpdate, final boolean updateFilters) {

        // The anonymous subclass uses an instance initializer to set the event's fields before it
        // is posted.
        NextRadioApplication.postToBus(this, new NRFilterCountUpdateEvent() {
            {
                freshUpdate = isFreshUpdate;
                updateGenreFilters = updateFilters;
            }
        });
    }

    private boolean noNeedToUpdate() {
        boolean skipUpdating = false;
        boolean stopUpdating = NextRadioApplication.getInstance().stopUpdatingLiveGuide();
        // When the application asks to stop updating, the search-page and update flags are reset
        // so the next list is processed. Secondary events are resubscribed for the stations
        // already shown, and true is returned.
        if (stopUpdating) {
            NextRadioApplication.getInstance().setFromSearchPage(false);
            NextRadioApplication.getInstance().setLiveGuideUpdateFlag(false);
            setSecondaryEventSubscription();
            skipUpdating = true;
        }
        return skipUpdating;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void headsetDisconnected(NRHeadSetStateEvent event) {
        if (gridAdapter != null) {
            // A headset change can alter every cell, so the whole data set is refreshed.
            gridAdapter.updateHeadPhonesState();
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void NRSecondaryEventAvailable(NRSecondaryEvent event)
    {
        // Applied to the StationManager and then to the adapter, so the next list rebuild keeps
        // the current event data.
        stationManager.updateStationsListWithCurrentEvent(event.data);
        gridAdapter.updateEvent(event.data);
    }

    private void initAdapter()
    {
        // The footer is added only when the adapter is first created, which keeps a rebuilt view
        // from getting a second footer.
        if (gridAdapter == null)
        {
            gridAdapter = new StationsGridRecycleAdapter(getActivity());
            gridAdapter.addFooter();
        }
        gridRecycleView.setAdapter(gridAdapter);
    }

    private void updateAdapter()
    {
        createAndUpdateStationItems();
        setSecondaryEventSubscription();
    }

    /**
     * This will create the Station items and update the adapter
     */
    private void createAndUpdateStationItems()
    {
        if (isAdded()) {
            // Example: with 6 stations (more than 4) the elements go through ad insertion; with 3
            // stations they are set unchanged.
            if (stationManager.getStations().size() > NATIVE_AD_POSITION) {
                List<ListElement> stations = getStationElementsWithAdvertisements(stationManager.createStationElements(2));
                gridAdapter.setListElements(stations);
            } else {
                gridAdapter.setListElements(stationManager.createStationElements(2));
            }
        }
    }

    private ListElement createAdElement ()
    {
        Advertisement ad = NextRadioApplication.getInstance().getNativeAdManager().createGridAd();
        final AdElement element = new AdElement(ad);
        // The element is final so the lambda can capture it; if the ad fails to load, that element
        // is removed from the adapter.
        ad.setLoadFailedListener(adElement -> gridAdapter.removeItem(element));
        return element;
    }

    private List<ListElement> getStationElementsWithAdvertisements (List<ListElement> list)
    {
        if (isFacebookInstalled)
        {
            // With 4 or more elements the ad goes to index 4, the fifth slot; with 1 to 3 it is
            // appended; an empty list gets no ad.
            if (list.size() >= NATIVE_AD_POSITION)
                list.add(NATIVE_AD_POSITION,createAdElement());
            else if (list.size() > 0)
                list.add(createAdElement());
        }
        return list;
    }

    private void setSecondaryEventSubscription()
    {
        // The static flag gates the whole block; subscriptions are stopped before restarting for
        // the current station list.
        if (!NextRadioCore.startSecondaryEventUpdate) {
            NextRadioSDKWrapperProvider.getInstance().stopSecondaryEventSubscription();
            NextRadioSDKWrapperProvider.getInstance().startSecondarySubscriptions(stationManager.getStations());
            if (!NextRadioApplication.getInstance().isAmazonDevice() && !NextRadioApplication.getInstance().isCurrentOSLollipop()) {
                int size = stationManager.getStations().size();
                // The flag is set true on each pass and back to false on the last index. Example:
                // with 3 stations it is true at i=0 and i=1 and false at i=2. Current events are
                // fetched only for stations of type 3 or favorited ones.
                for (int i = 0; i < size; i++) {
                    NextRadioCore.startSecondaryEventUpdate = true;
                    StationInfo station = stationManager.getStations().get(i);
                    if (i == (size - 1)) {
                        NextRadioCore.startSecondaryEventUpdate = false;
                    }
                    if (station.getStationType() == 3 || station.isFavorited) {
                        NextRadioSDKWrapperProvider.getInstance().getCurrentEventSecondary(station.publicStationID);
                    }
                }
            }
        }
    }

    /**
     * Shows the location snackBar when the end of the list is reached and hides it otherwise
     * @param displaySnackBar whether the end of the list is reached
     */
    public void displayLocationSnackBar(final boolean displaySnackBar) {

        if (!displaySnackBar) {
            closeSnackBar();
        }
        else if (!PermissionUtil.getInstance().isLocationPermissionGranted(getActivity()) && !(AppPreferences.getInstance().getValueWithKey(AppPreferences.DO_WE_HAVE_LOCAL)) && !isSnackBarDisplaying)
        {
            isSnackBarDisplaying = true;
            String want_to_see_local = getString(R.string.want_to_see_more);
            // Line breaks are stripped from the string resource so the message reads as one line
            // in the snackbar.
            String removeN = want_to_see_local.replace("\n", "");

            // Anchored to the activity's rootLayout and left open until the action runs or the
            // list scrolls away from the bottom.
            snackbar = Snackbar.make(getActivity().findViewById(R.id.rootLayout), removeN, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.okay,(v) -> {
                AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.onboardingLiveGuideLocationAsk);
                PermissionUtil.getInstance().requestLocationPermission(getActivity());
                closeSnackBar();
            }).show();
        }
    }

    private void closeSnackBar ()
    {
        // snackbar stays null until the end of the list is first reached, so the null check is
        // needed before dismissing.
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();
    }
}
