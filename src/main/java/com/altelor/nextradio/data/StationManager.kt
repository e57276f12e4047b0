/*
 * Keeps the station state behind the station lists: originalStationsList holds every station last
 * passed to setStationsList, while stations is the shown subset. Each filter call replaces the
 * contents of stations as a whole. The local, local-stream, non-local-FM and HD filters read from
 * stations, so successive calls narrow one another, while the hot-station filter and
 * filterStationList start from the full list. The element builders turn stations into ListElement
 * rows, adding genre headers or putting favorites first, and copy each station's current event
 * into its row. Filter names live in filtersList; they are loaded from JSON saved in
 * AppPreferences or changed by filter events, and after either the SDK is asked for stations
 * again.
 */
package com.altelor.nextradio.data

import android.annotation.SuppressLint

import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.ottos.NRFilterChangeEvent
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties

import io.reactivex.Observable

import org.json.JSONArray
import org.json.JSONException

/**
 * Holds the current stations state
 * Provides logic stations
 */
object StationManager {
    private const val TAG = "StationManager"

    /**
     * Holds the currently shown stations to provide updates to views
     */
    var stations: ArrayList<StationInfo> = arrayListOf()

    /**
     * Holds all the stations that have been retrieved..
     */
    private val originalStationsList = ArrayList<StationInfo>()

    /**
     * Holds filter names: genres, or the app's favorites, local and hot-station labels. Although
     * declared nullable, it starts as an empty set, and several methods below assume it is not
     * null.
     */
    var filtersList: HashSet<String>? = HashSet()

    fun getStationList(): ArrayList<StationInfo> = stations

    /**
     * Empty means no stations were ever supplied, even if a filter has emptied the shown list.
     */
    fun isEmpty(): Boolean = isStationListEmpty(originalStationsList)

    val isHotStationsAvailable: Boolean
        get() {
            if (originalStationsList.isNotEmpty()) {
                for (station in originalStationsList) {
                    if (station.isTop40Station) {
                        return true
                    }
                }
            }
            return false
        }

    val isFavStationsAvailable: Boolean
        get() {
            if (originalStationsList.isNotEmpty()) {
                for (station in originalStationsList) {
                    if (station.isFavorited && (station.isLocal || station.isStreamable)) {
                        return true
                    }
                }
            }
            return false
        }

    val isAnyRecommendedStations: Boolean
        get() {
            if (isStationListEmpty(originalStationsList)) return false
            for (station in originalStationsList) {
                if (station.isRecommendedStation) {
                    return true
                }
            }
            return false
        }

    /**
     * Also true when no stations are held at all, so callers cannot tell "none loaded" from "none
     * local".
     */
    fun isNoLocalStations(): Boolean {
            if (isStationListEmpty(originalStationsList)) return true
            for (station in originalStationsList) {
                if (station.isLocal) {
                    return false
                }
            }
            return true
        }

    /**
     * Falls back to the shown list only while no full list has been set.
     */
    private val currentStationList: List<StationInfo>
        get() = if (!isStationListEmpty(originalStationsList)) {
            originalStationsList
        } else stations

    /**
     * The result is a new list, so sorting it, as favOnlyList does, leaves the shared lists in
     * their order.
     */
    fun getFavList(): MutableList<StationInfo> = Observable.fromIterable(currentStationList)
                .filter { it.isFavorited }.toList().blockingGet()

    /**
     * Keeps local stations that are not HD channels and whose fmDeliverType is 1.
     */
    fun getLocalOnlyStations(): List<StationInfo> = Observable.fromIterable(stations)
                .filter { it.isLocal && !it.isHdChannel && it.fmDeliverType == 1 }
                .toList().blockingGet()

    fun getLocalStreamOnly(): List<StationInfo> = Observable.fromIterable(stations)
                .filter { it.isLocal && it.isStreamable }
                .toList().blockingGet()

    private val hotStationList: List<StationInfo>
        get() = Observable.fromIterable(originalStationsList)
                .filter { it.isTop40Station }
                .toList().blockingGet()

    fun filterLocalStations() {
        addStationList(getLocalOnlyStations())
    }

    fun filterLocalStreamStations() {
        addStationList(getLocalStreamOnly())
    }

    fun filterHotStations() {
        addStationList(hotStationList)
    }

    /**
     * Empties only the shown list; originalStationsList is kept, so isEmpty and the availability
     * checks are unchanged.
     */
    fun clear() {
        if (!stations.isEmpty()) {
            stations.clear()
        }
    }

    /**
     * The shown list is seeded only when it is empty, so an active filter result survives a
     * refresh of the full list.
     */
    fun setStationsList(list: List<StationInfo>) {
        originalStationsList.clear()
        originalStationsList.addAll(list)
        if (isStationListEmpty(stations)) {
            stations.addAll(list)
        }
    }

    /**
     * The property stations already compiles to a JVM method getStations(), so this function needs
     * another JVM name to avoid a signature clash.
     */
    @JvmName("getStations_2")
    fun getStations(): List<StationInfo> {
        return stations
    }

    fun setKnownStationsFromList(stationList: List<StationInfo>?) {
        // The && binds tighter than ||, so a station passes if it has a non-zero stationType, or
        // if it is favorited while genre mode is off.
        val knownStations: List<StationInfo> = Observable.fromIterable(stationList)
                .filter { stationInfo -> stationInfo.stationType != 0 || stationInfo.isFavorited && !isFromGenre }
                .toList().blockingGet()
        addStationList(knownStations)
    }

    fun favOnlyList(): List<ListElement> {
        // All entries are favorites, so the comparator falls through to frequency order; no header
        // row is added.
        val stationsWithEvents = sortByFavWithFrequency(getFavList())
        return ArrayList<ListElement>().apply {
            for (station in stationsWithEvents) {
                add(createStationElement(ListElement.VIEWTYPE_LIST_ITEM_FAV_LIST, station))
            }
        }
    }

    /**
     * Sorts the given list in place and returns that same list. Example: fav 101.1, non-fav 88.5,
     * fav 95.5 becomes 95.5, 101.1, 88.5.
     */
    private fun sortByFavWithFrequency(stations: MutableList<StationInfo>): List<StationInfo> {
        stations.sortWith(Comparator { lhs, rhs ->
            if (lhs.isFavorited && rhs.isFavorited) {
                //if both true sort by frequency..
                lhs.frequencyHz - rhs.frequencyHz
            } else if (lhs.isFavorited) { //-1 sort <
                -1
            } else if (rhs.isFavorited) {
                1 //1's sort >
            } else {
                lhs.frequencyHz - rhs.frequencyHz
            }
        })
        return stations
    }

    fun sortByFrequency(stations: MutableList<StationInfo>): List<StationInfo> {
        // Sorts the passed list in place; createStationElementsWithFrequency passes stations
        // itself, so the shown order changes too.
        stations.sortWith(Comparator { lhs, rhs -> lhs.frequencyHz.compareTo(rhs.frequencyHz) })

        return stations
    }

    private fun filterOnlyFavWithHeader(viewType: Int): List<ListElement> {
        val result: MutableList<ListElement>
        // Sorts a copy, so the shared shown list keeps its order.
        val stations = sortByFavWithFrequency(ArrayList(stations))
        var addFavHeader = true
        result = ArrayList()
        for (station in stations) {
            if (station.isFavorited) {
                if (addFavHeader) {
                    // Only one header is emitted, before the first favorite; non-favorites are
                    // skipped.
                    result.add(HeaderElement(NextRadioApplication.getInstance().favoritedString, viewType))
                    addFavHeader = false
                }
                result.add(createStationElement(getViewType(station), station))
            }
        }
        return result
    }

    private fun getViewType(station: StationInfo): Int {
        // Priority is basic-tuner favorite, then no-blur devices, then the default row type.
        return if (isFavFromBasicTuner(station)) {
            ListElement.VIEWTYPE_LIST_ITEM_WITH_BT
        } else if (stopBlurImages()) {
            ListElement.VIEWTYPE_LIST_ITEM_WITH_NO_BLUR
        } else {
            ListElement.VIEWTYPE_LISTITEM
        }
    }

    private fun getViewType(station: StationInfo, onlyFav: Boolean): Int {
        return when {
            isFavFromBasicTuner(station) -> {
                ListElement.VIEWTYPE_LIST_ITEM_WITH_BT
            }
            stopBlurImages() -> {
                ListElement.VIEWTYPE_LIST_ITEM_WITH_NO_BLUR
            }
            onlyFav -> {
                ListElement.VIEWTYPE_LIST_ITEM_FAV_LIST
            }
            else -> {
                ListElement.VIEWTYPE_LISTITEM
            }
        }
    }

    /**
     * @param station stationInfo
     * @return true if the station has no positive public ID, or was favorited from the basic tuner.
     */
    private fun isFavFromBasicTuner(station: StationInfo): Boolean {
        // The && binds tighter than ||, so a station with no positive ID matches even if it is not
        // favorited.
        return station.publicStationID == 0 ||
                station.publicStationID < 0 ||
                station.isFavoruedFromBT &&
                station.isFavorited
    }

    /**
     * @return true on Amazon devices or on Lollipop, where images are not blurred.
     */
    private fun stopBlurImages(): Boolean {
        return AppUsageProperties.getInstance().isAmazonDevice || AppUsageProperties.getInstance().isCurrentOSLollipop
    }

    fun createStationElementsWithGenre(viewType: Int): List<ListElement> {
        // Starts empty so that the first station gets a header whenever its genre is non-empty. A
        // header is added each time the genre differs from the previous station's, so call
        // sortByGenreAndFrequency first. Otherwise a genre split across the list gets several
        // headers: Rock, Jazz, Rock yields three.
        var gen = ""
        val listElement: MutableList<ListElement> = ArrayList()
        for (station in stations) {
            val stationElement = createStationElement(getViewType(station), station)
            if (station.genre != gen) {
                listElement.add(HeaderElement(station.genre, viewType))
                gen = station.genre
            }
            listElement.add(stationElement)
        }
        return listElement
    }

    private fun createStationElement(viewType: Int, station: StationInfo): StationElement {
        // The two nulls fill element fields that are left unset here; title, image and artist may
        // then be replaced by the current event.
        val stationElement = StationElement(viewType,
                station.imageURL,
                station.frequencyAndHDChannel(),
                station.artistName,
                station,
                null,
                null,
                station.isFavorited,
                station.listeningType,
                station.getMarket())

        return updateStationElementWithEvent(station.currentEvent, stationElement)
    }

    fun createStationElementsWithFrequency(sortOnlyWithFreq: Boolean): List<ListElement> {
        val elements: MutableList<ListElement> = ArrayList()
        val stationList = if (sortOnlyWithFreq) {
            sortByFrequency(stations)
        } else {
            sortByFavWithFrequency(stations)
        }
        for (station in stationList) {
            elements.add(createStationElement(ListElement.VIEWTYPE_LISTITEM, station))
        }
        return elements
    }

    private fun updateStationElementWithEvent(data: NextRadioEventInfo?, stationElement: StationElement): StationElement {
        // With no current event, the element keeps the station's own image and artist.
        val newStationEvent: NextRadioEventInfo = data ?: return stationElement
        // Each event field overrides the station's value only when non-empty, so a blank title
        // does not wipe the display.
        if (!newStationEvent.title.isNullOrEmpty()) {
            stationElement.title = newStationEvent.title
        }
        if (!newStationEvent.imageUrl.isNullOrEmpty()) {
            stationElement.imageURL = newStationEvent.imageUrl
        }
        if (newStationEvent.artistName.isNullOrEmpty().not()) {
            stationElement.artistName = newStationEvent.artistName
        }
        return stationElement
    }

    fun updateStationsListWithCurrentEvent(data: NextRadioEventInfo) {
        // Every entry with a matching positive ID is replaced by the event's station object.
        // Stations whose ID is 0 or negative are never updated this way.
        for (i in stations.indices) {
            if (data.stationInfo.publicStationID > 0 &&
                    data.stationInfo.publicStationID == stations[i].publicStationID) {
                stations[i] = data.stationInfo
                stations[i].currentEvent = data
            }
        }
    }

    fun sortByGenreAndFrequency() {
        // Sorts the shown list in place. Genres use String.compareTo, which is case-sensitive, so
        // "Rock" sorts before "jazz".
        stations.sortWith(Comparator { lhs, rhs ->
            var genre: Int
            // Stations with a null genre come after the others. Ties are ordered by frequency.
            if (lhs.genre != null && rhs.genre != null) {
                genre = lhs.genre.compareTo(rhs.genre)
            } else if (lhs.genre != null) {
                genre = -1
            } else if (rhs.genre != null) {
                genre = 1
            } else genre = 0

            //select lower frequency, if same genre
            return@Comparator if (genre == 0) {
                lhs.frequencyHz.compareTo(rhs.frequencyHz)
            } else genre
        })
    }

    fun createFiltersFromJson() {
        // The SDK fetch starts only if at least one saved filter name was read.
        if (createFilterList()) {
            getStationByFilter(true)
        }
    }

    fun createFilterList(): Boolean {
        try {
            val filterJson = AppPreferences.getInstance().getStrValueWithKey(AppPreferences.SAVE_FILTER_JSON)

            // Saved text of four characters or fewer is treated as no filters; clearFilters saves
            // "", which also falls here.
            if (filterJson != null && filterJson.length > 4) {
                val jsonArray = JSONArray(filterJson)

                // Cleared only after the JSON parsed, so unreadable JSON leaves the previous
                // filters in place.
                filtersList?.clear()

                for (i in 0 until jsonArray.length()) {
                    // Each array entry must be an object with a "name" string; otherwise
                    // JSONException ends the loop, and any names already added stay in the set.
                    val obj = jsonArray.getJSONObject(i).getString("name")
                    filtersList?.add(obj)
                }

                if (filtersList!!.size > 0) {
                    return true
                }

            }
            return false
        } catch (e: JSONException) {
            e.printStackTrace()
            return false
        }

    }

    fun updateStationsWithFilters(event: NRFilterChangeEvent) {
        if (event.checked) {
            filtersList?.add(event.selectedName)
        } else {
            // Removing from an empty set is skipped. A name that was never added is simply not
            // found.
            if (filtersList!!.size > 0) {
                filtersList?.remove(event.selectedName)
            }
        }
        getStationByFilter(false)
    }

    fun filterStationList(stationList: MutableList<StationInfo>) {

        // No filters means the shown list becomes the full list. originalStationsList is passed as
        // the source, but with no extra list it is only read.
        if (filtersList == null || filtersList!!.size == 0) {
            returnStationList(originalStationsList, null)
            return
        } else if (isStationListEmpty(stationList)) {
            // An empty input list is filled from the full list; this changes the caller's list.
            stationList.addAll(originalStationsList)
        }

        if (isStationListEmpty(stationList)) {
            return
        }

        val isSizeGreaterOne = isFavAvailable
        // Only the single-filter case is handled as favorites. Favorites together with genres fall
        // through to the genre match below.
        if (filtersList != null && filtersList!!.size == 1 && isSizeGreaterOne) {
            returnStationList(getFavList(), null)
            return
        }

        // Keeps stations whose genre is one of the filter names. Example: filters {Rock, Jazz}
        // over Rock, Pop, Jazz keeps Rock and Jazz.
        val ob = Observable.fromIterable(stationList)
                .filter { stationInfo -> getStationFilteredByGenre(stationInfo) }
        val stationObs = ob.toList().blockingGet()
        // If no station matches, for example filters {Country}, the whole input list is shown
        // instead of an empty one.
        if (isStationListEmpty(stationObs)) {
            returnStationList(stationList, null)
        } else {
            returnStationList(stationObs, null)
        }
    }

    /**
     * @return true if the favorites filter is selected.
     */
    private val isFavAvailable: Boolean
        get() {
            val favItem = NextRadioApplication.getInstance().favString
            if (filtersList != null) {
                for (element in filtersList!!) {
                    if (element == favItem) {
                        return true
                    }
                }
            }
            return false
        }

    /**
     * The shown list is cleared before stationList is copied in, so stationList must not be
     * stations itself. Any non-empty station2 is first appended to stationList, which changes the
     * caller's list.
     */
    private fun returnStationList(stationList: MutableList<StationInfo>, station2: List<StationInfo>?) {
        stations.clear() //clear now.
        if (!isStationListEmpty(station2)) {
            stationList.addAll(station2!!)
        }
        stations.addAll(stationList)
    }

    private fun isStationListEmpty(stationList: List<StationInfo>?): Boolean {
        return stationList == null || stationList.isEmpty()
    }

    /**
     * @return true for a non-favorited station matching the local or hot stations filter.
     */
    private fun getFilteredStations(stationInfo: StationInfo): Boolean {
        // The local and hot-station labels are compared against the app's localized strings, so
        // saved names must match them exactly.
        if (filtersList!!.contains(NextRadioApplication.getInstance().localString) && stationInfo.isLocal && !stationInfo.isFavorited) {
            return true
        }
        return if (filtersList!!.contains(NextRadioApplication.getInstance().hotStationsString) && stationInfo.isTop40Station && !stationInfo.isFavorited) {
            true
        } else false
    }

    private fun getStationFilteredByGenre(stationInfo: StationInfo): Boolean {
        // Exact string match; a station whose genre is not in the set is dropped.
        return filtersList!!.contains(stationInfo.genre)
    }

    @SuppressLint("CheckResult")
    private fun getStationByFilter(isFirstTime: Boolean) {
        if (isFirstTime) {
            // The subscription is not kept, so this request's result is not handled here.
            NextRadioAndroid.getInstance().fetchFavAndRecStations("ALL").subscribe()
        } else {

            // Later calls only run the SDK's filteredStations getter; its value is not used here.
            NextRadioAndroid.getInstance().filteredStations
        }
    }

    fun clearFilters() {
        filtersList?.clear()
        // Clears the saved JSON as well, so createFilterList later finds no filters.
        AppPreferences.getInstance().saveStrValueAndKey(AppPreferences.SAVE_FILTER_JSON, "")
        NextRadioAndroid.getInstance().filteredStations
    }

    fun filterNonLocalFmStations(includeStream: Boolean, includeFav: Boolean): StationManager {
        // Keeps a station if it is local, or favorited while includeFav is set, or streamable
        // while includeStream is set. The function returns this so that calls can be chained.
        val localFMStations: List<StationInfo> = Observable.fromIterable(stations)
                .filter { station: StationInfo ->
                    station.isLocal ||
                            station.isFavorited && includeFav ||
                            includeStream && station.isStreamable
                }
                .toList().blockingGet()
        addStationList(localFMStations)
        return this
    }

    fun filterHdStations() {
        // Keeps stations whose frequencySubChannel is 0 or below.
        val hdStations: List<StationInfo> = Observable.fromIterable(stations)
                .filter { it.frequencySubChannel <= 0 }
                .toList().blockingGet()
        addStationList(hdStations)
    }

    private fun addStationList(stationsList: List<StationInfo>) {
        stations.clear()
        stations.addAll(stationsList)
    }

    /**
     * Collects the format IDs of all favorited stations in the full list; being a set, repeated
     * IDs are kept once.
     */
    private val formatIdList: HashSet<Int>
        get() {
            val formatList = HashSet<Int>()
            if (originalStationsList.isNotEmpty()) {
                for (item in originalStationsList) {
                    if (item.isFavorited) {
                        formatList.add(item.formatId)
                    }
                }
            }
            return formatList
        }

    fun getSelectedGenreStrings(genreList: ArrayList<String>): ArrayList<String> {
        val formatList = formatIdList
        val concatStr = StringBuilder()
        if (formatList.size > 0) {
            for (format in formatList) {
                concatStr.append(format).append(",")
            }
        }
        val formatId = concatStr.toString()
        if (formatId.isNotEmpty()) {
            // Drops the trailing comma left by the loop.
            var finalStr = formatId.substring(0, formatId.length - ",".length)
            // The first genre entry is merged into the format ID string and replaced by it.
            // Example: favorite format IDs {3, 7} and ["12", "x"] give ["3,7,12", "x"], with the
            // ID order following the set's iteration. An empty list gives ["3,7"], and an empty
            // first entry is replaced by "3,7".
            if (genreList.size > 0) {
                if (genreList[0].isNotEmpty()) {
                    finalStr += "," + genreList[0]
                }
                genreList.removeAt(0)
            }
            genreList.add(0, finalStr)
        }

        // The same list that was passed in is changed and returned. It is left untouched when no
        // station is favorited.
        return genreList
    }

    /**
     * Genre mode (the Java-era genre pages): favorites without a station type are left out of the
     * known stations.
     */
    private var isFromGenre = false

    /**
     * Sets the genre-mode flag that setKnownStationsFromList reads when it selects favorites.
     */
    fun isFromGenre(isGenre: Boolean) {
        isFromGenre = isGenre
    }

    /**
     * The stations as elements, a header of the given view type before each new genre; the
     * stations come sorted by genre.
     */
    fun createGenreSortedElements(stations: List<StationInfo>, viewType: Int): List<ListElement> {
        val elements: MutableList<ListElement> = ArrayList()
        var lastGenre = ""
        for (station in stations) {
            if (station.genre != lastGenre) {
                elements.add(HeaderElement(station.genre, viewType))
                lastGenre = station.genre
            }
            // Unlike createStationElement, this builds each element from the station alone, so no
            // current-event title, image or artist is applied.
            elements.add(StationElement(station))
        }
        return elements
    }
}
