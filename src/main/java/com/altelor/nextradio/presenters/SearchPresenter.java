/*
 * Runs a station search screen: every change to the query text resets the shown results and then
 * shows a prompt, a no-results view, or the output of a background search. Searches combine local
 * stations with streamable server stations, grouped by genre name. Outside permitted countries,
 * searches use local stations only and fall into one "Station" group. The groups go to a
 * SearchView, which must be set first with setView. The favorites list should be loaded with
 * pullOriginalList before searching, because stream results are marked as favorited against it.
 * The map, the flat result list and currentSearch are shared by all search paths; queries are
 * reported through reportSearchString.
 */
package com.altelor.nextradio.presenters;

import android.annotation.SuppressLint;
import android.util.Pair;

import com.altelor.core.objects.GenreArtist;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.activities.AddFavoritesActivity;
import com.altelor.nextradio.data.PersonalizeElement;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.nranalytics.AnalyticProperties;
import com.altelor.nextradio.views.SearchView;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.CountryManager;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchPresenter {

    private SearchView view;

    /**
     * Replaced as a whole by pullOriginalList; getStreamObservable flags a stream result as
     * favorited when its publicStationID matches an entry here.
     */
    private List<StationInfo> completeFavoriteList = new ArrayList<>();
    /**
     * Flat list of every result for the current query; its size is the result count sent with
     * recordSearchQuery.
     */
    private List<PersonalizeElement> stationsResults = new ArrayList<>();

    /**
     * Keys are genre names, or "Station" for stations without a genre and for local-only searches;
     * the same map instance is handed to the view on every setLists call.
     */
    private HashMap<String, List<PersonalizeElement>> stationGroups = new HashMap<>();

    /**
     * Holds the trimmed query; its length selects prompt (0–1), no-results (2) or a real search
     * (3+).
     */
    private String currentSearch = "";

    // Whether or not a user selected from the search page or added a station to their favorites
    public boolean didFavoriteOrSelectionStation = false;

    /**
     * Holds the work started by the latest keystroke so the next keystroke or teardown can cancel
     * it; clear() keeps the container usable for later adds.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Evaluated once when the presenter is built; when false, stream list items are disabled and
     * only local stations are searched.
     */
    private final boolean isInsideUnitedStates = CountryManager.getInstance().isAppAllowedForThisCountry();

    public SearchView getView() {
        return view;
    }

    public void setView(SearchView view) {
        this.view = view;
    }

    @SuppressLint("CheckResult")
    public void pullOriginalList() {
        // loadFavorites may return null, in which case the previous favorites list stays; on error
        // the stack trace is printed and the list is also left unchanged.
        Observable<StationInfo> localSearchObservable = NextRadioAndroid.getInstance().loadFavorites();
        if (localSearchObservable != null) {
            localSearchObservable.toList().subscribe(stationInfos -> {
                this.completeFavoriteList = stationInfos;
            }, throwable -> {
                throwable.printStackTrace();
            });
        }
    }

    /**
     * Cancels any pending prompt, no-results or search work still held in the container.
     */
    public void teardown() {
        this.compositeDisposable.clear();
    }

    /**
     * Shows the current groups first, then, with an empty query, lets the prompt override them by
     * hiding the list.
     */
    void setup(SearchView view, Pair<List<StationInfo>, List<StationInfo>> paramLists) {
        if (!isInsideUnitedStates) {
            disableServerSearchListItems();
        }

        displayLists();

        // If there is no search query, display the searching prompt instead
        if (this.currentSearch.length() == 0) {
            displaySearchPrompt();
        }
    }

    final void displaySearchPrompt() {
        SearchView view = getView();
        if (view != null) {
            view.hideList();
            view.hideNoResultsView();
            view.displaySearchPrompt();
        }
    }

    /**
     * Hides every other state, then picks the list or the no-results view by whether any group
     * exists; for example, a finished search for "rock" with no groups shows no-results for
     * "rock".
     */
    final void displayLists() {
        SearchView view = getView();
        if (view != null) {
            view.setLists(stationGroups);
            view.hideNoResultsView();
            view.hideSearchPrompt();
            view.hideLoadingView();
            showDoneLayout();
            if (stationGroups.isEmpty()) {
                view.displayNoResultsView(currentSearch);
                view.hideList();
            } else {
                view.hideNoResultsView();
                view.displayList();
            }
        }
    }

    @SuppressLint("CheckResult")
    public void onSearchChange(String search) {
        // Cancels the prompt and no-results actions and the search pipelines started by the
        // previous keystroke.
        this.compositeDisposable.clear();

        // Reads currentSearch before it is overwritten, so clearing the field after typing "jazz"
        // reports the exit with "jazz" and result ID 0.
        if (search.isEmpty() && !currentSearch.isEmpty()) {
            reportSearchString(0);
        }

        stationGroups.clear();
        stationsResults.clear();

        // Length checks below use the trimmed text, so "  a " counts as one character.
        currentSearch = search.trim();

        // If there isnt enough of a search, display the prompt
        if (this.currentSearch.length() <= 1) {
            // The prompt is scheduled on the main thread and tracked, so a quick following
            // keystroke cancels it if it has not run yet.
            compositeDisposable.add(
                    Completable.fromAction(this::displaySearchPrompt)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe()
            );

            // If there are only two letters, show a no results view instead of searching
        } else if (this.currentSearch.length() == 2) {
            // Two characters skip the search entirely; the no-results view shows the untrimmed
            // text as typed.
            compositeDisposable.add(
                    Completable.fromAction(() -> noSearchResultsView(search))
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe()
            );

            // If there is enough of a search to proceed with, collect data from the API
        } else {
            // Both Singles are only built here; no search starts until one of them is subscribed
            // below.
            Single<List<StationInfo>> localSearchObservable = getLocalList();
            Single<List<StationInfo>> streamSearchObservable = getStreamObservable();

            // If no server data can be collected, fallback to using local data ONLY
            if (!isInsideUnitedStates) {
                // Local results are wrapped as PersonalizeElement and handed to updateStationList,
                // which puts them all in one "Station" group.
                if (localSearchObservable != null) {
                    compositeDisposable.add(localSearchObservable
                            .toObservable()
                            .flatMap(stationInfos -> {
                                return Observable
                                        .fromIterable(stationInfos)
                                        .map(PersonalizeElement::new)
                                        .toList()
                                        .toObservable();
                            })
                            .doOnSubscribe((disposable) -> {
                                displayLoadingView();
                            })
                            .subscribe(this::updateStationList, throwable -> {
                                throwable.printStackTrace();
                                displayStreamError();
                            }));
                }

                // If server data can be collected, fetch local data, and combine the two seamlessly
            } else if (localSearchObservable != null && streamSearchObservable != null) {
                // zip waits for both searches and emits a single list, local stations first; an
                // error in either one ends the whole search with the error view.
                compositeDisposable.add(Observable.zip(localSearchObservable.toObservable(), streamSearchObservable.toObservable(), (localStationInfos, streamStationInfos) -> {
                    ArrayList<StationInfo> searchStationInfos = new ArrayList<>();
                    searchStationInfos.addAll(localStationInfos);
                    searchStationInfos.addAll(streamStationInfos);
                    return searchStationInfos;

                })
                        .flatMap(Observable::fromIterable)   // Evalute each StationInfo
                        .map(stationInfo -> {   // Verify that each StationInfo has a GenreArtist
                            // Stations without a genre get a placeholder named "Station" with ID
                            // 0, so groupBy always has a genre name to read.
                            if (stationInfo.genreArtist == null) {
                                GenreArtist genreArtist = new GenreArtist();
                                genreArtist.setName("Station");
                                genreArtist.setID(0);
                                stationInfo.genreArtist = genreArtist;
                            }
                            return stationInfo;
                        })
                        .groupBy(stationInfo -> stationInfo.genreArtist.name)
                        .doOnSubscribe((disposable) -> {
                            displayLoadingView();
                        })
                        .subscribe((groupedStations) -> {

                            // Each genre group is gathered into a list and stored under its name.
                            // The groups finish before the outer stream completes, so the map and
                            // flat list are full when displayLists runs.
                            groupedStations
                                    .toList()
                                    .toObservable()
                                    .flatMap(Observable::fromIterable)
                                    .flatMap(stationInfo -> {
                                        return Observable.just(new PersonalizeElement(stationInfo));
                                    })
                                    .toList()
                                    .subscribe(stationInfos -> {
                                        stationGroups.put(groupedStations.getKey(), stationInfos);
                                        stationsResults.addAll(stationInfos);
                                    });
                        }, throwable -> {
                            throwable.printStackTrace();
                            displayStreamError();
                        }, this::displayLists));
            }
            // Recorded for every search of three or more characters during the first run,
            // including local-only searches.
            if (AddFavoritesActivity.isFirstRun) {
                AnalyticHelper.getInstance()
                        .recordAnalyticsProperties(AnalyticProperties.SEARCH_STRING, currentSearch, AnalyticEvents.WELCOME_SEARCH);
            }
        }
    }

    /**
     * Empties the groups and pushes the empty map to the view before showing the loader, so stale
     * results never appear under it.
     */
    private void displayLoadingView() {
        if (getView() != null) {
            clearList();
            getView().displayLoadingView();
            getView().hideList();
            getView().hideSearchPrompt();
            getView().hideNoResultsView();
        }
    }

    /**
     * Calls getView without a null check, so callers must have confirmed a view is set.
     */
    private void clearList() {
        stationGroups.clear();
        getView().setLists(stationGroups);
    }

    private void noSearchResultsView(String search) {
        if (getView() != null) {
            getView().hideSearchPrompt();
            getView().hideList();
            getView().hideLoadingView();
            getView().displayNoResultsView(search);
            showDoneLayout();
        }
    }

    /**
     * Same precondition as clearList: the view must be non-null; every caller checks this first.
     */
    private void showDoneLayout() {
        if (getView().isFromOnboarding()) {
            getView().showDoneLayout();
        }
    }

    /**
     * Keeps only non-local, streamable, non-HD stations whose stream type is not the text "null".
     * Each result is checked against every favorite, so the cost grows with results times
     * favorites. The work runs on the io scheduler and delivers on the main thread.
     */
    private Single<List<StationInfo>> getStreamObservable() {
        return getServerSearchObservable()
                .filter(stationInfo -> !stationInfo.isLocal && stationInfo.isStreamable() && stationInfo.isNotHd())
                .filter(stationInfo -> !stationInfo.getStreamType().equals("null"))
                .map(stationInfo -> {
                    for (StationInfo favoriteInfo : completeFavoriteList) {
                        if (stationInfo.publicStationID == favoriteInfo.publicStationID) {
                            stationInfo.isFavorited = true;
                        }
                    }

                    return stationInfo;
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Keeps only entries flagged as local; the query runs on the io scheduler and the result is
     * delivered on the main thread.
     */
    private Single<List<StationInfo>> getLocalList() {
        return getLocalSearchObservable()
                .filter(stationInfo -> stationInfo.isLocal)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Hides the loader as well, since no server results will arrive to replace it.
     */
    private void disableServerSearchListItems() {
        if (getView() != null) {
            getView().hideLoadingView();
            getView().disableStreamListItems();
        }
    }

    private void displayStreamError() {
        if (getView() != null) {
            getView().hideLoadingView();
            getView().displaySearchError();
        }
    }

    /**
     * Update the search results list
     */
    final void updateStationList(List<PersonalizeElement> stationInfos) {
        // Replaces the flat results. An empty list shows no-results for the current query;
        // otherwise a copy is stored as the single "Station" group, so later clears of
        // stationsResults leave the group intact.
        if (getView() != null) {
            stationsResults.clear();
            stationsResults.addAll(stationInfos);
            if (stationsResults.size() < 1) {
                noSearchResultsView(currentSearch);
            } else {
                stationGroups.put("Station", new ArrayList<>(stationsResults));
                displayLists();
            }
        }
    }

    private Observable<StationInfo> getLocalSearchObservable() {
        // Reads currentSearch at the moment the Single is built, which is right after it was
        // updated.
        return NextRadioAndroid.getInstance().searchLocalStations(currentSearch);
    }

    private Observable<StationInfo> getServerSearchObservable() {
        return NextRadioAndroid.getInstance().searchStreamableStations(currentSearch);
    }

    public void reportSearchString(int stationID) {
        // Queries shorter than three characters never searched, so they are never reported.
        if (currentSearch.length() >= 3) {

            // If a 0 is sent, it means the user exited the search activity
            if (stationID == 0) {
                // If the user DID favorite or select a station, donot report anything
                if (didFavoriteOrSelectionStation) {
                    // The flag is consumed here, so only the exit right after a favorite or
                    // selection is suppressed.
                    didFavoriteOrSelectionStation = false;
                    return;

                    // Otherwise, report the search without a selected station
                } else {
                    // Commas are stripped before sending, so "rock, pop" with 12 results is
                    // recorded as "rock pop", 12, 0.
                    NextRadioAndroid.getInstance().recordSearchQuery(currentSearch.trim().replace(",", ""),
                            stationsResults.size(), stationID);
                }
                // If a station ID is sent, report that the user favorited or selected a station from the search
            } else {
                // Reports the query with the chosen station's ID; the flag is left as is and later
                // suppresses the exit report.
                NextRadioAndroid.getInstance().recordSearchQuery(currentSearch.trim().replace(",", ""),
                        stationsResults.size(), stationID);
            }
        }
    }
}
