/*
 * Holds the SDK's shared state (the current station and event, the live-guide stations, the
 * no-data flag and two message queue wrappers) and the static step methods that RxJava pipelines
 * run, mostly on the io scheduler. init must run first: it creates the API client, the station and
 * news feed providers and the queue wrappers, which later calls use without null checks. A listen
 * goes from startListening through getFullStationInfo's database read and web call to
 * applyEventToStationPrimary, which sets the current station and event, updates reporting and
 * notifies the listener; queue messages for the current station take the same method. Live-guide
 * events keep parallel lists of stations and ids under the monitor of mSecondaryStations, filled
 * by index from web answers and updated by queue messages matched on station id.
 */
package com.altelor.core;

import com.altelor.core.dependencies.IDatabaseAdapter;
import com.altelor.core.dependencies.IDeviceDescriptor;
import com.altelor.core.dependencies.ILocationAdapter;
import com.altelor.core.dependencies.INextRadioEventListener;
import com.altelor.core.dependencies.IPreferenceStorage;
import com.altelor.core.interfaces.IEventReceivedListener;
import com.altelor.core.interfaces.INewsFeedProvider;
import com.altelor.core.interfaces.IPostalCodeInfoListener;
import com.altelor.core.interfaces.IRabbitMQListener;
import com.altelor.core.interfaces.IRabbitMQWrapper;
import com.altelor.core.interfaces.IStationProvider;
import com.altelor.core.interfaces.ITagStationAPIClient;
import com.altelor.core.messaging.RMQConnectionWrapper;
import com.altelor.core.messaging.RabbitMQWrapper;
import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.ArtistList;
import com.altelor.core.objects.DeviceRegistrationInfo;
import com.altelor.core.objects.DeviceState;
import com.altelor.core.objects.GenreArtist;
import com.altelor.core.objects.Location;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.PostalCodeInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.core.web.DateDeserializer;
import com.altelor.core.web.InvalidZipException;
import com.altelor.core.web.NetworkException;
import com.altelor.core.web.NewsFeedProvider;
import com.altelor.core.web.StationProvider;
import com.altelor.core.web.TagStationAPIClient;
import com.altelor.nextradio.data.MqTopics;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Composition root of the SDK: builds the web client, station provider, news feed, message queue
 * wrappers and reporting tracker over the platform adapters, and runs the steps that the
 * Callable/Consumer/Filter/Mapper/Task classes of this package call. Results go to the
 * INextRadioEventListener.
 */
public class NextRadioCore {

    private static final String TAG = "NextRadioCore";

    /**
     * Exchange of the station event topics, and the routing key of one station: "station.<id>".
     * A message is the JSON of the station's new current event, as the current event endpoint
     * gives it, with "stationInfo" carrying at least its publicStationID.
     */
    public static final String MQ_EXCHANGE = "nextradio.events";
    public static final String MQ_TOPIC_PREFIX = "station.";
    /**
     * Preference key of the message broker host; unset, the wrapper's own default host is used.
     */
    public static final String MQ_HOST_KEY = "mq_host";
    /**
     * Preference keys of the broker account; unset, the connection's default account is used.
     */
    public static final String MQ_USER_KEY = "mq_user";
    public static final String MQ_PASSWORD_KEY = "mq_password";
    /**
     * True while the secondary (live guide) event updates run.
     */
    public static boolean startSecondaryEventUpdate;
    /**
     * Kind strings passed with an id to mDatabase.isGenreIdAvailable, so the same number is
     * checked as a genre in getGenresResultStep and as an artist in getArtistsResultStep.
     */
    static final String GENRE = "genre";
    static final String ARTIST = "artist";

    private final IDatabaseAdapter mDatabase;
    private final IPreferenceStorage mPrefStorage;
    private final IDeviceDescriptor mDeviceDescriptor;
    private final ILocationAdapter mLocationAdapter;
    private final INextRadioEventListener mListener;

    /**
     * Assigned in init, not in the constructor; each stays null until init has run.
     */
    private ITagStationAPIClient mTagAPI;
    private IStationProvider mStationProvider;
    private INewsFeedProvider mNewsFeedProvider;
    private IRabbitMQWrapper mPrimaryMQ;
    private IRabbitMQWrapper mSecondaryMQ;

    /**
     * When true, init starts no monitoring or station load, startListening subscribes no topic,
     * secondary fetches and topics are skipped and the full-station filter rejects everything.
     */
    private boolean mNoDataMode;
    /**
     * Consulted by getCurrentLocation only when the provider's location is null or invalid, and
     * handed to requestStations as is, null included.
     */
    private Location mFixedLocation;
    /**
     * Written from io threads, queue listener threads and callers' threads; readers copy the field
     * into a local once, so a null check and the later use see the same object.
     */
    private volatile StationInfo mCurrentStation;
    private volatile NextRadioEventInfo mCurrentEvent;
    /**
     * Never null: it starts as "", is reset to "" at each listen and updateStreamMetadataStep
     * stores "" when the matched event has no UFID.
     */
    private volatile String mSuccessStreamLookup = "";
    /**
     * Parallel lists: slot i of mSecondaryStations holds the station whose id is slot i of
     * mSecondaryStationIds; both are guarded by the monitor of mSecondaryStations, the ids list
     * included.
     */
    private final ArrayList<StationInfo> mSecondaryStations = new ArrayList<>();
    private final ArrayList<Integer> mSecondaryStationIds = new ArrayList<>();
    /**
     * disposables is only added to in this class; mStationInfoDisposables is cleared at each
     * getFullStationInfo, which disposes the lookups still pending for the previous station.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final CompositeDisposable mStationInfoDisposables = new CompositeDisposable();

    public NextRadioCore(IDatabaseAdapter databaseAdapter, IPreferenceStorage prefStorage, IDeviceDescriptor deviceDescriptor,
                         ILocationAdapter locationAdapter, INextRadioEventListener listener) {
        mDatabase = databaseAdapter;
        mPrefStorage = prefStorage;
        mDeviceDescriptor = deviceDescriptor;
        mLocationAdapter = locationAdapter;
        mListener = listener;
    }

    /**
     * Creates and wires the providers. The API host comes from the preference storage; a stored
     * registration stamps the client with the device and caching ids.
     */
    public void init(boolean noDataMode) {
        mNoDataMode = noDataMode;
        // The base URL is read from preferences on each init, so a URL stored by
        // overrideDefaultUrlStep also holds for a client built by a later init.
        TagStationAPIClient apiClient = new TagStationAPIClient(mPrefStorage.getTagURL(), mPrefStorage);
        DeviceRegistrationInfo registrationInfo = mPrefStorage.getDeviceRegistrationInfo();
        // A registration without a TSD is not applied, leaving the client without the device and
        // caching ids until registerDevice succeeds.
        if (registrationInfo != null && registrationInfo.TSD != null) {
            apiClient.withDeviceRegistrationInfo(registrationInfo);
        }
        mTagAPI = apiClient;

        StationProvider stationProvider = new StationProvider();
        stationProvider.setUpLocationAdapter(mLocationAdapter);
        stationProvider.init(mDatabase, mPrefStorage, mTagAPI, mListener, noDataMode);
        mStationProvider = stationProvider;

        NewsFeedProvider newsFeedProvider = new NewsFeedProvider();
        newsFeedProvider.init(mDatabase, mTagAPI, mListener, mPrefStorage, mStationProvider, noDataMode);
        newsFeedProvider.setLocationAdapter(mLocationAdapter);
        mNewsFeedProvider = newsFeedProvider;

        ReportingTracker.getInstance().init(mTagAPI, mDatabase);

        // Each wrapper gets its own listener: primary carries the current station's topic,
        // secondary the live-guide topics; neither is started until beginMq calls begin.
        mPrimaryMQ = new RabbitMQWrapper("primary", new PrimaryEventListener());
        mSecondaryMQ = new RabbitMQWrapper("secondary", new SecondaryEventListener());
        // In no-data mode neither monitoring nor the first station load starts, yet
        // onInitCompleted is still called below.
        if (!noDataMode) {
            mStationProvider.startMonitoring();
            // the stored stations first, then the location and the network as the provider's rules decide
            mStationProvider.retrieveStations(false, null);
        }
        // Called on every path, after all fields are set, so the listener can use the getters from
        // inside the callback.
        mListener.onInitCompleted();
    }

    public IDatabaseAdapter getDatabase() {
        return mDatabase;
    }

    public IPreferenceStorage getPrefStorage() {
        return mPrefStorage;
    }

    public ITagStationAPIClient getTagAPI() {
        return mTagAPI;
    }

    public IStationProvider getStationProvider() {
        return mStationProvider;
    }

    public INewsFeedProvider getNewsFeedProvider() {
        return mNewsFeedProvider;
    }

    public ILocationAdapter getLocationAdapter() {
        return mLocationAdapter;
    }

    public boolean getNoDataMode() {
        return mNoDataMode;
    }

    public void setNoDataMode(boolean noDataMode) {
        // The flag is read on each later call, so it governs later listens, subscriptions and
        // filters; channels that are already open stay open.
        mNoDataMode = noDataMode;
        mPrefStorage.setNoDataMode(noDataMode);
        mStationProvider.setUpNoDataMode(noDataMode);
        mNewsFeedProvider.setNoDataMode(noDataMode);
    }

    public StationInfo getCurrentStation() {
        return mCurrentStation;
    }

    public NextRadioEventInfo getCurrentEvent() {
        return mCurrentEvent;
    }

    public void throwError(Throwable throwable) {
        Log.e(TAG, "throwError: " + throwable);
        // An InvalidDeviceIDException produces two callbacks: onRegisterFailed first, then
        // onException with the same error.
        if (throwable instanceof InvalidDeviceIDException) {
            mListener.onRegisterFailed();
        }
        // A Throwable that is not an Exception (an Error, say) is wrapped, so onException always
        // receives an Exception.
        mListener.onException(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
    }

    // ------------------------------------------------------------------ device registration

    public boolean isFullyRegistered() {
        DeviceRegistrationInfo info = mPrefStorage.getDeviceRegistrationInfo();
        // A stored registration with an empty TSD counts as unregistered here, although init still
        // applies it to the client.
        return info != null && info.TSD != null && !info.TSD.isEmpty();
    }

    /**
     * Registers (first time) or updates the device with the web API; emits true once the
     * registration is stored.
     */
    @SuppressWarnings("unchecked")
    public Observable<Boolean> registerDevice() {
        DeviceState state = mDeviceDescriptor.getDeviceDescription();
        DeviceRegistrationInfo info = mPrefStorage.getDeviceRegistrationInfo();
        // The old TSD is captured before the call so registerDeviceResultStep can tell whether the
        // id changed; it is null on a first registration.
        String deviceId = info != null ? info.TSD : null;
        // Nothing runs until the Observable is subscribed, and then on the io scheduler; errors
        // pass through CoreErrorHandler before reaching the subscriber, and the last map only
        // casts the TRUE that registerDeviceResultStep returns.
        return Observable.fromCallable(DeviceRegistrationCallable.create(this, state))
                .map(DeviceRegistrationMapper.create(this, deviceId))
                .doOnError(CoreErrorHandler.create(this))
                .subscribeOn(Schedulers.io())
                .map(registered -> (Boolean) registered);
    }

    static Object registerDeviceStep(NextRadioCore core, DeviceState state) throws Exception {
        // The description is stored before the web call, so it stays stored even when registration
        // fails.
        if (state != null) {
            core.mPrefStorage.setDeviceState(state);
        }
        DeviceRegistrationInfo info = core.mTagAPI.registerDevice(state);
        // An answer without a usable id (null, empty or the literal "N/A") throws
        // InvalidDeviceIDException, the type that throwError turns into onRegisterFailed.
        if (info == null || info.TSD == null || info.TSD.isEmpty() || info.TSD.equals("N/A")) {
            throw new InvalidDeviceIDException();
        }
        return info;
    }

    static Object registerDeviceResultStep(NextRadioCore core, String deviceId, DeviceRegistrationInfo info) {
        // Everything is stored and the client updated before the listener hears of it, so
        // onRegisterCompleted already finds the new ids in preferences and in the API client.
        core.mPrefStorage.setDeviceRegistration(info);
        core.mPrefStorage.setDeviceID(info.TSD);
        // The news feed (and its emergency addresses) is kept under the device id.
        core.mPrefStorage.setNewsFeedId(info.TSD);
        core.mPrefStorage.setCachingID(info.cachingGroup);
        core.mPrefStorage.setAdGroupID(info.adGroup);
        core.mDeviceDescriptor.setDeviceID(info.TSD);
        core.mTagAPI.withDeviceRegistrationInfo(info);
        // A new id replaces the old one: the emergency addresses kept under the old id go.
        if (deviceId != null && !deviceId.isEmpty() && !deviceId.equals(info.TSD)) {
            core.mNewsFeedProvider.clearOldEmergencyAddressesForId(deviceId);
        }
        core.mListener.onRegisterCompleted(info.TSD);
        // TRUE is the only value returned; every failure arrives as an error instead.
        return Boolean.TRUE;
    }

    // ------------------------------------------------------------------ listening, current event

    /**
     * Tunes the SDK to an FM frequency: the station of that frequency (or a placeholder) becomes
     * the current station and its current event is fetched.
     */
    public void startListeningToStation(int frequencyHz, int subChannel) {
        // The provider's answer must be non-null, since startListening reads its publicStationID
        // at once.
        StationInfo station = mStationProvider.retrieveStationInfo(-1, frequencyHz, subChannel);
        startListening(station, true);
    }

    /**
     * The station of a stream that just started becomes the current station; its current event
     * is fetched now, and with subscribeToUpdates its live updates follow over the message queue.
     */
    public void currentEventStreamImmediate(int stationId, boolean subscribeToUpdates) {
        // subscribeToUpdates decides only whether the station's queue topic is bound; the current
        // event is fetched either way.
        startListening(mStationProvider.retrieveStationInfo(stationId), subscribeToUpdates);
    }

    private void startListening(StationInfo station, boolean subscribeToUpdates) {
        // Set first, so getFullCurrentStationInfoFilter and applyEventToStationPrimary already
        // treat this station as current while its lookups are pending.
        mCurrentStation = station;
        // Cleared per listen so a stream match from the previous station is not reported for this
        // one.
        mSuccessStreamLookup = "";
        // the span of this listen carries no earlier station's event
        ReportingTracker.getInstance().setActionPayload(null);
        ReportingTracker.getInstance().startedListeningTo(station.publicStationID);
        // Ids of 0 or below mean no station data: nothing is stored, fetched or subscribed, and
        // the else branch shows an empty event instead.
        if (station.publicStationID > 0) {
            mDatabase.updateStationLastListened(station.publicStationID, System.currentTimeMillis());
            mNewsFeedProvider.recordStationListen(station.publicStationID);
            getFullStationInfo(station.publicStationID);
            if (subscribeToUpdates && !mNoDataMode) {
                mPrimaryMQ.setExchange(MQ_EXCHANGE);
                // The topic is the prefix plus the id, e.g. "station.42" for station 42; exchange
                // and topic are set before beginMq starts the wrapper.
                mPrimaryMQ.setTopic(MQ_TOPIC_PREFIX + station.publicStationID);
                beginMq(mPrimaryMQ);
            }
        } else {
            // No station data for this frequency: an empty event carries the frequency to the UI.
            NextRadioEventInfo event = new NextRadioEventInfo();
            // mCurrentStation was just set to this station, so the current-station check passes
            // and the empty event, now carrying this station, reaches onEventChanged.
            applyEventToStationPrimary(this, station, event);
        }
    }

    /**
     * Reads the station from the database, and when it still is the current one, its current
     * event (with cards) from the web API.
     */
    public void getFullStationInfo(int stationId) {
        // Clearing disposes the previous call's lookups, so a slow answer for an earlier station
        // can no longer arrive through this path.
        mStationInfoDisposables.clear();
        // Reading and filtering run on the io scheduler; the web call is subscribed only inside
        // the success handler, once a station got through the filter, and joins the same composite
        // so the next clear cancels it too.
        mStationInfoDisposables.add(Observable.fromCallable(DataBaseStationInfoCallable.create(this, stationId))
                .map(DataBaseStationInfoMapper.create())
                .filter(FullCurrentStationInfoFilter.create(this, stationId))
                .subscribeOn(Schedulers.io())
                .subscribe(o -> {
                    StationInfo station = (StationInfo) o;
                    mStationInfoDisposables.add(mTagAPI.getCurrentStationStatus(getCurrentLocation(), station)
                            .map(NextRadioCore$6$$Lambda$1.lambdaFactory$())
                            .subscribe(StationEventConsumer.create(this, station), StationInfoErrorPrinter.create()));
                }, StationInfoErrorPrinter.create()));
    }

    static Object getStationInfoFromDataBaseStep(NextRadioCore core, int stationId) {
        // A station not in the database falls back to the provider's lookup by id.
        StationInfo station = core.mDatabase.fetchStationByID(stationId);
        if (station == null) {
            station = core.mStationProvider.retrieveStationInfo(stationId);
        }
        return station;
    }

    static Object getStationInfoFromDataBaseResultStep(StationInfo station) {
        // A station read back without an event gets an empty one, so the event mapping downstream
        // always has a value.
        if (station.getCurrentEvent() == null) {
            NextRadioEventInfo event = new NextRadioEventInfo();
            event.stationInfo = station;
            station.setCurrentEvent(event);
        }
        return station;
    }

    static boolean getFullCurrentStationInfoFilter(NextRadioCore core, int stationId, StationInfo station) {
        // Example: while listening to 42 a lookup for 42 passes; after a switch to 57 the same
        // lookup fails even though it matches stationId, and in no-data mode none passes.
        StationInfo current = core.mCurrentStation;
        return !core.mNoDataMode && station.publicStationID == stationId
                && current != null && current.publicStationID == stationId;
    }

    static void applyEventToStationPrimary(NextRadioCore core, StationInfo station, NextRadioEventInfo event) {
        // With no current station (after stopListening) any event is accepted, and its station
        // becomes current again below.
        StationInfo current = core.mCurrentStation;
        // An event for another station is dropped, e.g. a late answer for 42 arriving after a
        // switch to 57.
        if (current != null && current.publicStationID != station.publicStationID) {
            return;
        }
        event.stationInfo = station;
        station.setCurrentEvent(event);
        core.mCurrentStation = station;
        core.mCurrentEvent = event;
        // the listening span carries the event (as ReportingFocus builds its payload)
        ActionPayload payload = new ActionPayload(event.trackingID, event.teID, "", event.UFIDIdentifier, station.publicStationID);
        payload.setStreamingReportTypes(station.getListeningType(), station.getMarket(), event.getItemType());
        ReportingTracker.getInstance().setActionPayload(payload);
        // startedListeningTo is called again only while the tracker runs, so an event never
        // restarts a stopped tracker.
        if (ReportingTracker.getInstance().getIsRunning()) {
            ReportingTracker.getInstance().startedListeningTo(station.publicStationID);
        }
        // Only events with a UFID are logged as listening activity; a storage failure is printed
        // and does not keep the listener from hearing the event.
        if (event.UFIDIdentifier != null && !event.UFIDIdentifier.isEmpty()) {
            try {
                core.mDatabase.putListeningActivityEventRecord(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        core.mListener.onEventChanged(event);
    }

    /**
     * The current station's event of a stream, looked up by the stream's artist and title.
     */
    public Disposable updateStreamMetadata(StationInfo station, String artist, String title) {
        // The Disposable goes to the caller and into neither composite, so only the caller can
        // cancel this lookup.
        Disposable disposable = mTagAPI.getStreamMetadataCurrentEvent(station, artist, title)
                .subscribeOn(Schedulers.io())
                .filter(StreamMetadataFilter.create())
                .subscribe(StreamMetadataUpdateConsumer.create(this, station), StationInfoErrorPrinter.create());
        return disposable;
    }

    /**
     * Passing needs a non-null station and event, because updateStreamMetadataStep reads the
     * event's UFID without a check.
     */
    static boolean updateStreamMetadataFilter(StationInfo fetched) {
        // A failed lookup comes back as a station whose stream type is "null".
        return fetched != null && !"null".equals(fetched.getStreamType()) && fetched.getCurrentEvent() != null;
    }

    static void updateStreamMetadataStep(NextRadioCore core, StationInfo requested, StationInfo fetched) {
        // fetched only carries the event; requested is the caller's own station object, and that
        // object gets the event and any extra content.
        NextRadioEventInfo event = fetched.getCurrentEvent();
        // The event the stream's metadata was matched to; its offset in the stream gets reported.
        core.mSuccessStreamLookup = event.UFIDIdentifier != null ? event.UFIDIdentifier : "";
        // Extra content is copied only when present, so a lookup without it keeps the requested
        // station's earlier content.
        if (fetched.getAdditionalContent() != null) {
            requested.setAdditionalContent(fetched.getAdditionalContent());
        }
        // The UFID is stored before this call, so a match for a station that is no longer current
        // still sets mSuccessStreamLookup while the event itself is dropped.
        applyEventToStationPrimary(core, requested, event);
    }

    public String getSuccessStreamLookup() {
        return mSuccessStreamLookup;
    }

    public void stopListening() {
        // The work is scheduled on the io scheduler and the call returns at once; mCurrentStation
        // stays set until the task has run.
        Schedulers.io().scheduleDirect(StopListeningTask.create(this));
    }

    static void stopListeningStep(NextRadioCore core) {
        // Only the primary channel closes; live-guide updates on the secondary wrapper keep
        // running.
        core.mPrimaryMQ.closeChannel();
        ReportingTracker.getInstance().stop();
        // mCurrentEvent is left as it is, so getEvent can still answer from it afterwards.
        core.mCurrentStation = null;
    }

    /**
     * The event with the given UFID: the current one when it matches, else the web API's.
     */
    public void getEvent(String ufid, IEventReceivedListener listener) {
        // A local copy keeps the check and the callback on the same event while queue threads may
        // replace the field.
        NextRadioEventInfo current = mCurrentEvent;
        // A match is answered synchronously on the caller's thread; otherwise the API's event
        // arrives on the main thread and goes to onRequestedEvent as well as to this listener.
        if (current != null && ufid != null && ufid.equals(current.UFIDIdentifier)) {
            listener.onEventReceived(current);
            return;
        }
        disposables.add(mTagAPI.getRecentEventCta(ufid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    mListener.onRequestedEvent(event);
                    listener.onEventReceived(event);
                }, StationInfoErrorPrinter.create()));
    }

    public Observable<NextRadioEventInfo> getRecentEventCtaData(String ufid) {
        // Unlike getEvent, neither the current event nor any listener is involved, and no
        // observeOn is applied, so the caller picks the thread it observes on.
        return mTagAPI.getRecentEventCta(ufid).subscribeOn(Schedulers.io());
    }

    // ------------------------------------------------------------------ secondary events

    /**
     * Current events of many stations (the live guide): each one's event is fetched, then their
     * topics are subscribed. Called again with the same stations, only the topics are bound again.
     */
    @SuppressWarnings("unchecked")
    public void startSecondarySubscriptions(List<StationInfo> stations) {
        // Ids of 0 or below are skipped; if none is left, the call does nothing.
        ArrayList<Integer> ids = new ArrayList<>();
        for (StationInfo station : stations) {
            if (station.publicStationID > 0) {
                ids.add(station.publicStationID);
            }
        }
        if (ids.isEmpty()) return;
        boolean sameStations;
        synchronized (mSecondaryStations) {
            // Compared with List.equals, so order counts: [7, 9] after [9, 7] takes the full path
            // and fetches both events again.
            sameStations = ids.equals(mSecondaryStationIds) && !mSecondaryStations.isEmpty();
        }
        if (sameStations) {
            disposables.add(Observable.fromCallable(SecondaryEventSubscriptionListCallable.create(this, ids))
                    .subscribeOn(Schedulers.io())
                    .subscribe(SecondaryEventSubscriptionStringsConsumer.create(this, MQ_EXCHANGE),
                            SecondarySubscriptionErrorPrinter.create()));
        } else {
            disposables.add(Observable.fromCallable(SecondaryEventSubscriptionCallable.create(this, ids))
                    .subscribeOn(Schedulers.io())
                    .subscribe(SecondaryEventSubscriptionConsumer.create(this, MQ_EXCHANGE),
                            SecondaryEventSubscriptionErrorPrinter.create()));
        }
    }

    static Object startSecondaryEventSubscriptionStep(NextRadioCore core, ArrayList eventIds) {
        // Both lists are rebuilt under the lock, so a queue message never scans a half-filled
        // list.
        synchronized (core.mSecondaryStations) {
            core.mSecondaryStations.clear();
            core.mSecondaryStationIds.clear();
            for (Object id : eventIds) {
                // Stations come from the provider in the same order as the ids;
                // getCurrentEventSecondaryStep later replaces them by index with the fetched ones.
                core.mSecondaryStations.add(core.mStationProvider.retrieveStationInfo((Integer) id));
                core.mSecondaryStationIds.add((Integer) id);
            }
        }
        if (!core.mNoDataMode) {
            // Each request is tied to its list index, not its id, and is not added to any
            // composite, so nothing in this class cancels it.
            for (int index = 0; index < eventIds.size(); index++) {
                StationInfo station;
                // The lock is taken again for each read because another call may rebuild the lists
                // between iterations.
                synchronized (core.mSecondaryStations) {
                    station = core.mSecondaryStations.get(index);
                }
                core.mTagAPI.getCurrentStationStatus(core.getCurrentLocation(), station)
                        .subscribe(CurrentEventSecondaryConsumer.create(core, index), StationInfoErrorPrinter.create());
            }
        }
        // Topics are returned only after all fetches were subscribed.
        return startSecondaryEventSubscriptionListStep(core, eventIds);
    }

    static Object startSecondaryEventSubscriptionListStep(NextRadioCore core, ArrayList eventIds) {
        String[] topics = new String[eventIds.size()];
        for (int i = 0; i < topics.length; i++) {
            // Example: ids [7, 9] give the topics "station.7" and "station.9", in the order of the
            // ids.
            topics[i] = MQ_TOPIC_PREFIX + eventIds.get(i);
        }
        return topics;
    }

    static void getCurrentEventSecondaryStep(NextRadioCore core, int index, StationInfo station) {
        synchronized (core.mSecondaryStations) {
            // The bound check keeps a late answer from failing with an index error when a newer
            // call rebuilt a shorter list.
            if (index < core.mSecondaryStations.size()) {
                core.mSecondaryStations.set(index, station);
            }
        }
        // Observable.just has no scheduler here, so mapping and consuming run synchronously on the
        // thread that delivered the fetch.
        Observable.just(station)
                .map(StationInfoCurrentEventMapper.create())
                .subscribe(StationEventSecondaryConsumer.create(core, station), StationInfoErrorPrinter.create());
    }

    static void applyEventToStationSecondary(NextRadioCore core, StationInfo station, NextRadioEventInfo event) {
        // Unlike the primary path there is no current-station check, no reporting and no database
        // record: the event is attached and passed to onSecondaryEventReceived.
        event.stationInfo = station;
        station.setCurrentEvent(event);
        core.mListener.onSecondaryEventReceived(event);
    }

    static void startSecondaryEventSubscriptionTopicStep(NextRadioCore core, String exchange, String[] topics) {
        // Both subscription paths, full and topics only, end in the same subscription.
        subscribeSecondaryTopics(core, exchange, topics);
    }

    static void startSecondaryEventSubscriptionStringsStep(NextRadioCore core, String exchange, String[] topics) {
        subscribeSecondaryTopics(core, exchange, topics);
    }

    private static void subscribeSecondaryTopics(NextRadioCore core, String exchange, String[] topics) {
        // In no-data mode no topics are set, the wrapper is not started and the static flag keeps
        // its value.
        if (core.mNoDataMode) return;
        // One MqTopics entry per topic string, all on the same exchange.
        ArrayList<MqTopics> mqTopics = new ArrayList<>();
        for (String topic : topics) {
            MqTopics mqTopic = new MqTopics();
            mqTopic.exchangeName = exchange;
            mqTopic.topicName = topic;
            mqTopics.add(mqTopic);
        }
        core.mSecondaryMQ.setSecondaryStationTopics(mqTopics);
        core.beginMq(core.mSecondaryMQ);
        // The flag is static and so shared by every core in the process; it is set once begin has
        // been called, not once the broker connects.
        startSecondaryEventUpdate = true;
    }

    @SuppressWarnings("unchecked")
    public void stopSecondaryEventSubscription() {
        disposables.add(Observable.fromCallable(SecondarySubscriptionStopCallable.create(this))
                .subscribeOn(Schedulers.io())
                .subscribe(StopSecondarySubscriptionConsumer.create(), StopSecondaryErrorPrinter.create()));
    }

    Object stopSecondarySubscription() {
        // TRUE comes back once closeChannel returns; if closeChannel throws, the chain ends as an
        // error and the flag stays set.
        mSecondaryMQ.closeChannel();
        return Boolean.TRUE;
    }

    static void stopSecondaryEventSubscriptionStep(Boolean stopped) {
        // Auto-unboxing: a null Boolean here throws NullPointerException.
        if (stopped) {
            startSecondaryEventUpdate = false;
        }
    }

    public void closeMqConnection() {
        mPrimaryMQ.interrupt();
        mSecondaryMQ.interrupt();
    }

    /**
     * Ends both queues' workers and the broker connection, also while they still try to connect
     * (interrupt alone waits for a start to finish): the core is being replaced.
     */
    public void stopMq() {
        mPrimaryMQ.closeChannel();
        mSecondaryMQ.closeChannel();
        closeMqConnection();
    }

    /**
     * Starts the wrapper on the broker the settings name, with their account.
     */
    private void beginMq(IRabbitMQWrapper mq) {
        // Account and host are read from preferences at each start, so changed settings apply to
        // the next listen or live-guide subscription.
        RMQConnectionWrapper.getInstance().setCredentials(mPrefStorage.getValue(MQ_USER_KEY), mPrefStorage.getValue(MQ_PASSWORD_KEY));
        mq.begin(getMqHost());
    }

    String getMqHost() {
        String host = mPrefStorage.getValue(MQ_HOST_KEY);
        // A null or empty setting falls back to the host built in here.
        return host == null || host.isEmpty() ? "mq.broker.example" : host;
    }

    private static NextRadioEventInfo parseMqEvent(String message) {
        // A new Gson is built for each message, with DateDeserializer for Date fields; invalid
        // JSON throws and is logged by the calling listener.
        return new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create()
                .fromJson(message, NextRadioEventInfo.class);
    }

    private class PrimaryEventListener implements IRabbitMQListener {
        @Override
        public void onConnected() {
            Log.d(TAG, "primary MQ connected");
        }

        @Override
        public void onRabbitMQDisconnected() {
            Log.d(TAG, "primary MQ disconnected");
        }

        @Override
        public void onReconnected() {
            // Updates may have been missed meanwhile: the current event is read again.
            StationInfo current = mCurrentStation;
            // Only for a real station; after stopListening nothing is read again.
            if (current != null && current.publicStationID > 0) {
                getFullStationInfo(current.publicStationID);
            }
        }

        @Override
        public void onMessageReceived(String message) {
            try {
                NextRadioEventInfo event = parseMqEvent(message);
                StationInfo current = mCurrentStation;
                // Matched by publicStationID only; the event is applied to the core's own current
                // station object, so the station fields parsed from the message are replaced.
                if (event != null && event.stationInfo != null && current != null
                        && event.stationInfo.publicStationID == current.publicStationID) {
                    applyEventToStationPrimary(NextRadioCore.this, current, event);
                }
            } catch (Exception e) {
                Log.e(TAG, "bad primary message: " + e.getMessage());
            }
        }
    }

    private class SecondaryEventListener implements IRabbitMQListener {
        @Override
        public void onConnected() {
            Log.d(TAG, "secondary MQ connected");
        }

        @Override
        public void onRabbitMQDisconnected() {
            Log.d(TAG, "secondary MQ disconnected");
        }

        @Override
        public void onReconnected() {
            // Unlike the primary listener, nothing is fetched again on reconnect; live-guide
            // stations wait for their next message.
            Log.d(TAG, "secondary MQ reconnected");
        }

        @Override
        public void onMessageReceived(String message) {
            try {
                NextRadioEventInfo event = parseMqEvent(message);
                if (event == null || event.stationInfo == null) return;
                StationInfo target = null;
                synchronized (mSecondaryStations) {
                    // The loop does not stop at a match, so if an id appears twice the last
                    // matching station is used.
                    for (StationInfo station : mSecondaryStations) {
                        if (station.publicStationID == event.stationInfo.publicStationID) {
                            target = station;
                        }
                    }
                }
                // Applied after the lock is released, so the listener callback runs without
                // holding the lists' lock.
                if (target != null) {
                    applyEventToStationSecondary(NextRadioCore.this, target, event);
                }
            } catch (Exception e) {
                Log.e(TAG, "bad secondary message: " + e.getMessage());
            }
        }
    }

    // ------------------------------------------------------------------ postal code, deep link

    public void requestPostalCodeInfo(String postalCode, String countryCode, IPostalCodeInfoListener listener) {
        // Specific failures reach the listener on the main thread from the step itself; the
        // pipeline's own error handler then gets the wrapped exception.
        disposables.add(Observable.fromCallable(PostalCodeInfoCallable.create(this, postalCode, countryCode, listener))
                .map(PostalCodeInfoMapper.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PostalCodeInfoConsumer.create(listener), PostalCodeErrorPrinter.create()));
    }

    static Object getPostalCodeInformationStep(NextRadioCore core, String postalCode, String countryCode,
                                               IPostalCodeInfoListener listener) throws Exception {
        try {
            // The client takes the country first, then the postal code.
            PostalCodeInfo info = core.mTagAPI.getLocationByPostalCode(countryCode, postalCode);
            // A null answer counts as an invalid postal code: the throw is caught by the
            // InvalidZipException branch below in the same try.
            if (info == null) {
                throw new InvalidZipException();
            }
            return info;
        } catch (NetworkException e) {
            // The callback is posted to the main thread, then the wrapped rethrow fails the stream
            // so no success reaches the consumer.
            AndroidSchedulers.mainThread().scheduleDirect(listener::onNetworkUnavailable);
            throw new Exception(e);
        } catch (InvalidZipException e) {
            AndroidSchedulers.mainThread().scheduleDirect(listener::onInvalidZip);
            throw new Exception(e);
        }
    }

    /**
     * Identity step: the value passes through unchanged.
     */
    static Object getPostalCodeInformationResultStep(PostalCodeInfo info) {
        return info;
    }

    /**
     * A deep-linked station: the stored one, else the web API's, goes to the listener to play.
     */
    public void playStationWithDeepLinkUrl(int stationId) {
        disposables.add(Observable.fromCallable(() -> {
                    StationInfo station = mDatabase.fetchStationByID(stationId);
                    // A stored row with another id counts as missing; the thrown exception is the
                    // not-found signal that leads to getStationForDeepLinkErrorStep and the web
                    // API.
                    if (station == null || station.publicStationID != stationId) {
                        throw new IllegalStateException("station " + stationId + " not stored");
                    }
                    return station;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(DeepLinkStationConsumer.create(this, stationId),
                        DeepLinkStationErrorConsumer.create(this, stationId)));
    }

    static void getStationForDeepLinkStep(NextRadioCore core, int stationId, StationInfo station) {
        core.mListener.onPlayStationWithDeepLinkUrl(station);
    }

    static void getStationForDeepLinkErrorStep(NextRadioCore core, int stationId, Throwable throwable) {
        // Any error from the database read lands here, real failures included, and each one leads
        // to the API lookup.
        Log.d(TAG, "deep link station from the API: " + throwable.getMessage());
        core.disposables.add(core.mTagAPI.getCurrentEvent(core.getCurrentLocation(), stationId)
                .subscribeOn(Schedulers.io())
                .subscribe(NewDeepLinkStationConsumer.create(core), NewDeepLinkStationErrorConsumer.create(core)));
    }

    static void requestForNewDeepLinkStationStep(NextRadioCore core, NextRadioEventInfo event) throws Exception {
        StationInfo station = event.stationInfo;
        // An event without a station with a positive id is thrown as not found, the failure
        // requestForNewDeepLinkStationErrorStep passes to throwError.
        if (station == null || station.publicStationID <= 0) {
            throw new IllegalStateException("no such station");
        }
        // The event is attached before storing, so the station is stored and played with its
        // current event.
        station.setCurrentEvent(event);
        core.mDatabase.putStationInfo(station, -1, false);
        core.mListener.onPlayStationWithDeepLinkUrl(station);
    }

    static void requestForNewDeepLinkStationErrorStep(NextRadioCore core, Throwable throwable) {
        core.throwError(throwable);
    }

    // ------------------------------------------------------------------ stations, search

    public Location getCurrentLocation() {
        // Example: provider location invalid and a fixed location set gives the fixed one; a valid
        // provider location always wins; with neither, the provider's null or invalid value comes
        // back.
        Location location = mStationProvider.retrieveCurrentLocation();
        if ((location == null || !location.isValid()) && mFixedLocation != null) {
            return mFixedLocation;
        }
        return location;
    }

    /**
     * A location chosen by the user (postal code or city): the stations are refreshed for it.
     */
    public void setFixedLocation(Location location) {
        mFixedLocation = location;
        // A null location clears only this fallback; the provider keeps whatever fixed location it
        // was given before.
        if (location != null) {
            mStationProvider.setUpFixedLocation(location);
        }
    }

    public void requestStations(boolean forceNetwork) {
        mStationProvider.retrieveStations(forceNetwork, mFixedLocation);
    }

    public Observable<StationInfo> searchLocalStations(String query) {
        return mStationProvider.retrieveLocalStations().filter(LocalStationSearchFilter.create(query));
    }

    static boolean searchLocalStationsFilter(String query, StationInfo station) {
        // Blank queries match nothing, nor does a station with id 0; e.g. " rock " becomes "rock"
        // and matches the genre "Classic Rock" whatever its case.
        if (query == null || query.trim().isEmpty() || station.publicStationID == 0) return false;
        String q = query.trim().toLowerCase();
        return contains(station.callLetters, q) || contains(station.frequencyMHz(), q)
                || contains(station.slogan, q) || contains(station.genre, q) || contains(station.city, q);
    }

    private static boolean contains(String text, String query) {
        // A null field never matches.
        return text != null && text.toLowerCase().contains(query);
    }

    // ------------------------------------------------------------------ genres, artists

    @SuppressWarnings("unchecked")
    public Observable<ArrayList<GenreArtist>> getGenres() {
        return Observable.fromCallable(GenresCallable.create(this))
                .map(GenresMapper.create(this))
                .map(list -> (ArrayList<GenreArtist>) list)
                .subscribeOn(Schedulers.io());
    }

    static Object getGenresStep(NextRadioCore core) throws Exception {
        ArrayList<GenreArtist> genres = core.mTagAPI.getGenres();
        // A null answer becomes an empty list, so the save and the loop of getGenresResultStep
        // never get null.
        return genres == null ? new ArrayList<GenreArtist>() : genres;
    }

    static Object getGenresResultStep(NextRadioCore core, ArrayList genres) {
        // All fetched genres are saved, then each one is marked favourite when its id is stored
        // under the genre kind.
        core.mDatabase.saveGenres(genres);
        for (Object o : genres) {
            GenreArtist genre = (GenreArtist) o;
            genre.setFavorited(core.mDatabase.isGenreIdAvailable(genre.getID(), GENRE));
        }
        return genres;
    }

    public Observable<ArtistList> getArtists(int pageIndex) {
        // The page index is the value ArtistsCallable keeps and getArtistsStep sends to the API.
        return Observable.fromCallable(ArtistsCallable.create(this, pageIndex))
                .map(ArtistsMapper.create(this))
                .map(list -> (ArtistList) list)
                .subscribeOn(Schedulers.io());
    }

    static Object getArtistsStep(NextRadioCore core, int pageIndex) throws Exception {
        ArtistList artists = core.mTagAPI.getArtists(pageIndex);
        // A null answer becomes an empty ArtistList; its artist list may still be null, which
        // getArtistsResultStep checks for.
        return artists == null ? new ArtistList() : artists;
    }

    static Object getArtistsResultStep(NextRadioCore core, ArtistList artists) {
        if (artists.getGenreArtists() != null) {
            for (GenreArtist artist : artists.getGenreArtists()) {
                artist.setFavorited(core.mDatabase.isGenreIdAvailable(artist.getID(), ARTIST));
            }
        }
        return artists;
    }

    /**
     * The user's favourite genres and artists as two comma-separated id lists: [genres, artists].
     */
    @SuppressWarnings("unchecked")
    public Observable<ArrayList<String>> getGenreArtistFavListIds() {
        return Observable.fromCallable(GenreArtistFavListIdsCallable.create(this))
                .map(GenreArtistFavListIdsMapper.create())
                .map(list -> (ArrayList<String>) list)
                .subscribeOn(Schedulers.io());
    }

    static Object getGenreArtistFavListIdsFromDataBaseStep(NextRadioCore core) {
        ArrayList<String> ids = core.mDatabase.getOnBoardingFavStations();
        // Null becomes an empty list, so getGenreArtistFavListIdsStep can size and index it.
        return ids == null ? new ArrayList<String>() : ids;
    }

    /**
     * Always two entries, [genre ids, artist ids], empty strings where none is picked.
     */
    static Object getGenreArtistFavListIdsStep(ArrayList favoriteIds) {
        ArrayList<String> ids = new ArrayList<>();
        // Example: ["1,4"] gives ["1,4", ""]; a null entry becomes "", entries past the second are
        // dropped and a non-String entry throws ClassCastException.
        for (int i = 0; i < 2; i++) {
            Object list = i < favoriteIds.size() ? favoriteIds.get(i) : null;
            ids.add(list == null ? "" : (String) list);
        }
        return ids;
    }

    public void updatePersonalizeItemFavorite(GenreArtist genreArtist, boolean favorite) {
        // The object changes before the database write, so the caller's item shows the new state
        // even if the write fails.
        genreArtist.setFavorited(favorite);
        mDatabase.updatePersonalizeElement(genreArtist, favorite);
    }

    // ------------------------------------------------------------------ settings

    public void overrideDefaultUrl(String url) {
        // The change runs later on the io scheduler, so a request made right after this call may
        // still go to the old URL.
        Schedulers.io().scheduleDirect(OverrideDefaultUrlTask.create(this, url));
    }

    static void overrideDefaultUrlStep(NextRadioCore core, String url) {
        // Stored so that the client of a later init reads it, and also applied to the client in
        // use.
        core.mPrefStorage.setTagURL(url);
        core.mTagAPI.overrideDefaultURL(url);
    }
}
