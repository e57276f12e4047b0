/*
 * Storage contract for the radio app. It covers the station catalogue and favorites, listening
 * events and history, genre and artist preferences, and the news feed. It also covers a set of
 * analytics tables: station reporting, app sessions, stream offsets and failures, UTC offsets,
 * search queries, impressions and location. Each of those tables has a record method, a get method
 * and a clear method. The get and clear methods take a batch ID, so one batch of rows can be read
 * and then removed as a unit. A few reads return RxJava Observables, so their results arrive on
 * subscription rather than when the method returns.
 */
package com.altelor.core.dependencies;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.GenreArtist;
import com.altelor.core.objects.NewsItem;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.data.FiltersSubCategories;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public abstract interface IDatabaseAdapter
{
  public abstract void updateStationLastListened(int publicStationID, long lastListened);

  public abstract void updateStationReporting(int publicStationID, ActionPayload payload);

  public abstract void clearStationReporting();

  public abstract void closeOpenStationReporting(boolean updateOnly);

  /**
   * Each row comes back as a String array; the same shape is used by every batch getter here.
   */
  public abstract ArrayList<String[]> getStationReporting(String batchId);

  public abstract void clearClosedStationReporting(String batchId);

  /**
   * getNewBatchId creates an ID, while getBatchId and updateBatchId keep one per table name, so
   * each analytics table can sit on its own batch.
   */
  public abstract String getNewBatchId();

  public abstract String getBatchId(String tableName);

  public abstract void updateBatchId(String tableName, String batchId);

  public abstract void recordAppSession();

  public abstract void clearAppSessionData(String batchId);

  public abstract ArrayList<String[]> getAppSessionData(String batchId);

  public abstract void recordStreamOffset(String streamingSource, String trackingID);

  public abstract void clearStreamOffsets(String batchId);

  public abstract ArrayList<String[]> getStreamOffsets(String batchId);

  public abstract void recordUtcOffset(String serverOffset);

  public abstract void clearUtcOffsetData(String batchId);

  public abstract ArrayList<String[]> getUtcOffsetData(String batchId);

  public abstract void recordSearchQuery(String searchString, int searchResults, int stationID);

  public abstract void clearSearchQuries(String batchId);

  public abstract ArrayList<String[]> getSearchQuries(String batchId);

  public abstract void recordVisualImpression(ActionPayload payload);

  public abstract void clearVisualImpressionData(String batchId);

  public abstract ArrayList<String[]> getVisualImpressionData(String batchId);

  /**
   * The action and source ints are also taken by putLocationData, reportStreamConnection and
   * recordNewsFeedReportData, so each of these records an action and source pair.
   */
  public abstract void recordActionImpression(ActionPayload payload, int action, int source);

  public abstract void clearImpressionData(String batchId);

  public abstract ArrayList<String[]> getImpressionData(String batchId);

  public abstract void enableNoDataModeStations();

  public abstract void markExistingStationsAsNonLocal();

  public abstract void putLocationData(int action, int source, String latitude, String longitude, String hAccuracy, String ipAddress, String locSpeed);

  public abstract void clearLocationData(String batchId);

  public abstract ArrayList<String[]> getLocationTrackData(String batchId);

  public abstract void saveGenres(ArrayList<GenreArtist> genres);

  public abstract ArrayList<GenreArtist> getGenres();

  public abstract Observable<List<FiltersSubCategories>> getFilterGenreList();

  public abstract ArrayList<String> getOnBoardingFavStations();

  public abstract void updatePersonalizeElement(GenreArtist item, boolean isFavorite);

  public abstract boolean isGenreIdAvailable(int genreArtistID, String type);

  /**
   * Looks a station up by its frequency in hertz plus a subchannel; fetchStationByID uses the
   * public station ID instead.
   */
  public abstract StationInfo fetchStation(int frequencyHz, int subChannel);

  public abstract StationInfo fetchStationByID(int publicStationID);

  public abstract Observable<StationInfo> fetchStations();

  public abstract long getMostRecentEventFromHistory(String ufid);

  public abstract void updateRecommendedStationsStatus(int publicStationID, boolean isRecommended);

  public abstract Observable<ArrayList<StationInfo>> fetchRecommendedStations(String endPointType);

  /**
   * Synchronous overload of the Observable fetchStations, with a favorites filter, a sort order
   * and the no-data-mode flag.
   */
  public abstract ArrayList<StationInfo> fetchStations(boolean favoritesOnly, String orderBy, boolean isNoDataMode);

  public abstract ArrayList<StationInfo> fetchNewFavoritedStations();

  public abstract ArrayList<StationInfo> fetchFavoritedStations();

  public abstract int updateStationFavoriteStatus(StationInfo station, boolean isNoDataMode);

  /**
   * Lower-level overload taking the station's identifying fields and the new favorite state
   * directly instead of a StationInfo; both return an int.
   */
  public abstract int updateStationFavoriteStatus(int publicStationID, int frequencyHz, int subChannel, int stationType, boolean isFavorite, boolean isNoDataMode);

  /**
   * The direction int selects which neighbouring favorite to return relative to the given
   * frequency and station ID; the same parameter appears on the streaming and FM variants below.
   */
  public abstract StationInfo getFavoriteStation(int frequencyHz, int publicStationID, int direction, boolean favoritesAvailable);

  public abstract StationInfo getStreamingStationInfo(int frequencyHz, int publicStationID, boolean favoriteSeek, int direction);

  public abstract StationInfo getFavoriteFMStation(int frequencyHz, int publicStationID, int direction);

  public abstract long putStationInfo(StationInfo station, boolean isNoDataMode);

  /**
   * Overload that also sets an explicit favorite status; both return a long.
   */
  public abstract long putStationInfo(StationInfo station, int favoriteStatus, boolean isNoDataMode);

  public abstract void clearAllStations();

  public abstract void clearAllNonFavoritedStations();

  public abstract void invalidateNonFavoritedStations();

  public abstract void deleteStation(StationInfo station);

  /**
   * Filters history by a set of public station IDs, favorite or disliked flags and a UFID, capped
   * by limit and sorted by orderBy.
   */
  public abstract ArrayList<NextRadioEventInfo> getListeningHistory(Integer[] publicStationIDs, boolean favoritesOnly, boolean dislikedOnly, String ufid, int limit, String orderBy);

  /**
   * Returns a long that has the same type as the eventId taken by putListeningHistoryRecord and
   * fetchEvent, and may throw any Exception.
   */
  public abstract long putListeningActivityEventRecord(NextRadioEventInfo event)
    throws Exception;

  public abstract long putListeningHistoryRecord(long eventId, boolean isFromNowPlaying);

  /**
   * Takes a history ID of the type putListeningHistoryRecord returns, and may throw any Exception.
   */
  public abstract int updateListeningHistoryAsFavorite(long historyId, boolean isFavorite)
    throws Exception;

  public abstract NextRadioEventInfo fetchEvent(long eventId);

  /**
   * removeFromHistory chooses whether the event's history entries go too.
   */
  public abstract void deleteSavedEvent(String ufid, boolean removeFromHistory);

  public abstract void reportStreamConnection(String streamingSource, String failureType, int source);

  public abstract void clearStreamFailures(String batchId);

  public abstract ArrayList<String[]> getStreamFailures(String batchId);

  public abstract void clearAllEvents();

  public abstract void clearListeningHistory();

  /**
   * The news feed store used by NewsFeedProvider.
   */
  public abstract long putNewsFeed(List<NewsItem> newsItems);

  public abstract List<NewsItem> fetchNewsFeed();

  /**
   * Returns news items for which no alert has yet been raised, as opposed to fetchNewsFeed, which
   * returns the whole stored feed.
   */
  public abstract List<NewsItem> fetchUnNotifiedNewsFeedAlerts();

  public abstract void deleteItemFromNewsFeed(NewsItem newsItem);

  public abstract void clearNewsFeed();

  public abstract void recordNewsFeedReportData(NewsItem newsItem, int action, int source);
}
