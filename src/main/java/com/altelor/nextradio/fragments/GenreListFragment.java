/*
 * Lists stations grouped by genre, with one native ad inserted. Sticky NRStationList bus events
 * arrive while the fragment is resumed. An error code of 4 or a null or empty list shows the empty
 * view. Any other list goes through setStations, which switches the station manager into genre
 * mode, sorts and filters the stations, builds genre sections, adds the ad and hands the elements
 * to the adapter created in afterViews. Sticky NRRadioResult events move the now-playing marker,
 * headset events redraw the rows, and onStop takes the station manager out of genre mode.
 */
package com.altelor.nextradio.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.altelor.core.objects.StationInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.nextradio.adapters.BaseListAdapter;
import com.altelor.nextradio.adapters.BaseStationListAdapter;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.data.AdElement;
import com.altelor.nextradio.data.Advertisement;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.StationElement;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.ottos.NRHeadSetStateEvent;
import com.altelor.nextradio.ottos.NRNavigationEvent;
import com.altelor.nextradio.ottos.NRRadioResult;
import com.altelor.nextradio.ottos.NRStationList;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.PermissionUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_genre_list)
public class GenreListFragment extends BaseFragment {

    @ViewById
    RecyclerView listviewStations;

    @ViewById
    View layoutEmpty;



    /**
     * Created in afterViews; the bus handlers that use it only run after registration in onResume.
     */
    private BaseStationListAdapter stationsListAdapter;
    private StationManager stationManager;
    private static final int LIST_OFFSET = 1;
    /**
     * The number of station rows the list must pass before the native ad is inserted.
     */
    private static final int NATIVE_AD_POSITION = 2;
    /**
     * Holds only the latest station-list pipeline; it is cleared before each new event is handled.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stationManager = NextRadioAndroid.getInstance().getStationManager();

        // Without location permission and without a stored local flag, asks the host to show the
        // home-location dialog; this cast requires the host to be a StationsActivity.
        if (!PermissionUtil.getInstance().isLocationPermissionGranted(getActivity())
                && !AppPreferences.getInstance().getValueWithKey(AppPreferences.DO_WE_HAVE_LOCAL)) {
            ((StationsActivity) getActivity()).displayHomeLocationDialog();
        }

    }

    /**
     * AndroidAnnotations runs this on the UI thread; it does nothing once the fragment is
     * detached.
     */
    @UiThread
    public void displayEmptyList() {
        if (isAdded()) {
            layoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Because the subscription is sticky, registering in onResume delivers the last posted list at
     * once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void NRStationsAvailable(final NRStationList event) {
        if( isAdded()) {
            // Disposing the previous pipeline stops an older list from being applied after a newer
            // one.
            disposable.clear();
            disposable.add(Observable.just(event)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(nrStationList -> {
                        // Any one of these conditions shows the empty view and stops the stream
                        // before setStations.
                        if (event.errorCode == 4
                                || event.stationList == null
                                || event.stationList.size() == 0) {
                            displayEmptyList();
                            return false;
                        }
                        return true;

                    })
                    .subscribe(nrStationList -> {
                        setStations(event.stationList);
                        layoutEmpty.setVisibility(View.GONE);
                    }, throwable -> {
                        throwable.printStackTrace();
                    }));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void headsetDisconnected(NRHeadSetStateEvent nrHeadSetState) {
        if (stationsListAdapter != null) {
            stationsListAdapter.updateHeadPhonesState();
            stationsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The steps run in this order: genre mode on, known stations replaced, sort by genre and then
     * frequency, non-local FM stations filtered, then subheader-separated elements built from the
     * result.
     */
    private void setStations(List<StationInfo> stations) {
        stationManager.isFromGenre(true);
        stationManager.setKnownStationsFromList(stations);
        stationManager.sortByGenreAndFrequency();
        stationManager.filterNonLocalFmStations(false, false);
        List<ListElement> listElements = stationManager
                .createGenreSortedElements(stationManager.getStations(), ListElement.VIEWTYPE_SUBHEADER);
        listElements = addNativeAd(listElements);
        stationsListAdapter.setListElements(listElements);
        // Every non-empty list gets an ad, so the count falls below 1 only when no station
        // elements were built.
        if(stationsListAdapter.getItemCount() < 1){

            displayEmptyList();
        }

    }


    /**
     * Adds a native ad to a non-empty list: after the second station when the
     * list has more than two elements, otherwise at the bottom of the list.
     *
     * @param listElements
     * @return
     */
    private List<ListElement> addNativeAd(List<ListElement> listElements) {

              // Example: an empty list is returned unchanged, a two-element list gets the ad
              // appended as its third element, and a five-element list goes to
              // addNativeAdAtEndOfSection.
              if (listElements.size() > NATIVE_AD_POSITION){
            listElements = addNativeAdAtEndOfSection(listElements);
        }
        else if (listElements.size() > 0){
            listElements.add(createAdElement());
        }
        return listElements;
    }

    /**
     * Counts VIEWTYPE_LISTITEM rows while walking the list and inserts the ad at the first index
     * reached after two have been counted. Example: for [header, s1, s2, header, s3], the count
     * reaches 2 at s2, so the ad goes in at index 3, giving [header, s1, s2, ad, header, s3].
     */
    private List<ListElement> addNativeAdAtEndOfSection(List<ListElement> listElements) {
        boolean adHasBeenPlaced = false;
        int sectionAmount = 0;

        for (int i = 0; i < listElements.size(); i++) {

            ListElement listElement = listElements.get(i);
            if(sectionAmount >= NATIVE_AD_POSITION){

                // Breaking out right after the insert keeps the loop from walking the list it has
                // just grown.
                listElements.add(i, createAdElement());
                adHasBeenPlaced = true;
                break;
            }

            // counts the station rows passed so far
            if (listElement.getViewType() == ListElement.VIEWTYPE_LISTITEM)
                sectionAmount++;
        }


        // adds the ad to the bottom on the list
        if(!adHasBeenPlaced)
            listElements.add(createAdElement());

        return listElements;
    }

    private ListElement createAdElement() {
        Advertisement advertisement;
        // Tablets get a grid-style ad and phones a list-style ad; if loading fails, this exact
        // element is removed from the adapter.
        if(NextRadioApplication.isTablet) {

            advertisement = NextRadioApplication.getInstance().getNativeAdManager().createGridAd();
        } else {
            advertisement = NextRadioApplication.getInstance().getNativeAdManager().createListAd();
        }

        final AdElement adElement = new AdElement(advertisement);
        advertisement.setLoadFailedListener(ad -> {
            stationsListAdapter.removeItem(adElement);
        });
        return adElement;
    }

    @Click(R.id.btnFindStations)
    public void onFindStationsClicked() {
        NextRadioApplication.postToBus(this, new NRNavigationEvent(5));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void radioResult(NRRadioResult result) {
        if (isAdded()) {
            // Every radio result received while attached sets the shared default action source to
            // the genre guide.
            ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT = ReportingTracker.SOURCE_GENREGUIDE;
            // Action 2 removes the now-playing marker, actions 1 and 3 set it to the result's
            // frequency, and any other action changes nothing.
            if (result.action == 2) {
                stationsListAdapter.removeCurrentlyPlayingStation();
            } else if (result.action == 3 || result.action == 1) {
                stationsListAdapter.setCurrentlyPlayingFrequency(result.frequencyHz);
            }
        }
    }

    @AfterViews
    void afterViews() {
        listviewStations.setHasFixedSize(true);
        // Tablets use a three-column grid and phones a single column.
        if(NextRadioApplication.isTablet) {
            setupTabletListView();
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            listviewStations.setLayoutManager(layoutManager);
        }

        createAdapter();
    }

    private void createAdapter() {
        stationsListAdapter = new BaseStationListAdapter(getActivity());
        stationsListAdapter.setOnElementClickListener(new BaseListAdapter.OnElementClickListener() {

            @Override
            public void onElementClicked(BaseViewHolder holder, ListElement item, int position, int type) {
                StationElement element;
                switch (type) {
                    // Only clicks of type 5 start playback; the listen source is updated before
                    // the radio starts.
                    case 5:
                        element = (StationElement) item;
                        UserState.getInstance().updateListenSource(8);
                        UserState.getInstance().startRadio(element.station, true);
                        break;
                }
            }
        });
        listviewStations.setAdapter(stationsListAdapter);
    }

    private void setupTabletListView() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        listviewStations.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers span the full row and station cells take one column, so each genre
                // section starts on a new row.
                return stationsListAdapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here delivers the sticky events, so the list and the now-playing marker fill
        // in on each resume.
        NextRadioApplication.registerWithBus(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NextRadioApplication.unregisterWithBus(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (stationManager != null) {
            // Reverses the genre mode switched on in setStations, on the shared station manager.
            stationManager.isFromGenre(false);
        }
    }
}
