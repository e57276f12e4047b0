/*
 * A process-wide singleton that builds NextRadioCore over Android database, preference, device and
 * location adapters, then hands screens thin forwarding calls into the core, its station and news
 * feed providers, the database adapter and the reporting singletons. It is also the core's
 * listener: each core callback becomes an EventBus post (many of them sticky, so a screen that
 * subscribes late still gets the last value), and each current event also goes into a
 * BehaviorRelay that replays the latest one to new subscribers. One of the init overloads must run
 * before any call that touches the core or the adapters, because those fields stay null until
 * then. Event actions are built by EventActionFactory from a payload derived from the event, and a
 * list keeps only the first action of each type.
 */
package com.altelor.sdk.androidSDK;

import android.content.Context;

import com.altelor.core.Log;
import com.altelor.core.NextRadioCore;
import com.altelor.core.dependencies.IDatabaseAdapter;
import com.altelor.core.dependencies.IDeviceDescriptor;
import com.altelor.core.dependencies.ILocationAdapter;
import com.altelor.core.dependencies.INextRadioEventListener;
import com.altelor.core.dependencies.IPreferenceStorage;
import com.altelor.core.interfaces.IEventReceivedListener;
import com.altelor.core.interfaces.IPostalCodeInfoListener;
import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.ArtistList;
import com.altelor.core.objects.CTA;
import com.altelor.core.objects.DeviceRegistrationInfo;
import com.altelor.core.objects.DeviceState;
import com.altelor.core.objects.EventAction;
import com.altelor.core.objects.EventActionSet;
import com.altelor.core.objects.GenreArtist;
import com.altelor.core.objects.Location;
import com.altelor.core.objects.NewsItem;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.PostalCodeResponse;
import com.altelor.core.objects.Response;
import com.altelor.core.objects.StationInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.data.FiltersSubCategories;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.ottos.LocationChangeEvent;
import com.altelor.nextradio.ottos.NRDeepLinkStationInfoEvent;
import com.altelor.nextradio.ottos.NREventList;
import com.altelor.nextradio.ottos.NRImpression;
import com.altelor.nextradio.ottos.NRInitCompleted;
import com.altelor.nextradio.ottos.NRRecentlyPlayed;
import com.altelor.nextradio.ottos.NRRecommendedStationListEvent;
import com.altelor.nextradio.ottos.NRSecondaryEvent;
import com.altelor.nextradio.ottos.NRStationListEvent;
import com.altelor.nextradio.ottos.NRStationListenEvent;
import com.altelor.nextradio.util.ReportingFocus;
import com.altelor.sdk.androidSDK.actions.EventActionFactory;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.altelor.sdk.androidSDK.interfaces.IActivityManager;
import com.altelor.utils.PushTokenProvider;
import com.altelor.utils.deviceinfo.CountryManager;
import com.jakewharton.rxrelay2.BehaviorRelay;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Android side of the SDK, one per process: builds the core over the Android adapters, gives
 * every screen its calls into it, and turns the core's callbacks into bus events and the radio
 * event stream.
 */
public class NextRadioAndroid implements INextRadioEventListener {

    private static final String TAG = "NextRadioAndroid";
    /**
     * Created lazily by getInstance under the class lock and kept in this static field from then
     * on.
     */
    private static NextRadioAndroid _instance;

    /**
     * Null until init runs, which is what isInitialized reports; the forwarding methods below use
     * it without a check, so init must come first.
     */
    private NextRadioCore mCore;
    /**
     * These four adapter fields are set together by the adapter overload of init; some methods use
     * them directly and skip the core.
     */
    private IDatabaseAdapter mDatabase;
    private IPreferenceStorage mPrefStorage;
    private IDeviceDescriptor mDeviceDescriptor;
    private ILocationAdapter mLocationAdapter;
    /**
     * Holds the latest listen event and replays it to each new subscriber; a relay never completes
     * or errors, so subscribers stay attached.
     */
    private final BehaviorRelay<NRStationListenEvent> radioEventRelay = BehaviorRelay.create();

    /**
     * Private so the only way to get an instance is getInstance.
     */
    private NextRadioAndroid() {
    }

    /**
     * Synchronized on the class so two threads calling at once cannot each create an instance.
     */
    public static synchronized NextRadioAndroid getInstance() {
        if (_instance == null) {
            _instance = new NextRadioAndroid();
        }
        return _instance;
    }

    /**
     * Builds the adapters and the core once (the radio source name is already stored in the
     * preferences the device descriptor reads).
     */
    public synchronized void init(Context context, String radioSourceName) {
        // Once a core exists, a later call does nothing, so the context and radio source name it
        // passes are ignored.
        if (mCore != null) return;
        // The application context is preferred so the adapters do not keep an Activity; the given
        // context is used only when getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Calls the other synchronized overload on the same object; Java monitors are reentrant,
        // so holding the lock already does no harm.
        init(new DatabaseAdapter(appContext), new PreferenceStorage(appContext), new DeviceDescriptor(appContext),
                new LocationAdapter(appContext));
    }

    /**
     * Builds the core over the given adapters (tests give their own).
     */
    public synchronized void init(IDatabaseAdapter database, IPreferenceStorage prefStorage, IDeviceDescriptor deviceDescriptor,
                                  ILocationAdapter locationAdapter) {
        // The adapters are replaced even when a core already exists, and they are set before the
        // new core is built over them.
        mDatabase = database;
        mPrefStorage = prefStorage;
        mDeviceDescriptor = deviceDescriptor;
        mLocationAdapter = locationAdapter;
        if (mCore != null) {
            // the replaced core's broker workers would go on delivering to this listener
            mCore.stopMq();
        }
        // Passing this as the listener sends every core callback to the methods at the end of this
        // class.
        mCore = new NextRadioCore(database, prefStorage, deviceDescriptor, locationAdapter, this);
        // The core starts in the no-data mode stored in preferences.
        mCore.init(prefStorage.getNoDataMode());
        // Registers for bus events, including the NRImpression events handled by onImpression.
        NextRadioApplication.registerWithBus(this);
    }

    public boolean isInitialized() {
        return mCore != null;
    }

    public NextRadioCore getCore() {
        return mCore;
    }

    /**
     * Returns the StationManager singleton, which does not depend on init.
     */
    public StationManager getStationManager() {
        return StationManager.INSTANCE;
    }

    // ------------------------------------------------------------------ registration, settings

    public Observable<Boolean> registerDevice() {
        return mCore.registerDevice();
    }

    public boolean isFullyRegistered() {
        return mCore.isFullyRegistered();
    }

    public DeviceRegistrationInfo getDeviceRegistrationInfo() {
        return mPrefStorage.getDeviceRegistrationInfo();
    }

    public String getDeviceID() {
        DeviceRegistrationInfo info = mPrefStorage.getDeviceRegistrationInfo();
        // Null when no registration info is stored yet; otherwise the TSD field of that info.
        return info != null ? info.TSD : null;
    }

    public DeviceState getDeviceState() {
        DeviceState state = mPrefStorage.getDeviceState();
        // The stored state is used when there is one; otherwise a fresh description comes from the
        // device descriptor, and that description is not stored back.
        return state != null ? state : mDeviceDescriptor.getDeviceDescription();
    }

    public String getCountryCode() {
        return mPrefStorage.getCountryString();
    }

    public void setCountryCode(String countryCode) {
        mPrefStorage.setCountryString(countryCode);
    }

    public boolean selectedOtherAsCountry() {
        return mPrefStorage.selectedOtherAsCountry();
    }

    public boolean getNoDataMode() {
        return mCore.getNoDataMode();
    }

    public void overrideDefaultUrl(String url) {
        mCore.overrideDefaultUrl(url);
    }

    // ------------------------------------------------------------------ location

    public Location getCurrentLocation() {
        return mCore.getCurrentLocation();
    }

    public void setLocation(Location location) {
        mCore.setFixedLocation(location);
    }

    public android.location.Location getDeviceLocation() {
        // These location queries go through the core's station provider, not the location adapter.
        return mCore.getStationProvider().retrieveDeviceLocation();
    }

    public String getLocHorizontalAccuracy() {
        return mCore.getStationProvider().retrieveLocHAccuracy();
    }

    public String getLocSpeed() {
        return mCore.getStationProvider().retrieveLocSpeed();
    }

    public boolean isLocationServeiceAvailable() {
        return mCore.getStationProvider().returnIfLocationServiceAvailable();
    }

    public void resumeLocationUpdates() {
        // Location updates are resumed and shut down on the adapter directly, not through the
        // core.
        mLocationAdapter.resumeLocationUpdates();
    }

    public void shutdownLocationServices() {
        mLocationAdapter.shutdownLocationServices();
    }

    public void setLocationUpdateInterval(boolean value) {
        mCore.getStationProvider().setUpLocationUpdateInterval(value);
    }

    /**
     * Forgets the stored country and derives it again from the device (SIM, network, locale).
     */
    public void updateLocationCountryCode() {
        // A country the user picked as "other" is kept, so this method does nothing in that case;
        // otherwise the stored code is cleared and then replaced with CountryManager's device
        // code.
        if (mPrefStorage.selectedOtherAsCountry()) return;
        mPrefStorage.clearCountryString();
        mPrefStorage.setCountryString(CountryManager.INSTANCE.getDeviceCountryCode());
    }

    public void putLocationData(int type, int source, String lat, String lon, String accuracy, String ip, String speed) {
        // Writes a location row straight through the database adapter.
        mDatabase.putLocationData(type, source, lat, lon, accuracy, ip, speed);
    }

    public void requestPostalCodeInfo(String postalCode, String countryCode, IPostalCodeInfoListener listener) {
        mCore.requestPostalCodeInfo(postalCode, countryCode, listener);
    }

    // ------------------------------------------------------------------ stations

    public void requestStations(boolean forceNetwork) {
        mCore.requestStations(forceNetwork);
    }

    public Observable<ArrayList<StationInfo>> fetchStations(Location location) {
        return mCore.getStationProvider().fetchStations(location);
    }

    public Single<ArrayList<StationInfo>> getStationFirstTime(Location location) {
        // Only the first list from fetchStations is used; if that observable completes without
        // emitting, the Single fails with NoSuchElementException, which is how RxJava defines
        // firstOrError.
        return mCore.getStationProvider().fetchStations(location).firstOrError();
    }

    public Observable<ArrayList<StationInfo>> fetchFavAndRecStations(String endPointType) {
        // The end point type string is passed through as given; onStationUpdateByEndPointType uses
        // "recommended".
        return mCore.getStationProvider().fetchStationsByType(endPointType);
    }

    /**
     * Asks the provider to announce its list again; the announced list is returned as well.
     */
    public ArrayList<StationInfo> getFilteredStations() {
        // The provider's call returns nothing here; the list comes from a separate database read
        // with the same query as onFilteredStationsChanged, ordered by "frequency" and filtered by
        // the current no-data mode.
        mCore.getStationProvider().retrieveFilteredStations();
        return mDatabase.fetchStations(false, "frequency", mCore.getNoDataMode());
    }

    public void makeRequestForHotStations() {
        mCore.getStationProvider().makeRequestForHotStations();
    }

    public StationInfo generateEmptyStation(int frequencyHz, int subChannel) {
        // Builds a placeholder with an empty first argument for the given frequency in Hz and
        // sub-channel.
        return mCore.getStationProvider().generateEmptyStation("", frequencyHz, subChannel);
    }

    public StationInfo getCurrentStationInfo(int publicStationId) {
        return mCore.getStationProvider().retrieveStationInfo(publicStationId);
    }

    public StationInfo getFavoriteStation(int frequencyHz, int publicStationId, int direction, boolean favoritesAvailable) {
        return mDatabase.getFavoriteStation(frequencyHz, publicStationId, direction, favoritesAvailable);
    }

    public StationInfo getStreamingStationInfo(int frequencyHz, int publicStationId, boolean favoriteSeek, int direction) {
        return mDatabase.getStreamingStationInfo(frequencyHz, publicStationId, favoriteSeek, direction);
    }

    public StationInfo getFavoriteFMStation(int frequencyHz, int publicStationId, int direction) {
        return mDatabase.getFavoriteFMStation(frequencyHz, publicStationId, direction);
    }

    public Observable<StationInfo> loadFavorites() {
        // favoritedStations runs only when the observable is subscribed, on the io scheduler, and
        // each station of its list is then emitted on its own.
        return Observable.fromCallable(() -> mCore.getStationProvider().favoritedStations())
                .flatMap(Observable::fromIterable)
                .subscribeOn(Schedulers.io());
    }

    public Observable<StationInfo> searchLocalStations(String query) {
        return mCore.searchLocalStations(query);
    }

    public Observable<StationInfo> searchStreamableStations(String query) {
        return mCore.getStationProvider().retrieveStreamStationSearch(query);
    }

    public void recordSearchQuery(String query, int totalResults, int stationId) {
        mDatabase.recordSearchQuery(query, totalResults, stationId);
    }

    public void updateFavoriteStatus(StationInfo station, boolean isFavorited) {
        // The caller's StationInfo is changed in place before it reaches the provider, so the
        // provider and the caller both see the new flag; the news feed then records the favourite
        // list.
        station.isFavorited = isFavorited;
        mCore.getStationProvider().setUpStationFavoriteStatus(station);
        mCore.getNewsFeedProvider().recordFavoriteStationList();
    }

    /**
     * Favouriting from Now Playing also saves the event being heard.
     */
    public void updateFavoriteStatus(StationInfo station, boolean isFavorited, NextRadioEventInfo eventInfo) {
        updateFavoriteStatus(station, isFavorited);
        // Only favouriting saves the event, and only an event with a UFID; unfavouriting leaves
        // any saved event in place.
        if (isFavorited && eventInfo != null && eventInfo.UFIDIdentifier != null) {
            updateListeningData(eventInfo, true);
        }
    }

    public void updateRecommendedStations(StationInfo station, boolean isRecommended) {
        // Only the station's public id is passed on.
        mCore.getStationProvider().updateRecommendedStations(station.publicStationID, isRecommended);
    }

    /**
     * A basic tuner favourite has no station data: it is stored as the frequency's placeholder.
     */
    public void updateStationInfoForBasicTunerFavorite(StationInfo station) {
        // putStation takes an event, so the station is wrapped in an otherwise empty
        // NextRadioEventInfo.
        NextRadioEventInfo event = new NextRadioEventInfo();
        event.stationInfo = station;
        mCore.getStationProvider().putStation(event, false);
    }

    public void getRecommendedStations(String genres, String artists) {
        // Returns nothing: it only starts the provider's update with the genre and artist strings.
        mCore.getStationProvider().updateRecommendedStations(genres, artists);
    }

    public void playStationWithDeepLinkUrl(int stationId) {
        mCore.playStationWithDeepLinkUrl(stationId);
    }

    // ------------------------------------------------------------------ genres, artists

    public Observable<ArrayList<GenreArtist>> getGenres() {
        return mCore.getGenres();
    }

    public Observable<ArtistList> getArtists(int pageIndex) {
        return mCore.getArtists(pageIndex);
    }

    public Observable<ArrayList<String>> getGenreArtistFavListIds() {
        return mCore.getGenreArtistFavListIds();
    }

    public Observable<List<FiltersSubCategories>> getGenreListForFilters() {
        return mDatabase.getFilterGenreList();
    }

    public void updatePersonalizeItemFavorite(GenreArtist genreArtist, boolean favorite) {
        mCore.updatePersonalizeItemFavorite(genreArtist, favorite);
    }

    // ------------------------------------------------------------------ listening, events

    public void startListeningToStation(int frequencyHz, int subChannel) {
        mCore.startListeningToStation(frequencyHz, subChannel);
    }

    public void currentEventStreamImmediate(int stationId, boolean subscribeToUpdates) {
        mCore.currentEventStreamImmediate(stationId, subscribeToUpdates);
    }

    public void getFullStationInfo() {
        // With no current station nothing is requested; the result comes back through the core,
        // not as a return value.
        StationInfo current = mCore.getCurrentStation();
        if (current != null) {
            mCore.getFullStationInfo(current.publicStationID);
        }
    }

    public void stopListening() {
        mCore.stopListening();
    }

    public Observable<NRStationListenEvent> getRadioEventObservable() {
        // Returns the relay itself, typed as Observable, so a new subscriber gets the last listen
        // event at once and every later one after that.
        return radioEventRelay;
    }

    public Observable<NRRecentlyPlayed> getRecentlyPlayedList(StationInfo station) {
        return mCore.getStationProvider().retrieveRecentlyPlayedList(station);
    }

    public void getEvent(String ufid, IEventReceivedListener listener) {
        mCore.getEvent(ufid, listener);
    }

    public Observable<NextRadioEventInfo> getRecentEventCtaData(String ufid) {
        return mCore.getRecentEventCtaData(ufid);
    }

    public Disposable updateStreamMetadata(StationInfo station, String artist, String title) {
        return mCore.updateStreamMetadata(station, artist, title);
    }

    public String getSuccessStreamLookup() {
        return mCore.getSuccessStreamLookup();
    }

    public void startSecondarySubscriptions(List<StationInfo> stations) {
        mCore.startSecondarySubscriptions(stations);
    }

    public void stopSecondaryEventSubscription() {
        mCore.stopSecondaryEventSubscription();
    }

    public void closeMqConnection() {
        mCore.closeMqConnection();
    }

    // ------------------------------------------------------------------ saved events (likes)

    /**
     * Saves the event in the listening history as liked.
     */
    public void updateListeningData(NextRadioEventInfo event, boolean isFromNowPlaying) {
        // Runs on the io scheduler, off the caller's thread, so this method returns before
        // anything is stored.
        Schedulers.io().scheduleDirect(() -> {
            try {
                // The order matters: the event record's id goes into the history record, and the
                // history record's id is the one marked as favourite.
                long eventId = mDatabase.putListeningActivityEventRecord(event);
                long historyId = mDatabase.putListeningHistoryRecord(eventId, isFromNowPlaying);
                mDatabase.updateListeningHistoryAsFavorite(historyId, true);
                // The full liked list is read again and posted as NREventList; with a List
                // argument, Java picks the private overload, which copies it into an ArrayList.
                onHistoryEventsUpdated(getSavedEvents(null));
            } catch (Exception e) {
                // Any failure is printed and dropped, so the caller is not told and no list is
                // posted.
                e.printStackTrace();
            }
        });
    }

    /**
     * The liked events, newest first; with station ids, only those stations' events.
     */
    public List<NextRadioEventInfo> getSavedEvents(Integer[] stationIds) {
        // Null ids read every station's liked events.
        return mDatabase.getListeningHistory(stationIds, true, false, null, 0, null);
    }

    public Observable<Boolean> getSavedEvent(String ufid) {
        // Runs on the io scheduler only when subscribed and scans every saved event in turn; a
        // null ufid always emits false, as does a ufid that no saved event has.
        return Observable.fromCallable(() -> {
            for (NextRadioEventInfo saved : getSavedEvents(null)) {
                if (ufid != null && ufid.equals(saved.UFIDIdentifier)) return true;
            }
            return false;
        }).subscribeOn(Schedulers.io());
    }

    // ------------------------------------------------------------------ event actions

    /**
     * The standard actions every event offers, in addition to its own CTAs.
     */
    private static final String[] DEFAULT_ACTION_TYPES = {"share", "thumbsup", "thumbsdown"};

    /**
     * Every action of the event: its CTAs', then the standard ones (mp3search for songs).
     */
    public ArrayList<EventAction> getEventActions(NextRadioEventInfo event) {
        // Order: the event's CTAs, then mp3search for item type 1, then the defaults; addAction
        // keeps only the first action of each type. For example, CTAs share and buy on item type 1
        // give share (from the CTA), buy, mp3search, thumbsup and thumbsdown, and the default
        // share is skipped.
        ArrayList<EventAction> actions = new ArrayList<>();
        // A null event gets an empty list that can still be modified.
        if (event == null) return actions;
        ActionPayload payload = payloadOf(event);
        for (CTA cta : event.getCtas()) {
            addAction(actions, getEventActionFromMap(event, cta.getActionType(), payload, cta.getParams()));
        }
        if (event.getItemType() == 1) {
            addAction(actions, getEventActionFromMap(event, "mp3search", payload, null));
        }
        for (String type : DEFAULT_ACTION_TYPES) {
            addAction(actions, getEventActionFromMap(event, type, payload, null));
        }
        return actions;
    }

    private static void addAction(ArrayList<EventAction> actions, EventAction action) {
        // Null actions, which the factory returns for a type it has no action for, are dropped;
        // each action's type must be non-null for the equals check.
        if (action == null) return;
        for (EventAction existing : actions) {
            if (existing.getType().equals(action.getType())) return;
        }
        actions.add(action);
    }

    public EventAction getPrimaryEventActions(NextRadioEventInfo event) {
        // EventActionSet chooses the primary action from the full, deduplicated list.
        return new EventActionSet(event, getEventActions(event)).primary;
    }

    /**
     * The action of the given type for the event, or null when there is none for that type.
     */
    public EventAction getEventActionFromMap(NextRadioEventInfo event, String actionType, ActionPayload payload, Map<String, String> params) {
        return EventActionFactory.create(event, actionType, payload, params);
    }

    public EventAction getLikeAction(NextRadioEventInfo event) {
        // A fresh payload is built on each call.
        return getEventActionFromMap(event, "thumbsup", payloadOf(event), null);
    }

    public EventAction getDislikeAction(NextRadioEventInfo event) {
        return getEventActionFromMap(event, "thumbsdown", payloadOf(event), null);
    }

    /**
     * The standard CTAs of an event (a modifiable list): share and, for songs, mp3search; like and
     * dislike too when the event has CTAs of its own (they then replace the like buttons) or
     * when it is a recently played event.
     */
    public List<CTA> getDefaultEventCtas(NextRadioEventInfo event, boolean hasEventCtas, boolean fromRecentlyPlayed) {
        // Types are added in display order. For example, a song (item type 1) with no CTAs of its
        // own and not from recently played gives mp3search and share; with hasEventCtas true it
        // gives mp3search, share, thumbsup and thumbsdown.
        ArrayList<String> types = new ArrayList<>();
        if (event.getItemType() == 1) types.add("mp3search");
        types.add("share");
        if (hasEventCtas || fromRecentlyPlayed) {
            types.add("thumbsup");
            types.add("thumbsdown");
        }
        List<CTA> ctas = new ArrayList<>();
        ActionPayload payload = payloadOf(event);
        for (String type : types) {
            EventAction action = getEventActionFromMap(event, type, payload, null);
            // Types the factory returns null for are left out, so the list can be shorter than the
            // type list.
            if (action != null) {
                ctas.add(new CTA(type, action));
            }
        }
        return ctas;
    }

    private static ActionPayload payloadOf(NextRadioEventInfo event) {
        // With no station info the payload carries station id 0.
        int stationId = event.stationInfo != null ? event.stationInfo.publicStationID : 0;
        // The third argument is null here; onImpression passes a card tracking id in that
        // position.
        ActionPayload payload = new ActionPayload(event.trackingID, event.teID, null, event.UFIDIdentifier, stationId);
        if (event.stationInfo != null) {
            // The listening type, market and item type are set only when the event has station
            // info.
            payload.setStreamingReportTypes(event.stationInfo.getListeningType(), event.stationInfo.getMarket(), event.getItemType());
        }
        return payload;
    }

    /**
     * Starts the action of the given type from the list (the type a notification or link names).
     */
    public void openEventAction(ArrayList<EventAction> actions, String actionType, int source) {
        // A null list, or a type that no action has (including a null type), starts nothing.
        if (actions == null) return;
        for (EventAction action : actions) {
            if (action.getType().equals(actionType)) {
                // Only the first action of the matching type is started.
                action.start(source);
                return;
            }
        }
    }

    // ------------------------------------------------------------------ news feed

    public Observable<List<NewsItem>> loadNewsfeed() {
        return mCore.getNewsFeedProvider().loadNewsfeed();
    }

    public Observable<List<NewsItem>> reloadNewsfeed() {
        return mCore.getNewsFeedProvider().reloadNewsfeed();
    }

    public Observable<List<NewsItem>> addNewsFeedItem(NewsItem item) {
        return mCore.getNewsFeedProvider().addNewsItem(item);
    }

    public Observable<NewsItem> deleteNewsFeedItem(NewsItem item) {
        return mCore.getNewsFeedProvider().deleteNewsItem(item);
    }

    public void markNewsItemsAsRead(List<NewsItem> items) {
        // Each item is marked read in place before the list is stored.
        for (NewsItem item : items) {
            item.setAsRead();
        }
        // Subscribing here starts the store at once; the stored list is ignored and errors are
        // only printed.
        mCore.getNewsFeedProvider().storeUpdatedNewsItems(items).subscribe(list -> { }, Throwable::printStackTrace);
    }

    public List<NewsItem> pullNewEmergencyAlerts() {
        return mCore.getNewsFeedProvider().pullNewEmergencyAlerts();
    }

    public void markNewsAlertAsNotified(NewsItem alert) {
        mCore.getNewsFeedProvider().markAlertAsNotified(alert);
    }

    public void recordNewsFeedReportData(NewsItem item, int action, int source) {
        mCore.getNewsFeedProvider().recordNewsFeedReportData(item, action, source);
    }

    public Observable<Response> updateEmergencyPostCodes(PushTokenProvider tokenProvider, ArrayList<String> postCodes) {
        return mCore.getNewsFeedProvider().updateEmergencyPostCodes(tokenProvider, postCodes);
    }

    public Observable<PostalCodeResponse> deleteEmergencyPostCode(PushTokenProvider tokenProvider, String postCode) {
        return mCore.getNewsFeedProvider().deleteEmergencyPostCodes(tokenProvider, postCode);
    }

    // ------------------------------------------------------------------ reporting

    public void recordActionImpression(ActionPayload payload, int action, int source) {
        mDatabase.recordActionImpression(payload, action, source);
    }

    /**
     * An image or card in view, posted by the image loaders, is recorded as a visual impression.
     */
    @Subscribe
    public void onImpression(NRImpression impression) {
        // The impression's card tracking id and tracking context go into the payload; the UFID is
        // null and the sixth argument is 0.
        ActionPayload payload = new ActionPayload(impression.trackingID, impression.teID, impression.cardTrackingID, null,
                impression.stationID, 0, impression.trackingContext);
        // The listen type and item type come from the impression, with 0 in the market position
        // where payloadOf passes the station's market.
        payload.setStreamingReportTypes(impression.listenType, 0, impression.itemType);
        mDatabase.recordVisualImpression(payload);
    }

    public void recordStreamFailure(String url, String reason, int source) {
        mDatabase.reportStreamConnection(url, reason, source);
    }

    public void recordStreamOffset(String url, String lookup) {
        mDatabase.recordStreamOffset(url, lookup);
    }

    public void recordUtcOffset(String offset) {
        mDatabase.recordUtcOffset(offset);
    }

    public void recordFocusChanges(int focusChange) {
        ReportingFocus.getInstance().recordFocusChanges(focusChange);
    }

    public void startListeningTracker() {
        StationInfo current = mCore.getCurrentStation();
        // Station id 0 is reported when nothing is playing.
        ReportingTracker.getInstance().startedListeningTo(current != null ? current.publicStationID : 0);
    }

    public void checkReportingData() {
        ReportingTracker.getInstance().doReport();
    }

    public void startSessionUpdates(IActivityManager activityManager) {
        ReportingTracker.getInstance().startAppSession();
    }

    public void stopSessionUpdates() {
        ReportingTracker.getInstance().stopSessionUpdates();
    }

    // ------------------------------------------------------------------ INextRadioEventListener

    @Override
    public void onEventChanged(NextRadioEventInfo event) {
        // The static field is set before the relay and bus posts, so code reacting to either one
        // can already read it.
        NextRadioSDKWrapperProvider.mLastCurrentEvent = event;
        NRStationListenEvent listenEvent = new NRStationListenEvent(event);
        radioEventRelay.accept(listenEvent);
        // Sticky, so a subscriber that registers later still gets the last listen event.
        EventBus.getDefault().postSticky(listenEvent);
    }

    @Override
    public void onHistoryEventsUpdated(ArrayList<NextRadioEventInfo> events) {
        // A plain post, not sticky: only subscribers registered at this moment get the list.
        NREventList eventList = new NREventList();
        eventList.eventList = events;
        EventBus.getDefault().post(eventList);
    }

    private void onHistoryEventsUpdated(List<NextRadioEventInfo> events) {
        // Copies into an ArrayList so the public overload, whose parameter is an ArrayList, can be
        // called.
        onHistoryEventsUpdated(new ArrayList<>(events));
    }

    @Override
    public void onSecondaryEventReceived(NextRadioEventInfo event) {
        // Sticky like the main listen event, so the last secondary event waits for late
        // subscribers.
        EventBus.getDefault().postSticky(new NRSecondaryEvent(event));
    }

    @Override
    public void onLocationChanged() {
        // A plain post, carrying no data; subscribers query the new location themselves.
        EventBus.getDefault().post(new LocationChangeEvent());
    }

    @Override
    public void onStationsFirstInitialization() {
        // Only logs; nothing is posted for this case.
        Log.d(TAG, "first station list: no download location yet");
    }

    @Override
    public void onStationsChanged(ArrayList<StationInfo> stations, boolean forced) {
        // the screens' station manager holds the retrieved list their filters and checks read
        if (stations != null) StationManager.INSTANCE.setStationsList(stations);
        // The list is posted even when it is null, but StationManager keeps its previous list in
        // that case; forced sets both wasForced and updatedFromNetwork.
        NRStationListEvent event = new NRStationListEvent();
        event.stationList = stations;
        event.isStationsUpdated = true;
        event.wasForced = forced;
        event.updatedFromNetwork = forced;
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void onFilteredStationsChanged() {
        NRStationListEvent event = new NRStationListEvent();
        // The database is read on whatever thread the core calls back on; unlike
        // onStationsChanged, isStationsUpdated keeps its default.
        event.stationList = mDatabase.fetchStations(false, "frequency", mCore.getNoDataMode());
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void onException(Exception exception) {
        // The exception is only logged, not passed on to the screens.
        Log.e(TAG, "onException: " + exception);
    }

    /**
     * The location has no stations at all: the list event carries the code the screens check, and
     * an empty list, as a failure's does.
     */
    @Override
    public void onNoStationsAvailable() {
        NRStationListEvent event = new NRStationListEvent();
        // An empty list rather than null, so the screens' handlers can iterate it as they do on a
        // failure.
        event.stationList = new ArrayList<>();
        event.errorCode = NO_STATIONS_AVAILABLE;
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void onStationUpdated(StationInfo station, boolean isFavorited) {
        // A null station is ignored.
        if (station != null) {
            updateFavStation(station);
        }
    }

    @Override
    public void onStationUpdateFailed(int errorCode, boolean wasForced) {
        NRStationListEvent event = new NRStationListEvent();
        // the screens hand a failure's list on to their station filter, which shows the held stations for an empty one
        event.stationList = new ArrayList<>();
        // wasForced is carried over so the screens can tell a failed forced refresh from a failed
        // routine one.
        event.errorCode = errorCode;
        event.wasForced = wasForced;
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Recommended stations were stored: they go to whoever asked for them.
     */
    @Override
    public void onStationUpdateByEndPointType() {
        // Subscribes at once with no scheduler set here, so the thread that posts depends on the
        // provider; the result is a plain post, and errors are only printed.
        mCore.getStationProvider().fetchStationsByType("recommended")
                .subscribe(stations -> {
                    NRRecommendedStationListEvent event = new NRRecommendedStationListEvent();
                    event.stationList = stations;
                    EventBus.getDefault().post(event);
                }, Throwable::printStackTrace);
    }

    @Override
    public void onRegisterCompleted(String deviceId) {
        NRInitCompleted event = new NRInitCompleted();
        // Success is a plain post, so only subscribers registered at this moment see it.
        event.statusCode = NRInitCompleted.STATUS_CODE_SUCCESS;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onRegisterFailed() {
        NRInitCompleted event = new NRInitCompleted();
        event.statusCode = NRInitCompleted.STATUS_CODE_REGISTER_FAILED;
        EventBus.getDefault().post(event);
    }

    /**
     * The core is ready; a device registered in an earlier run needs no new registration.
     */
    @Override
    public void onInitCompleted() {
        // For a device that is not fully registered nothing is posted here; NRInitCompleted then
        // comes only from the register callbacks.
        if (mCore.isFullyRegistered()) {
            onRegisterCompleted(getDeviceID());
        }
    }

    @Override
    public void onEventsReceived(List<NextRadioEventInfo> events) {
        // Only logs how many events arrived; the events themselves are not posted.
        Log.d(TAG, "events received: " + events.size());
    }

    /**
     * A station's favourite flag changed: the current event's copy follows.
     */
    @Override
    public void updateFavStation(StationInfo station) {
        StationInfo current = mCore.getCurrentStation();
        // Matches by public station id and copies only the favourite flag onto the core's current
        // station object.
        if (current != null && current.publicStationID == station.publicStationID) {
            current.isFavorited = station.isFavorited;
        }
    }

    @Override
    public void onRequestedEvent(NextRadioEventInfo event) {
        // Only logs the UFID; nothing is posted.
        Log.d(TAG, "requested event " + event.UFIDIdentifier);
    }

    @Override
    public void onPlayStationWithDeepLinkUrl(StationInfo station) {
        // Kept for the screen: a launch's deep link is asked for in onCreate and can be answered
        // before onStart subscribes.
        EventBus.getDefault().postSticky(new NRDeepLinkStationInfoEvent(station));
    }
}
