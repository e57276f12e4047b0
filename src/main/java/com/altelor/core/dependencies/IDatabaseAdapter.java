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

/**
 * Persistence contract for stations, events, listening history and reporting tables. Reporting
 * data comes back as ArrayList<String[]>, one string array per row.
 */
public abstract interface IDatabaseAdapter
{
  public abstract void updateStationLastListened(int paramInt, long paramLong);

  public abstract void updateStationReporting(int paramInt, ActionPayload paramActionPayload);

  public abstract void clearStationReporting();

  public abstract void closeOpenStationReporting(boolean paramBoolean);

  /**
   * Each reporting kind has record, get and clear methods. The get and clear methods take the same
   * kind of String argument.
   */
  public abstract ArrayList<String[]> getStationReporting(String paramString);

  public abstract void clearClosedStationReporting(String paramString);

  /**
   * Batch ids are plain Strings. updateBatchId takes two of them.
   */
  public abstract String getNewBatchId();

  public abstract String getBatchId(String paramString);

  public abstract void updateBatchId(String paramString1, String paramString2);

  public abstract void recordAppSession();

  public abstract void clearAppSessionData(String paramString);

  public abstract ArrayList<String[]> getAppSessionData(String paramString);

  public abstract void recordStreamOffset(String paramString1, String paramString2);

  public abstract void clearStreamOffsets(String paramString);

  public abstract ArrayList<String[]> getStreamOffsets(String paramString);

  public abstract void recordUtcOffset(String paramString);

  public abstract void clearUtcOffsetData(String paramString);

  public abstract ArrayList<String[]> getUtcOffsetData(String paramString);

  public abstract void recordSearchQuery(String paramString, int paramInt1, int paramInt2);

  public abstract void clearSearchQuries(String paramString);

  public abstract ArrayList<String[]> getSearchQuries(String paramString);

  public abstract void recordVisualImpression(ActionPayload paramActionPayload);

  public abstract void clearVisualImpressionData(String paramString);

  public abstract ArrayList<String[]> getVisualImpressionData(String paramString);

  public abstract void recordActionImpression(ActionPayload paramActionPayload, int paramInt1, int paramInt2);

  public abstract void clearImpressionData(String paramString);

  public abstract ArrayList<String[]> getImpressionData(String paramString);

  public abstract void enableNoDataModeStations();

  public abstract void markExistingStationsAsNonLocal();

  public abstract void putLocationData(int paramInt1, int paramInt2, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5);

  public abstract void clearLocationData(String paramString);

  public abstract ArrayList<String[]> getLocationTrackData(String paramString);

  public abstract void saveGenres(ArrayList<GenreArtist> paramArrayList);

  public abstract ArrayList<GenreArtist> getGenres();

  /**
   * Delivers the genre filter list through an RxJava Observable rather than as a direct return
   * value.
   */
  public abstract Observable<List<FiltersSubCategories>> getFilterGenreList();

  public abstract ArrayList<String> getOnBoardingFavStations();

  public abstract void updatePersonalizeElement(GenreArtist paramGenreArtist, boolean paramBoolean);

  public abstract boolean isGenreIdAvailable(int paramInt, String paramString);

  public abstract StationInfo fetchStation(int paramInt1, int paramInt2);

  public abstract StationInfo fetchStationByID(int paramInt);

  /**
   * This overload is reactive, while the three-argument fetchStations below returns its list
   * directly.
   */
  public abstract Observable<StationInfo> fetchStations();

  public abstract long getMostRecentEventFromHistory(String paramString);

  public abstract void updateRecommendedStationsStatus(int paramInt, boolean paramBoolean);

  public abstract Observable<ArrayList<StationInfo>> fetchRecommendedStations(String paramString);

  public abstract ArrayList<StationInfo> fetchStations(boolean paramBoolean1, String paramString, boolean paramBoolean2);

  public abstract ArrayList<StationInfo> fetchNewFavoritedStations();

  public abstract ArrayList<StationInfo> fetchFavoritedStations();

  public abstract int updateStationFavoriteStatus(StationInfo paramStationInfo, boolean paramBoolean);

  public abstract int updateStationFavoriteStatus(int publicStationID, int frequencyHz, int subChannel, int stationType, boolean isFavorite, boolean isNoDataMode);

  public abstract StationInfo getFavoriteStation(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean);

  public abstract StationInfo getStreamingStationInfo(int paramInt1, int paramInt2, boolean paramBoolean, int paramInt3);

  public abstract StationInfo getFavoriteFMStation(int paramInt1, int paramInt2, int paramInt3);

  /**
   * Returns a long. The overload below takes an extra int before the boolean.
   */
  public abstract long putStationInfo(StationInfo paramStationInfo, boolean paramBoolean);

  public abstract long putStationInfo(StationInfo paramStationInfo, int paramInt, boolean paramBoolean);

  public abstract void clearAllStations();

  public abstract void clearAllNonFavoritedStations();

  public abstract void invalidateNonFavoritedStations();

  public abstract void deleteStation(StationInfo paramStationInfo);

  public abstract ArrayList<NextRadioEventInfo> getListeningHistory(Integer[] paramArrayOfInteger, boolean paramBoolean1, boolean paramBoolean2, String paramString1, int paramInt, String paramString2);

  /**
   * Declared to throw Exception, so callers must catch or propagate it.
   * updateListeningHistoryAsFavorite is declared the same way.
   */
  public abstract long putListeningActivityEventRecord(NextRadioEventInfo paramNextRadioEventInfo)
    throws Exception;

  public abstract long putListeningHistoryRecord(long paramLong, boolean paramBoolean);

  public abstract int updateListeningHistoryAsFavorite(long paramLong, boolean paramBoolean)
    throws Exception;

  public abstract NextRadioEventInfo fetchEvent(long paramLong);

  public abstract void deleteSavedEvent(String paramString, boolean paramBoolean);

  public abstract void reportStreamConnection(String paramString1, String paramString2, int paramInt);

  public abstract void clearStreamFailures(String paramString);

  public abstract ArrayList<String[]> getStreamFailures(String paramString);

  public abstract void clearAllEvents();

  public abstract void clearListeningHistory();

  /**
   * The news feed store used by NewsFeedProvider.
   */
  public abstract long putNewsFeed(List<NewsItem> newsItems);

  public abstract List<NewsItem> fetchNewsFeed();

  public abstract List<NewsItem> fetchUnNotifiedNewsFeedAlerts();

  public abstract void deleteItemFromNewsFeed(NewsItem newsItem);

  public abstract void clearNewsFeed();

  public abstract void recordNewsFeedReportData(NewsItem newsItem, int action, int source);
}
