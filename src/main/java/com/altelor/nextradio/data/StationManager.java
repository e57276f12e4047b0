/*
 * Keeps a working station list (`stations`) for display, a full copy (`originalStationsList`) and
 * a subset matching `formatGroup`, and turns the working list into list elements with header rows.
 * Filter names are loaded from a saved JSON preference, changed by filter events, and applied by
 * `filterStationList`, which always rebuilds `stations` from the full copy and keeps favorites
 * separate from the filtered stations. Several methods ask `NextRadioAndroid` to fetch or filter
 * stations instead of changing lists directly. Methods that filter with `Observable` reassign
 * `stations` to a new list, so a list obtained earlier from `getStations` no longer tracks later
 * changes.
 */
package com.altelor.nextradio.data;

import android.annotation.SuppressLint;

import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.ottos.NRFilterChangeEvent;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.PermissionUtil;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings({"CheckStyle", "rawtypes"})
public class StationManager {
    private static final String TAG = "StationManager";
    // Set to true in `createFilterList` when the saved filters contain the local filter name;
    // `removeLocalFilterSelection` reads it.
    private boolean didUserSelectLocalFilter;
    // When true, `setKnownStationsFromList` drops favorited stations whose type is 0.
    private boolean isFromGenre;
    // Compared with `equals` against each station's `formatGroup` in `storeFormatGroupList`.
    private String formatGroup = "";
    // Filter names (local, hot stations, favorites or genre names) that `filterStationList` and
    // its predicates check.
    private HashSet<String> filtersList = new HashSet<>();

    // Replaces the set by reference, so later add and remove calls here also change the caller's
    // set.
    public void setFiltersList(HashSet<String> filtersList) {
        this.filtersList = filtersList;
    }

    public HashSet<String> getFiltersList() {
        return filtersList;
    }

    // Working list read by the element builders; `filterStationList` and
    // `setKnownStationsFromList` rebuild it.
    private List<StationInfo> stations = new ArrayList<>();
    // Full list, replaced only by `setStationsList`; filtering starts from it, and the
    // availability checks read it.
    private List<StationInfo> originalStationsList = new ArrayList<>();
    private List<StationInfo> formatGroupStations = new ArrayList<>();

    // A null argument leaves every list unchanged. Only stations with a non-zero type are kept.
    // The subset is rebuilt before it is sorted, because the rebuild clears it.
    public void storeList(List<StationInfo> incomingStations) {
        if (incomingStations != null) {
            stations.clear();
            for (StationInfo station : incomingStations) {
                if (station.getStationType() != 0) {
                    stations.add(station);
                }
            }
            storeFormatGroupList();
            sortGenreStationsByFrequency();
        }
    }

    // Draws from the working list, so it has to run after `stations` is refilled.
    private void storeFormatGroupList() {
        formatGroupStations.clear();
        for (StationInfo station : stations) {
            boolean isselectedgenre = station.formatGroup.equals(formatGroup);
            if (isselectedgenre) {
                formatGroupStations.add(station);
            }
        }

    }

    // Sorts by ascending frequency in Hz. `Integer.compare` gives a correct order even for large
    // values.
    private void sortGenreStationsByFrequency() {
        Collections.sort(formatGroupStations, (stationInfo, t1) ->
                Integer.compare(stationInfo.getFrequencyHz(), t1.getFrequencyHz()));
    }

    // Clears only the working list, so `isEmpty` still reports on the full copy.
    public void clear() {
        if (stations != null && stations.size() > 0) {
            stations.clear();
        }
    }

    // The argument must be non-null. The working list is seeded only when it is empty, so an
    // already filtered list stays as it is.
    public void setStationsList(List<StationInfo> list) {
        originalStationsList.clear();
        originalStationsList.addAll(list);
        if (isStationListEmpty(stations)) {
            stations.addAll(list);
        }
    }

    public List<StationInfo> getStations() {
        return stations;
    }

    // Checks the full copy, not the working list.
    public boolean isEmpty() {
        return isStationListEmpty(originalStationsList);
    }

    public void isFromGenre(boolean isGenre) {
        isFromGenre = isGenre;
    }

    // Clears first, so a null or empty argument leaves `stations` empty. A type-0 station is kept
    // only if it is favorited and `isFromGenre` is false. Every other type is kept. For example,
    // an unfavorited type-0 station is always dropped.
    public void setKnownStationsFromList(List<StationInfo> stationList) {
        stations.clear();
        if (stationList != null && stationList.size() > 0) {
            for (StationInfo station : stationList) {
                if (station.getStationType() == 0) {
                    if (station.isFavorited && !isFromGenre) {
                        stations.add(station);
                    }
                } else if (station.getStationType() != 0) {
                    stations.add(station);
                }
            }
        }
    }

    // Keeps stations with a sub-channel of 0 or less and reassigns `stations` to the new list.
    public void filterHdStations() {
        stations = Observable.fromIterable(stations)
                .filter(station -> station.getFrequencySubChannel() <= 0)
                .toList()
                .blockingGet();
    }

    public boolean isFavsAvailable() {
        if (originalStationsList != null && originalStationsList.size() > 0) {
            for (StationInfo info : originalStationsList) {
                if (info.isFavorited) {
                    return true;
                }
            }
        }
        return false;
    }

    // Distinct format ids of the favorited stations in the full copy.
    private HashSet<Integer> getFormatIdList() {
        HashSet<Integer> formatIdList = new HashSet<>();
        if (originalStationsList != null && originalStationsList.size() > 0) {
            for (StationInfo info: originalStationsList) {
                if (info.isFavorited) {
                    formatIdList.add(info.getFormatId());                }
            }
        }
        return formatIdList;
    }

    // Joins the favorite format ids with commas, trims the trailing comma, and merges the result
    // into the first entry of `genreList`. For example, ids {3,7} and ["rock","jazz"] give
    // ["3,7,rock","jazz"]. The order of the ids follows `HashSet` iteration and is not fixed. With
    // no favorites, the list comes back unchanged. The argument itself is changed and returned.
    public ArrayList<String> getSelectedGenreStrings(ArrayList<String> genreList) {
        HashSet<Integer> formatIdList = getFormatIdList();
        StringBuilder formatIdString = new StringBuilder();
        final String SEPARATOR = ",";
        if (formatIdList != null && formatIdList.size() > 0) {
            for (int info: formatIdList) {
                formatIdString.append(info);
                formatIdString.append(SEPARATOR);
            }
        }
        String genreName = formatIdString.toString();
        if (genreName.length() > 0) {
            genreName = genreName.substring(0, genreName.length() - SEPARATOR.length());
            if (genreList.size() > 0) {
                genreName = genreName + SEPARATOR + genreList.get(0);
                genreList.remove(0);
            }
            genreList.add(0, genreName);
        }
        return genreList;
    }

    public boolean isAnyRecommendedStations() {
        if (!isStationListEmpty(originalStationsList)) {
            for (StationInfo stationInfo : originalStationsList) {
                if (stationInfo.isRecommendedStation) {
                    return true;
                }
            }
        }
        return false;
    }

    // Also returns true when the full copy is empty.
    public boolean isNoLocalStations() {
        if (!isStationListEmpty(originalStationsList)) {
            for (StationInfo stationInfo : originalStationsList) {
                if (stationInfo.isLocal) {
                    return false;
                }
            }
        }
        return true;
    }

    // Builds one element per working station, with no header rows. Current event data can replace
    // the title, image and artist.
    public List<ListElement> createStationElements() {
        List<ListElement> elements = new ArrayList<>();
        for (StationInfo station : stations) {
            StationElement element = new StationElement(station.imageURL, station.frequencyAndHDChannel(), station.getArtistName(), station, null, null, station.isFavorited, station.getListeningType(), station.getMarket());

            element = updateStationElementWithEvent(station.getCurrentEvent(), element);
            elements.add(element);
        }
        return elements;
    }

    // Puts favorites first. Each group is sorted by ascending frequency. The list is sorted in
    // place and then returned.
    private List<StationInfo> sortByFavAndFrequency(List<StationInfo> stations) {
        Collections.sort(stations, (o1, o2) -> {
            if (o1.isFavorited && o2.isFavorited) {
                return o1.getFrequencyHz() - o2.getFrequencyHz();
            }
            if (o1.isFavorited) {
                return -1;
            }
            if (o2.isFavorited) {
                return 1;
            }
            return o1.getFrequencyHz() - o2.getFrequencyHz();
        });
        return stations;
    }

    // Copies `stations` so that the working order is not changed. Returns only the favorites,
    // under one header.
    private List<ListElement> filterFavValues(int viewType) {
        List<StationInfo> favList = new ArrayList<>(stations);
        favList = sortByFavAndFrequency(favList);
        List<ListElement> elements = new ArrayList<>();
        // True until the favorites header has been added, so the header comes before the first
        // favorite only.
        boolean isFavored = true;
        for (int i = 0; i < favList.size(); i++) {
            StationInfo stationInfo = favList.get(i);
            if (stationInfo.isFavorited) {
                if (isFavored) {
                    isFavored = false;
                    elements.add(new HeaderElement(NextRadioApplication.getInstance().getFavoritedString(), viewType));
                }
                StationElement element = createStationElement(stationInfo);
                elements.add(element);
            }
        }
        return elements;
    }

    // Favorites come first, followed by the non-favorites in the working order. A genre header is
    // added whenever a genre differs from the previous non-favorite's genre. The list should be
    // sorted by genre first, as `sortByGenreAndFrequency` does. Otherwise genres rock, rock, jazz,
    // rock give three headers: rock, jazz, rock. Because `lastGenre` starts as "", a leading
    // station with an empty genre gets no header.
    public List<ListElement> createStationElements(int viewType) {
        List<ListElement> favStations = filterFavValues(viewType);
        String lastGenre = "";
        List<ListElement> elements = new ArrayList<>(favStations);
        for (StationInfo station : stations) {
            StationElement element = createStationElement(station);
            if (!station.isFavorited) {
                if (!station.genre.equals(lastGenre)) {
                    elements.add(new HeaderElement(station.genre, viewType));
                    elements.add(element);
                    lastGenre = station.genre;
                } else {
                    elements.add(element);
                }
            }
        }
        return elements;
    }

    // Built the same way as in the no-argument `createStationElements`, including the event
    // overrides.
    private StationElement createStationElement(StationInfo station) {
        StationElement element = new StationElement(station.imageURL, station.frequencyAndHDChannel(), station.getArtistName(), station, null, null, station.isFavorited, station.getListeningType(), station.getMarket());
        return updateStationElementWithEvent(station.getCurrentEvent(), element);
    }

    // Works over the given list, not `stations`. It uses the same header rule, includes favorites,
    // and does not apply event overrides.
    public List<ListElement> createGenreSortedElements(List<StationInfo> stations, int ViewType) {
        List<ListElement> elements = new ArrayList<>();
        String lastGenre = "";
        for (StationInfo station : stations) {
            if (!station.genre.equals(lastGenre)) {
                elements.add(new HeaderElement(station.genre, ViewType));
                elements.add(new StationElement(station));
                lastGenre = station.genre;
            } else {
                elements.add(new StationElement(station));
            }
        }
        return elements;
    }

    // Each event field replaces the element's value only when it is non-null and non-empty. The
    // element is changed in place and returned.
    private StationElement updateStationElementWithEvent(NextRadioEventInfo info, StationElement element) {
        if (info != null) {
            String eventInfoTitle = info.title;
            if (eventInfoTitle != null && !eventInfoTitle.isEmpty()) {
                element.title = eventInfoTitle;
            }
            String eventImageUrl = info.getImageUrl();
            if (eventImageUrl != null && !eventImageUrl.isEmpty()) {
                element.imageURL = eventImageUrl;
            }
            String eventArtistName = info.getArtistName();
            if (eventArtistName != null && !eventArtistName.isEmpty()) {
                element.artistName = info.getArtistName();
            }
        }
        return element;
    }

    // `data` and its `stationInfo` must be non-null. Ids of 0 or less match nothing. Every working
    // station with the same id gets the event.
    public void updateStationsListWithCurrentEvent(NextRadioEventInfo data) {
        for (int i = 0; i < stations.size(); i++) {
            if (data.stationInfo.publicStationID > 0 && data.stationInfo.publicStationID == stations.get(i).publicStationID) {
                stations.get(i).setCurrentEvent(data);
            }
        }
    }

    public void sortByGenreAndFrequency() {
        Collections.sort(stations, (arg0, arg1) -> {
            int result = 0;
            // Stations with a null genre come after the others. Ties are ordered by frequency.
            if (arg0.genre != null && arg1.genre != null) {
                // `String.compareTo` is case-sensitive, so "Rock" sorts before "jazz".
                result = arg0.genre.compareTo(arg1.genre);
            } else if (arg0.genre != null) {
                result = -1;
            } else if (arg1.genre != null) {
                result = 1;
            }
            if (result == 0) {
                result = Integer.compare(arg0.getFrequencyHz(), arg1.getFrequencyHz());
            }
            return result;
        });
    }

    // If saved filters remain, all stations are fetched. Otherwise the `DO_WE_HAVE_LOCAL`
    // preference chooses between fetching "top40" and requesting stations, with refresh enabled
    // only when location permission is granted. `subscribe()` is called with no handlers.
    @SuppressWarnings("CheckResult")
    public void createFiltersFromJson() {
        if (createFilterList()) {
            getStationByFilter(true);
        } else {
            if (!AppPreferences.getInstance().getValueWithKey(AppPreferences.DO_WE_HAVE_LOCAL)) {
                NextRadioAndroid.getInstance().fetchFavAndRecStations("top40").subscribe();
            } else {
                boolean refreshStations = PermissionUtil.getInstance().isLocationPermissionGranted(NextRadioApplication.getInstance());
                NextRadioAndroid.getInstance().requestStations(refreshStations);
            }
        }
    }

    // Returns true only when a saved string longer than 4 characters parses and at least one
    // filter remains. Each array element must be an object with a "name".
    public boolean createFilterList() {
        final int length = 4;
        try {
            String selectedValues = AppPreferences.getInstance().getStrValueWithKey(AppPreferences.SAVE_FILTER_JSON);
            if (selectedValues != null && selectedValues.length() > length) {
                JSONArray jsonArray = new JSONArray(selectedValues);
                // Cleared only after the JSON parses. If a later element is malformed, the set
                // stays partly filled and the method returns false.
                filtersList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String name = jsonArray.getJSONObject(i).getString("name");
                    filtersList.add(name);
                    if (name.equals(NextRadioApplication.getInstance().getLocalString())) {
                        didUserSelectLocalFilter = true;
                    }
                }
                return removeLocalFilterSelection();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Without location permission, the local filter is dropped even though it was saved. The
    // result says whether any filters remain.
    private boolean removeLocalFilterSelection() {
        if (didUserSelectLocalFilter) {
            if (!PermissionUtil.getInstance().isLocationPermissionGranted(NextRadioApplication.getInstance())) {
                removeLocalFilter();
            }
        }
        return filtersList.size() > 0;
    }

    public void removeLocalFilter() {
        if (filtersList.size() > 0) {
            filtersList.remove(NextRadioApplication.getInstance().getLocalString());
        }
    }

    public boolean isFiltersAvailable() {
        return (filtersList != null && filtersList.size() != 0);
    }

    // Adds the name when it is checked and removes it otherwise, then asks for filtered stations
    // through the non-first-time path.
    public void updateStationsWithFilters(NRFilterChangeEvent event) {
        if (event.checked) {
            filtersList.add(event.selectedName);
        } else {
            if (filtersList.size() > 0) {
                filtersList.remove(event.selectedName);
            }
        }
        getStationByFilter(false);
    }

    // With no filters, the working list becomes a copy of the full list. Otherwise the caller's
    // list must be non-null. It is changed in place and filled from the full list if it is empty.
    // Favorites always come from the full list and are appended after the filtered stations. For
    // example, filters {"Rock"} match no local or hot station, so all non-favorites go on to the
    // genre step. That keeps the Rock non-favorites, and the result is Rock stations followed by
    // favorites.
    public void filterStationList(List<StationInfo> stationList) {
        if (filtersList == null || filtersList.size() == 0) {
            returnStationList(originalStationsList, null);
        } else {
            if (isStationListEmpty(stationList) ){
                stationList.addAll(originalStationsList);
            }
            if(!isStationListEmpty(stationList)){
                List<StationInfo> favList = Observable.fromIterable(originalStationsList)
                        .filter(stationInfo -> stationInfo.isFavorited)
                        .toList()
                        .blockingGet();
                // When "favorites" is the only filter, only favorites are shown. If there are
                // none, the whole list is shown.
                if (filtersList.size() == 1 && filtersList.contains(NextRadioApplication.getInstance().getFavString())) {
                    if (isStationListEmpty(favList)) {
                        returnStationList(stationList, favList);
                    } else {
                        returnStationList(favList, null);
                    }
                } else {
                    if (!isStationListEmpty(favList)) {
                        // Favorites are removed here so they appear once, at the end.
                        stationList.removeAll(favList);
                    }
                    List<StationInfo> filteredList = Observable.fromIterable(stationList)
                            .filter(station -> getFilteredStations(station))
                            .toList()
                            .blockingGet();
                    if (isStationListEmpty(filteredList)) {
                        // If no station matches the local or hot filters, every non-favorite goes
                        // on to the genre step.
                        filteredList.addAll(stationList);
                    }
                    List<StationInfo> genreFilterList = Observable.fromIterable(filteredList)
                            .filter(station -> getStationFilteredByGenre(station))
                            .toList()
                            .blockingGet();
                    // An empty genre result falls back to the previous step. `filteredList` can be
                    // empty here only when `stationList` was left empty after the favorites were
                    // removed.
                    if (isStationListEmpty(genreFilterList)) {
                        if (isStationListEmpty(filteredList)) {
                            returnStationList(stationList, favList);
                        } else {
                            returnStationList(filteredList, favList);
                        }
                    } else {
                        returnStationList(genreFilterList, favList);
                    }
                }
            }

        }
    }

    // Appends the favorites onto the given list itself, changing it, and then copies that list
    // into `stations`.
    private void returnStationList(List<StationInfo> stationList, List<StationInfo> favList) {
        stations.clear();
        if (!isStationListEmpty(favList)) {
            stationList.addAll(favList);
        }
        stations.addAll(stationList);
    }

    private boolean isStationListEmpty(List<StationInfo> stationList) {
        return (stationList == null || stationList.isEmpty());
    }

    // The local filter matches local stations, and the hot-stations filter matches top-40
    // stations. Favorites never match, because `filterStationList` adds them back separately.
    final boolean getFilteredStations(StationInfo stationInfo) {
        return (filtersList.contains(NextRadioApplication.getInstance().getLocalString())
                && stationInfo.isLocal
                && !stationInfo.isFavorited)
                || (filtersList.contains(NextRadioApplication.getInstance().getHotStationsString())
                && stationInfo.isTop40Station
                && !stationInfo.isFavorited);
    }

    // Matches when a filter name equals the station's genre exactly. Favorites are excluded.
    final boolean getStationFilteredByGenre(StationInfo stationInfo) {
        return (filtersList.contains(stationInfo.genre) && !stationInfo.isFavorited);
    }

    // The first run fetches every station through the observable. Later runs request filtered
    // stations.
    @SuppressLint("CheckResult")
    private void getStationByFilter(boolean isFirstTime) {
        if (isFirstTime) {
            NextRadioAndroid.getInstance().fetchFavAndRecStations("ALL").subscribe();
        } else {
            NextRadioAndroid.getInstance().getFilteredStations();
        }
    }

    // Clears the filters in memory and the saved JSON, then requests filtered stations again.
    public void clearFilters() {
        filtersList.clear();
        AppPreferences.getInstance().saveStrValueAndKey(AppPreferences.SAVE_FILTER_JSON, "");
        NextRadioAndroid.getInstance().getFilteredStations();
    }

    // Keeps local stations, and also streamable ones when `includeStream` is true. `stations` is
    // reassigned to the new list.
    public void filterNonLocalFmStations(boolean includeStream) {
        stations = Observable.fromIterable(stations)
                .filter(station -> station.isLocal || (includeStream && station.isStreamable()))
                .toList()
                .blockingGet();
    }
}
