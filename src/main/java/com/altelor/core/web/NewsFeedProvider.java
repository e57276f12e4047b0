/*
 * Keeps a news feed in the local database in step with a news feed server, and hands item lists to
 * callers as RxJava observables. A load first writes a welcome item on the first run and resends
 * any queued news-type removals. It then fetches items for the current or saved location, stores
 * them, and reads the whole feed back from the database. Lists read back after a store or reload
 * are also pushed to the subject behind getNewsfeedObservable. Preference changes are posted under
 * the stored news feed ID, mostly on the io scheduler without waiting. Most methods use the fields
 * that init sets, and getLocation also needs setLocationAdapter.
 */
package com.altelor.core.web;

import com.google.gson.Gson;
import com.altelor.core.dependencies.IDatabaseAdapter;
import com.altelor.core.dependencies.ILocationAdapter;
import com.altelor.core.dependencies.INextRadioEventListener;
import com.altelor.core.dependencies.IPreferenceStorage;
import com.altelor.core.interfaces.INewsFeedProvider;
import com.altelor.core.interfaces.IPushTokenProvider;
import com.altelor.core.interfaces.IStationProvider;
import com.altelor.core.interfaces.ITagStationAPIClient;
import com.altelor.core.objects.Location;
import com.altelor.core.objects.NewsFeedPreferenceUpdate;
import com.altelor.core.objects.NewsFeedWelcomeItem;
import com.altelor.core.objects.NewsItem;
import com.altelor.core.objects.PostalCodeResponse;
import com.altelor.core.objects.Response;
import com.altelor.core.objects.StationInfo;
import com.altelor.core.serialization.PreferenceJsonParser;
import com.altelor.core.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.AsyncSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewsFeedProvider implements INewsFeedProvider {
    private IDatabaseAdapter database;
    private ITagStationAPIClient APIClient;
    private INextRadioEventListener eventListener;
    private IPreferenceStorage prefStorage;
    private IStationProvider stationProvider;
    private ILocationAdapter locationAdapter;
    private boolean isNoDataMode;

    /**
     * A PublishSubject does not replay, so a subscriber gets only the lists emitted after it
     * subscribes, from storeUpdatedNewsItems or reloadNewsfeed.
     */
    private Subject<List<NewsItem>> newsfeedSubject = PublishSubject.create();
    /**
     * Holds the last list reloadNewsfeed read from the database, so the next loadNewsfeed can show
     * it at once; it stays null until a reload has finished.
     */
    private List<NewsItem> cachedNewsfeed;
    /**
     * Non-null while a load started by loadNewsfeed is still running; later calls get this same
     * observable instead of starting another load.
     */
    private Observable<List<NewsItem>> currentNewsfeedObservable;

    @Override
    public void init(IDatabaseAdapter databaseAdapter, ITagStationAPIClient APIClient, INextRadioEventListener eventListener, IPreferenceStorage preferenceStorage, IStationProvider stationProvider, boolean isNoDataMode) {
        this.database = databaseAdapter;
        this.APIClient = APIClient;
        this.eventListener = eventListener;
        this.prefStorage = preferenceStorage;
        this.stationProvider = stationProvider;
        // Goes through the setter so both paths set the flag the same way; loadNewsFeedList reads
        // it again on each run.
        setNoDataMode(isNoDataMode);
    }

    @Override
    public Observable<List<NewsItem>> storeUpdatedNewsItems(List<NewsItem> updatedList) {
        Observable<List<NewsItem>> response;
        // An empty list fails at once and never touches the database.
        if (updatedList.isEmpty()) {
            response = Observable.error(new IllegalArgumentException("Attempting to update empty list"));
        } else {
            // The AsyncSubject emits only the last value, on completion, so the caller gets the
            // feed as re-read after the write. The work starts here whether or not the caller
            // subscribes. The local name hides the field, which is why the field is reached
            // through this.
            AsyncSubject<List<NewsItem>> newsfeedSubject = AsyncSubject.create();
            response = newsfeedSubject;
            Observable.fromCallable(() -> {
                database.putNewsFeed(updatedList);
                // Returns the whole stored feed, not just the updated items.
                return database.fetchNewsFeed();
            })
                    .subscribeOn(Schedulers.io())
                    .doOnNext(this.newsfeedSubject::onNext)
                    .subscribe(newsfeedSubject);
        }

        return response;
    }

    @Override
    public Observable<List<NewsItem>> addNewsItem(NewsItem newsItem) {
        // Wraps the single item in a list, so storeUpdatedNewsItems never takes its empty-list
        // error path from here.
        ArrayList<NewsItem> newsFeedUpdates = new ArrayList<>();
        newsFeedUpdates.add(newsItem);
        return storeUpdatedNewsItems(newsFeedUpdates);
    }

    @Override
    public void recordStationListen(int stationId) {
        String id = this.prefStorage.getNewsFeedId();
        // A missing feed ID or station ID 0 sends nothing. A success marks the feed as set up,
        // which makes later fetches use the ID-based request in getNewsFeed. Errors are only
        // printed.
        if (!StringUtil.isNullOrEmpty(id) && stationId != 0) {
            NewsFeedPreferenceUpdate update = NewsFeedPreferenceUpdate.createStationListenUpdate(stationId);
            APIClient.updateNewsFeedPreferences(id, update)
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.wasSuccessful()) {
                            prefStorage.setIsNewsFeedSetup(true);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                    });
        }
    }

    @Override
    public void recordFavoriteStationList() {
        String id = this.prefStorage.getNewsFeedId();
        if (!StringUtil.isNullOrEmpty(id)) {
            // Sends the whole current favorites list in one update rather than a change for one
            // station.
            List<StationInfo> stations = stationProvider.favoritedStations();
            NewsFeedPreferenceUpdate update = NewsFeedPreferenceUpdate.createFavoritesListUpdate(stations);
            APIClient.updateNewsFeedPreferences(id, update)
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        if (response.wasSuccessful()) {
                            prefStorage.setIsNewsFeedSetup(true);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                    });
        }
    }

    @Override
    public void recordTurnOffNewsType(String newsType) {
        String id = this.prefStorage.getNewsFeedId();
        if (!StringUtil.isNullOrEmpty(id)) {
            NewsFeedPreferenceUpdate update = NewsFeedPreferenceUpdate.createTurnOffTypeUpdate(newsType);
            APIClient.updateNewsFeedPreferences(id, update)
                    .subscribeOn(Schedulers.io()).subscribe(response -> {
                        // A response marked failed or a request error puts the type in the queue.
                        // updatePreferencesIfQueued sends the queue again before the next feed
                        // load.
                        if (response.failed()) {
                            prefStorage.addToNewsTypeRemovalQueue(newsType, new PreferenceJsonParser(new Gson()));
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        prefStorage.addToNewsTypeRemovalQueue(newsType, new PreferenceJsonParser(new Gson()));
                    });
        }
    }

    @Override
    public void clearOldEmergencyAddressesForId(String newsFeedId) {

        NewsFeedPreferenceUpdate update = NewsFeedPreferenceUpdate.createRemoveEmergencyAlertAddressesUpdate();
        // An empty ID sends nothing, and the server reply is ignored.
        if (!newsFeedId.isEmpty()) {
            APIClient.updateNewsFeedPreferences(newsFeedId, update)
                    .subscribeOn(Schedulers.io()).subscribe();
        }
    }

    @Override
    public Observable<Response> updateEmergencyPostCodes(IPushTokenProvider tokenProvider, List<String> postCodes) {
        Subject<Response> responseSubject = AsyncSubject.create();
        // An IOException raised in this block becomes a Response that wraps it, so the subject
        // emits a failed response rather than an error. Other exceptions still reach the subject
        // as errors.
        Observable.fromCallable(() -> {
            try {
                String newsFeedId = prefStorage.getNewsFeedId();
                String pushToken = tokenProvider.getToken(IPushTokenProvider.Provider.NEXT_RADIO);
                NewsFeedPreferenceUpdate update = NewsFeedPreferenceUpdate.createReplaceEmergencyPostCodesUpdates(pushToken, postCodes);
                return APIClient.updateNewsFeedPreferences(newsFeedId, update).blockingFirst();
            } catch (IOException e) {
                return new Response(e);
            }

        })
                .share()
                .subscribeOn(Schedulers.io()).subscribe(responseSubject);
        return responseSubject;
    }

    @Override
    public Subject<PostalCodeResponse> deleteEmergencyPostCodes(IPushTokenProvider tokenProvider, String postCode) {
        Subject<PostalCodeResponse> responseSubject = AsyncSubject.create();
        Observable.fromCallable(() -> {
            try {
                String newsFeedId = prefStorage.getNewsFeedId();
                // With no feed ID the IOException thrown here is caught below. The caller then
                // gets a failed response still tagged with the postal code.
                if (StringUtil.isNullOrEmpty(newsFeedId)) {
                    // No newsfeed ID to call for delete.
                    throw new IOException();
                }
                String pushToken = tokenProvider.getToken(IPushTokenProvider.Provider.NEXT_RADIO);
                NewsFeedPreferenceUpdate update = NewsFeedPreferenceUpdate.removeEmergencyAlertPostalCode(pushToken, postCode);
                Response response = APIClient.updateNewsFeedPreferences(newsFeedId, update).blockingFirst();
                // Pairing the postal code with the reply lets a caller that deletes several codes
                // tell which reply is which.
                return new PostalCodeResponse(postCode, response);
            } catch (IOException e) {
                return new PostalCodeResponse(postCode, new Response(e));
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(responseSubject);
        return responseSubject;
    }

    @Override
    public List<NewsItem> pullNewEmergencyAlerts() {
        if (prefStorage == null) {
            return new ArrayList<>();
        }

        String id = prefStorage.getNewsFeedId();
        if (id.isEmpty()) {
            return new ArrayList<>();
        }

        // Alerts whose body is the literal text "null" are dropped before storing.
        List<NewsItem> alerts = APIClient.getEmergencyAlerts(id)
                .filter(alert -> !alert.getBody().equals("null"))
                .toList().blockingGet();

        if (alerts != null && alerts.size() > 0) {
            database.putNewsFeed(alerts);
        }

        return database.fetchUnNotifiedNewsFeedAlerts();
    }

    @Override
    public void recordNewsFeedReportData(NewsItem newsItem, int action, int source) {
        database.recordNewsFeedReportData(newsItem, action, source);
    }

    @Override
    public void markAlertAsNotified(NewsItem alert) {
        // The notified flag is set on the caller's own object, on the io thread, before it is
        // stored.
        Observable.fromCallable(() -> {
            ArrayList<NewsItem> newsFeedUpdates = new ArrayList<>();
            alert.setAsNotified();
            newsFeedUpdates.add(alert);
           return  database.putNewsFeed(newsFeedUpdates);
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public void clearFeed() {
        // Resetting the first-load flag makes the next reload add the welcome item again.
        Observable.fromCallable(() -> {
            database.clearNewsFeed();
            prefStorage.resetIsFirstNewsFeedLoad();
            prefStorage.setLastNewsFeedUpdateTime(null);
            return 0L;
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public Observable<List<NewsItem>> loadNewsfeed() {
        // Because reloadNewsfeed is shared, subscribers that join while its callable is running
        // get the same result instead of another fetch.
        if (currentNewsfeedObservable != null) {
            return currentNewsfeedObservable;
        } else {
            if (cachedNewsfeed != null) {
                // startWith makes the caller see two lists: the cached one at once, then the fresh
                // one when the reload ends.
                currentNewsfeedObservable = reloadNewsfeed().startWith(cachedNewsfeed);
            } else {
                currentNewsfeedObservable = reloadNewsfeed();
            }

            // Clearing the field when the load ends or is disposed lets the next call start a new load.
            return currentNewsfeedObservable.doFinally(() -> currentNewsfeedObservable = null);
        }
    }

    private void setupForFirstRun() {
        // Give the user a welcome message in their news feed on the first news feed load
        if (prefStorage != null && prefStorage.isFirstNewsFeedLoad()) {
            List<NewsItem> newsItems = new ArrayList<>();
            newsItems.add(new NewsFeedWelcomeItem());
            database.putNewsFeed(newsItems);
            prefStorage.markNewsFeedAsLoaded();
        }
    }

    private List<NewsItem> loadNewsFeedList() {
        // In no-data mode, or without a client, the server is skipped and the reload only reads
        // the database.
        boolean cannotConnect = isNoDataMode || APIClient == null;
        List<NewsItem> newsItems;
        if (cannotConnect) {
            newsItems = new ArrayList<>();
        } else {
            try {
                // Queued removals go out before the fetch, so the server can honour them in this
                // feed. A NetworkException from either step gives an empty list, and the stored
                // feed is still returned.
                updatePreferencesIfQueued();
                newsItems = getNewsFeed();
                if (newsItems == null) {
                    newsItems = new ArrayList<>();
                }
            } catch (NetworkException e) {
                newsItems = new ArrayList<>();
            }
        }

        return newsItems;
    }

    @Override
    public Observable<List<NewsItem>> reloadNewsfeed() {
        // No scheduler is set, so the callable runs on the subscriber's thread. doOnNext forwards
        // each result to getNewsfeedObservable subscribers, and share lets concurrent subscribers
        // join one run.
        return Observable.fromCallable(() -> {
            setupForFirstRun();
            List<NewsItem> newsItems = loadNewsFeedList();

            // Only new items are written; an empty fetch leaves the stored feed as it was.
            if (newsItems.size() > 0) {
                database.putNewsFeed(newsItems);
            }

            List<NewsItem> dbNewsItems;
            if (database == null) {
                dbNewsItems = new ArrayList<>();
            } else {
                cachedNewsfeed = database.fetchNewsFeed();
                dbNewsItems = new ArrayList<>();
                // A null read from the database becomes an empty list for the caller, though
                // cachedNewsfeed is left null.
                if (cachedNewsfeed != null) {
                    dbNewsItems = cachedNewsfeed;
                }
            }

            return dbNewsItems;
        }).doOnNext(this.newsfeedSubject::onNext).share();
    }

    @Override
    public Observable<List<NewsItem>> getNewsfeedObservable() {
        return newsfeedSubject;
    }

    private void updatePreferencesIfQueued() throws NetworkException {
        String id = prefStorage.getNewsFeedId();

        List<String> turnOffQueue = prefStorage.getTypeRemovalQueue(new PreferenceJsonParser(new Gson()));

        // Go through the queue that is delinquent from attempting to execute
        // an update with the server
        if (turnOffQueue != null && turnOffQueue.size() > 0) {
            NewsFeedPreferenceUpdate update = NewsFeedPreferenceUpdate.createTurnOffTypesUpdate(turnOffQueue);
            // Blocks on the reply. The queue is cleared only on success; otherwise it stays and is
            // sent again on the next load.
            if (APIClient.updateNewsFeedPreferences(id, update).blockingFirst().wasSuccessful()) {
                prefStorage.clearNewsTypeRemovalQueue();
            }
        }
    }

    /**
     * Falls back to the saved station download location when location services are off or the
     * current fix is missing or not valid. A null adapter gives null.
     */
    private Location getLocation() {
        Location location;
        if (locationAdapter == null) {
            location = null;
        } else if (!locationAdapter.locationServicesAvailable()) {
            location = prefStorage.getStationDownloadLocation();
        } else {
            location = locationAdapter.getCurrentLocation();
            if (location == null || !location.isValid()) {
                location = prefStorage.getStationDownloadLocation();
            }
        }
        return location;
    }

    private List<NewsItem> getNewsFeed() {
        Observable<NewsItem> getFeedObservable;
        Location location = getLocation();
        // With no location the server is not called and the list is empty.
        boolean validLocation = location != null;

        if (!validLocation) {
            getFeedObservable = Observable.fromIterable(new ArrayList<>());
        } else {
            // Once a preference update has succeeded, the request carries the feed ID; before
            // that, only the location is sent.
            if (isSetUp()) {
                String id = prefStorage.getNewsFeedId();
                getFeedObservable = APIClient.getNewsFeedUpdate(location, id);
            } else {
                getFeedObservable = APIClient.getNewsFeedUpdate(location);
            }
        }

        // Drops items that report themselves invalid and those whose body is the literal text
        // "null".
        return getFeedObservable
                .filter(newsItem -> newsItem.isValid())
                .filter(alert -> !alert.getBody().equals("null"))
                .toList()
                .blockingGet();
    }

    @Override
    public boolean isSetUp() {
        return prefStorage.isNewsFeedSetup();
    }

    @Override
    public Observable<NewsItem> deleteNewsItem(NewsItem item) {
        // Emits the deleted item, or a new empty NewsItem when null is passed, so a successful
        // delete always yields a value.
        AsyncSubject<NewsItem> subject = AsyncSubject.create();

        Observable.fromCallable(() -> {
            database.deleteItemFromNewsFeed(item);
            if (item != null) {
                return item;
            } else {
                return new NewsItem();
            }
        })
                .subscribeOn(Schedulers.io()).subscribe(subject);

        return subject;

    }


    @Override
    public void setLocationAdapter(ILocationAdapter locationAdapter) {
        this.locationAdapter = locationAdapter;
    }

    @Override
    public void setNoDataMode(boolean noDataMode) {
        this.isNoDataMode = noDataMode;
    }
}
