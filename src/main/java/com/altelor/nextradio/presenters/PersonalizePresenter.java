/*
 * Drives the three tabs of an onboarding personalization screen: artists at index 0, genres at
 * index 1 and local stations at index STATION. A swipe or retry picks the tab by index and starts
 * that tab's load. Artist and genre loads come from the NextRadio SDK, are turned into
 * PersonalizeElement lists by GenreArtistUtil and are delivered on the Android main thread. The
 * station tab first checks location permission, then fetches stations and passes them through the
 * StationManager before they reach the view. Every view call is skipped or guarded when no view is
 * attached.
 */
package com.altelor.nextradio.presenters;

import android.annotation.SuppressLint;

import com.altelor.core.objects.ArtistList;
import com.altelor.core.objects.GenreArtist;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.PersonalizeElement;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.onboarding.GenreArtistUtil;
import com.altelor.nextradio.views.PersonalizeView;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PersonalizePresenter extends OnBoardingPresenter<PersonalizeView> {

    private StationManager stationManager;
    /**
     * Static, so one set is shared by every instance, and clear() on any presenter disposes the
     * pending artist, genre and station-mapping subscriptions of all of them.
     */
    private static final CompositeDisposable disposables = new CompositeDisposable();
    private static final int STATION = 2;
    private GenreArtistUtil genreArtistUtil = new GenreArtistUtil();
    /**
     * Held apart from the shared set so that detachViews can dispose only the station fetch.
     */
    private Disposable stationsFetch;

    public PersonalizePresenter(StationManager manager) {
        this.stationManager = manager;
    }

    @Override
    public void clear() {
        // Touches only the shared set, so the base class's own requests and stationsFetch keep
        // running.
        disposables.clear();
    }

    /**
     * The local stations fetch and the station requests of the base class outlive a stop, which
     * nothing restarts, and end with the views.
     */
    @Override
    public void detachViews() {
        super.detachViews();
        // Called through super, so this runs the base class's clear and not the override above,
        // which leaves the shared set untouched.
        super.clear();
        if (stationsFetch != null) {
            stationsFetch.dispose();
        }
    }

    @Override
    public void updateView(ArrayList<StationInfo> stations) {
        if (this.getView() != null) {
            // Order matters: the known list is stored and HD stations filtered before
            // getStations() is read, so only the filtered stations are turned into items.
            stationManager.setKnownStationsFromList(stations);
            stationManager.filterHdStations();
            stationsUpdated(stationManager.getStations());
            this.getView().hideProgressBar();
            this.getView().showMainRecylcerView();
            this.getView().hidePremissionLayout();
        }
    }

    @Override
    protected void showLocationProgressBar() {
        if (this.getView() != null) {
            this.getView().showProgressBar(STATION);
        }
    }

    private void updateGenreList(Observable<ArrayList<GenreArtist>>observable) {
        if (this.getView() != null) {
            this.getView().showProgressBar(1);
            this.getView().setTabIndex(1);
            // Subscribing here starts the genre request; the view's progress bar stays up until
            // updateView or showError runs.
            Disposable disposable = genreArtistUtil.convertGenreArtistToPersonalizeElement(observable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(genres ->
                                    updateView(1, genres),
                            this::showError);

            disposables.add(disposable);

        }
    }

    private void updateArtistList(Observable<ArtistList> observable) {
        if (this.getView() != null) {
            this.getView().showProgressBar(0);
            this.getView().setTabIndex(0);
            Disposable disposable = genreArtistUtil.convertArtistListToPersonalizeElement(observable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(genres ->
                                    this.updateView(0, genres),
                            this::showError);

            disposables.add(disposable);
        }

    }

    /**
     * pos 0 routes to the artist fragment and any other value to the genre fragment. An empty list
     * hides the progress bar and shows the list, but leaves the fragment's earlier data in place.
     */
    private void updateView(int pos, ArrayList<PersonalizeElement> list) {
        if (list.isEmpty() && this.getView() != null) {
            this.getView().hideProgressBar();
            this.getView().showMainRecylcerView();
        } else if (this.getView() != null) {
            this.getView().hideProgressBar();
            // Copying into a new list gives it the List<ListElement> type that the fragments take,
            // which an ArrayList<PersonalizeElement> cannot be passed as.
            List<ListElement> data = new ArrayList<>(list);
            if (pos == 0) {
                getView().updateArtistFragment(data);
            } else {
                getView().updateGenreFragment(data);

            }

        }

    }

    /**
     * Used as the error path by every subscription in this class, so any failed load switches the
     * attached view to its error layout.
     */
    final void showError(Throwable throwable) {
        throwable.printStackTrace();
        if (this.getView() != null) {
            this.getView().showErrorLayout();
        }
    }

    public void artistButtonTapped() {
        updateArtistList(NextRadioAndroid.getInstance().getArtists(0));
    }

    public void genreButtonTapped() {
        updateGenreList(NextRadioAndroid.getInstance().getGenres());
    }

    private void localStationButtonTapped() {
        if (this.getView() != null) {
            this.getView().setTabIndex(STATION);
            checkLocationPermission();
        }
    }

    @SuppressLint("CheckResult")
    private void checkLocationPermission() {

        // localStationsView comes from the base class; without permission no fetch starts and the
        // permission layout is shown.
        if (localStationsView.hasLocationPermission()) {
            this.getView().showProgressBar(STATION);
            // No observeOn is applied, so updateView runs on whatever thread fetchStations emits
            // on.
            stationsFetch = NextRadioAndroid.getInstance().fetchStations(null).subscribe(
                    list -> updateView(list),
                    throwable -> showError(throwable)
            );
        } else {
            this.getView().hideMainRecyclerView();
            this.getView().showPermissionLayout();
        }
    }

    private void createAndUpdateStationItems(List<ListElement> items) {
        // With no stations, for example after every one was filtered out, the fragment is not
        // updated and keeps what it showed before.
        if (stationManager.getStations() != null &&
                stationManager.getStations().size() > 0) {
            this.getView().hidePremissionLayout();
            this.getView().hideProgressBar();
            this.getView().showMainRecylcerView();
            getView().updateLocalStationFragment(items);
        }
    }

    private void stationsUpdated(List<StationInfo> stations) {
        // Three stations become three PersonalizeElements, which toList emits once as a single
        // list.
        Disposable disposable = Observable.fromIterable(stations).
                map(s -> new PersonalizeElement(s))
                .toList()
                .subscribe(elements -> {
                            List<ListElement> data = new ArrayList<>(elements);
                            createAndUpdateStationItems(data);
                            //Hide progressbar when stations are updated
                            if (this.getView() != null) {
                                this.getView().hideProgressBar();
                            }
                        },
                        this::showError
                );
        disposables.add(disposable);
    }

    public void updateViewOnSwipe(int recyclerViewIndex) {
        // Indices other than 0, 1 and STATION fall through and load nothing.
        switch (recyclerViewIndex) {
            case 0:
                artistButtonTapped();
                break;
            case 1:
                genreButtonTapped();
                break;
            case STATION:
                localStationButtonTapped();
                break;
        }
    }

    public void onTryAgainClicked(int recyclerViewIndex) {
        // A retry repeats the full load for that tab, including the permission check for the
        // station tab.
        updateViewOnSwipe(recyclerViewIndex);
    }
}
