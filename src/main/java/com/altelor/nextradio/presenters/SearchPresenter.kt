/*
 * Drives a station search screen by turning each query change into either a prompt, a no-results
 * view or a loaded result list pushed to the attached SearchView. Every call to onSearchChange
 * first cancels the previous query's subscriptions and empties stationGroups. Outside the allowed
 * country only local matches are shown, under one "Station" group. Inside it, local and streamable
 * server results are zipped, de-duplicated and grouped by genre-artist name into stationGroups.
 * Server results are marked favorited only against the list pullFavStationsList has stored by the
 * time they are mapped.
 */
package com.altelor.nextradio.presenters

import android.annotation.SuppressLint
import com.altelor.core.objects.GenreArtist
import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.data.PersonalizeElement
import com.altelor.nextradio.views.SearchView
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.deviceinfo.CountryManager
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap

class SearchPresenter {

    private var view: SearchView? = null
    /**
     * Set from outside and consumed once by reportSearchString to skip one zero-ID report.
     */
    private var didFavoriteOrSelectionStation: Boolean = false
    /**
     * Evaluated once at construction and decides which branch onSearchChange takes.
     */
    private val isInsideUnitedStates = CountryManager.isAppAllowedForThisCountry()
    private var completeFavoriteList: List<StationInfo> = ArrayList()
    /**
     * Keyed by genre-artist name, or "Station" for the local-only path, and handed to the view
     * as-is.
     */
    private val stationGroups = HashMap<String, List<PersonalizeElement>>()
    /**
     * Holds the current query's subscriptions so that a new query or teardown can cancel them.
     */
    private val compositeDisposable = CompositeDisposable()
    private var currentSearch = ""


    fun setView(view: SearchView?) {
        this.view = view
    }

    fun getView(): SearchView? {
        return view
    }

    fun getDidFavoriteOrSelectionStation(): Boolean {
        return didFavoriteOrSelectionStation
    }

    fun setDidFavoriteOrSelectionStation(didFavoriteOrSelectionStation: Boolean) {
        this.didFavoriteOrSelectionStation = didFavoriteOrSelectionStation
    }

    private fun getServerSearchObservable(): Observable<StationInfo> {

        val stationInfoObservable = NextRadioAndroid.getInstance().searchStreamableStations(currentSearch)

        return stationInfoObservable
    }

    private fun getLocalSearchObservable(): Observable<StationInfo> {

        return NextRadioAndroid.getInstance().searchLocalStations(currentSearch)
    }

    /**
     * Only stations flagged local are kept; the search runs on the io scheduler and the result is
     * delivered on the main thread.
     */
    private fun getLocalList(): Single<List<StationInfo>> {
        return getLocalSearchObservable().filter { it.isLocal }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    private fun getStreamObservable(): Single<List<StationInfo>> {

        // Keeps streamable non-HD stations whose streamType is not the literal text "null". It
        // flags any station whose publicStationID matches a stored favorite, scanning the whole
        // favorite list once per station.
        return getServerSearchObservable()
                .filter { it.isStreamable && it.isNotHd }
                .filter { it.streamType != "null" }
                .map { stationInfo ->
                    for (favorite in completeFavoriteList) {
                        if (stationInfo.publicStationID == favorite.publicStationID) {
                            stationInfo.isFavorited = true
                        }
                    }
                    stationInfo
                }.toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    private fun getTotalSearchResults(): Int {
        // Adds the group sizes, so groups of 3 and 2 give 5.
        return stationGroups.values.map { it.size }.sum()
    }

    @SuppressLint("CheckResult")
    fun pullFavStationsList() {
        // This subscription is not added to compositeDisposable, so teardown does not cancel it.
        // An error only prints the trace and keeps the previous list.
        NextRadioAndroid.getInstance().loadFavorites()?.toList()?.subscribe(
                { stations -> completeFavoriteList = stations },
                { e -> e.printStackTrace() }
        )
    }


    fun teardown() {
        compositeDisposable.clear()
    }

    private fun displaySearchPrompt() {
        view?.hideList()
        view?.hideNoResultsView()
        view?.displaySearchPrompt()
        view?.hideLoadingView()
    }

    @SuppressLint("CheckResult")
    fun onSearchChange(search: String) {

        // Cancelling first keeps results of an earlier query from reaching the view after a newer
        // one.
        compositeDisposable.clear()
        stationGroups.clear()
        // The trim drops every character up to and including space, control characters too, so "
        // ab " becomes "ab" and takes the two-character path.
        currentSearch = search.trim { it <= ' ' }



        // Zero or one character shows the prompt, exactly two shows no-results without querying,
        // and three or more start a search.
        if (currentSearch.length <= 1) {
            compositeDisposable.add(Completable.fromAction { displaySearchPrompt() }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe())
            return
        } else if (currentSearch.length == 2) {
            compositeDisposable.add(Completable.fromAction { noSearchResultsView(search) }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe())
            return
        }


        val localList = getLocalList()
        val streamList = getStreamObservable()

        if (!this.isInsideUnitedStates) {
            // Each local station gets a default genre artist if it lacks one and is wrapped. The
            // single resulting list goes to updateStationList.
            localList?.toObservable()?.flatMap { stations ->
                Observable.fromIterable(stations)
                        .map { station -> setGenreArtistForStationInfo(station) }
                        .map { station -> PersonalizeElement(station) }
                        .toList()
                        .toObservable()
            }?.doOnSubscribe {
                displayLoadingView()
            }?.subscribe(
                    { stationPersonalizedElementList -> updateStationList(stationPersonalizedElementList) },
                    { e -> e.printStackTrace(); displayLists() })?.let { compositeDisposable.add(it) }
        } else {
            if (localList != null && streamList != null) {
                // A server failure is replaced by an empty list so local results still show. A
                // local failure ends the zip, and the error handler displays whatever groups
                // exist. Each genre group stores its PersonalizeElements into stationGroups, and
                // completion calls displayLists.
                compositeDisposable.add(Observable.zip<List<StationInfo>, List<StationInfo>, ArrayList<StationInfo>>(localList.toObservable(), streamList.doOnError { it.printStackTrace() }.onErrorReturnItem(ArrayList()).toObservable(), BiFunction { localStationInfoList, serverStationInfoList ->
                    val combinedStationInfoList = ArrayList<StationInfo>()
                    // Local results are added before server ones, so when the per-group distinct
                    // on publicStationID drops repeats, the local copy is the one kept.
                    combinedStationInfoList.addAll(localStationInfoList)
                    combinedStationInfoList.addAll(serverStationInfoList)
                    combinedStationInfoList
                })
                        .flatMap { Observable.fromIterable(it) }
                        .distinct()
                        .map { station -> setGenreArtistForStationInfo(station) }
                        .groupBy { station -> station.genreArtist.name }
                        .doOnSubscribe {
                            // Runs before any group is stored, so the loading view's clearList
                            // cannot wipe the new results.
                            displayLoadingView()
                        }
                        .subscribe(
                                { stationsInfoGroupedByGenreArtist ->
                                    stationsInfoGroupedByGenreArtist.distinct { station -> station.publicStationID }
                                            .toList()
                                            .toObservable()
                                            .flatMap { Observable.fromIterable(it) }
                                            .flatMap { Observable.just(PersonalizeElement(it)) }
                                            .toList()
                                            .subscribe { stationPersonalizedElementList -> stationGroups[stationsInfoGroupedByGenreArtist.key!!] = stationPersonalizedElementList }
                                },
                                { e -> e.printStackTrace(); displayLists() },
                                { displayLists() }))

            }
        }
    }

    /**
     * Mutates and returns the same instance. A station without a genre artist gets "Station" with
     * id 0, which puts it under the same key updateStationList uses.
     */
    fun setGenreArtistForStationInfo(stationInfo: StationInfo): StationInfo {
        var genreArtist = stationInfo.genreArtist
        if (genreArtist == null) {
            genreArtist = GenreArtist()
            genreArtist.name = "Station"
            genreArtist.id = 0
            stationInfo.genreArtist = genreArtist
        }
        return stationInfo
    }

    private fun displayLists() {
        view?.let { view ->
            view.setLists(stationGroups)
            view.hideNoResultsView()
            view.hideSearchPrompt()
            view.hideLoadingView()
            showDoneLayout()

            // An empty map shows no-results; otherwise the list is shown and the query is reported
            // with station ID 0.
            if (stationGroups.isEmpty()) {
                view.displayNoResultsView(currentSearch)
                view.hideList()
            } else {
                view.hideNoResultsView()
                view.displayList()
                reportSearchString(0)
            }
        }
    }

    private fun displayLoadingView() {
        view?.let { view ->
            clearList()
            view.displayLoadingView()
            view.hideList()
            view.hideSearchPrompt()
            view.hideNoResultsView()
        }
    }

    private fun clearList() {
        stationGroups.clear()
        view?.setLists(stationGroups)
    }

    private fun noSearchResultsView(search: String) {
        view?.let { view ->
            view.hideSearchPrompt()
            view.hideList()
            view.hideLoadingView()
            view.displayNoResultsView(search)
            showDoneLayout()
        }
    }

    private fun showDoneLayout() {
        // Both callers run this inside view?.let, so view is non-null here; fromOnBoarding alone
        // decides whether the done layout appears.
        if (view?.fromOnBoarding()!!) {
            view?.showDoneLayout()
        }
    }

    private fun updateStationList(stationInfoList: List<PersonalizeElement>) {

        view?.let { view ->
            stationGroups.clear()
            // Replaces every group with the single "Station" group.
            stationGroups.put("Station", stationInfoList)
            if (stationInfoList.isEmpty()) {
                noSearchResultsView(currentSearch)
            } else {
                displayLists()
            }
        }
    }

    fun reportSearchString(stationID: Int) {
        // Queries shorter than three characters are never reported.
        if (currentSearch.length < 3) {
            return
        }

        // A zero ID with the flag set is skipped once and clears the flag, so the next zero-ID
        // report goes through.
        if ((stationID == 0) && didFavoriteOrSelectionStation) {
            didFavoriteOrSelectionStation = false
            return
        }

        // Commas are stripped before sending, so "rock, pop" is recorded as "rock pop", along with
        // the current total result count.
        NextRadioAndroid.getInstance().recordSearchQuery(currentSearch.trim { it <= ' ' }.replace(",", ""), getTotalSearchResults(), stationID)
    }


}
