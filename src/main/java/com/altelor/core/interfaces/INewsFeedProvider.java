/*
 * Declares the contract for a news feed provider that receives its database, API client, event
 * listener, preference and station dependencies through init, with the location adapter set
 * separately. Feed results come back as RxJava streams of NewsItem lists, emergency alerts are
 * pulled as a plain list, and the recording methods return nothing.
 */
package com.altelor.core.interfaces;

import com.altelor.core.dependencies.IDatabaseAdapter;
import com.altelor.core.dependencies.ILocationAdapter;
import com.altelor.core.dependencies.INextRadioEventListener;
import com.altelor.core.dependencies.IPreferenceStorage;
import com.altelor.core.objects.NewsItem;
import com.altelor.core.objects.PostalCodeResponse;
import com.altelor.core.objects.Response;

import io.reactivex.Observable;
import io.reactivex.subjects.Subject;

import java.util.List;

public interface INewsFeedProvider
{
	/**
	 * The final flag, preventDatabaseLookups, is passed here along with the dependencies rather
	 * than through a setter.
	 */
	void init(IDatabaseAdapter iNRDatabaseAdapter, ITagStationAPIClient iNRAPIClient, INextRadioEventListener iNREventListener,
	                     IPreferenceStorage iNRPreferenceStorage, IStationProvider iStationProvider, boolean preventDatabaseLookups);

	void clearOldEmergencyAddressesForId(String deviceId);

    void setNoDataMode( boolean noDataMode );

    /**
     * Returns a Subject, which in RxJava is both an Observable and an Observer, unlike the plain
     * Observable returned by the update call below.
     */
    Subject<PostalCodeResponse> deleteEmergencyPostCodes(IPushTokenProvider iNRDeviceInfo, String deviceId);

	Observable<Response> updateEmergencyPostCodes(IPushTokenProvider iNRDeviceInfo, List<String> postalCodes);

    Observable<List<NewsItem>> loadNewsfeed();

	Observable<List<NewsItem>> storeUpdatedNewsItems(List<NewsItem> newsItems);

    Observable<List<NewsItem>> reloadNewsfeed();

	Observable<List<NewsItem>> addNewsItem(NewsItem item);

    /**
     * Returns a List directly, unlike the feed methods around it, which return streams.
     */
    List<NewsItem> pullNewEmergencyAlerts();

    void clearFeed();

    boolean isSetUp();

    void recordNewsFeedReportData(NewsItem item, int uses, int listens);

	Observable<List<NewsItem>> getNewsfeedObservable();

	Observable<NewsItem> deleteNewsItem(NewsItem newsItem);

    // SHORTCUTS ====================================

    void recordFavoriteStationList();

    void recordStationListen(int stationID);

	void setLocationAdapter(ILocationAdapter locationAdapter);

	void markAlertAsNotified(NewsItem newsItem);

    void recordTurnOffNewsType(String type);
}
