/*
 * Keeps the station list for the current area and an in-memory copy of it in myStations. It reads
 * from the database adapter, fetches from the station API client by location and tells the event
 * listener whenever the list changes. getStations starts a background thread that picks a location
 * (override, then location adapter), downloads stations, stores them and records the download
 * location and time in preference storage. Those two values decide later whether the list has
 * expired. init must run before most calls because it supplies the database, preferences, API
 * client and listener. setLocationAdapter must run before startMonitoring. Location updates arrive
 * through onLocationChanged and trigger forced refreshes. No-data mode skips the network and
 * location tracking entirely.
 */
package com.altelor.core.web;

import android.annotation.SuppressLint;

import com.altelor.core.Log;
import com.altelor.core.builders.CtaBuilder;
import com.altelor.core.dependencies.IDatabaseAdapter;
import com.altelor.core.dependencies.ILocationAdapter;
import com.altelor.core.dependencies.INextRadioEventListener;
import com.altelor.core.dependencies.IPreferenceStorage;
import com.altelor.core.interfaces.ILocationListener;
import com.altelor.core.interfaces.IStationProvider;
import com.altelor.core.interfaces.ITagStationAPIClient;
import com.altelor.core.objects.AdditionalContent;
import com.altelor.core.objects.CTA;
import com.altelor.core.objects.DeviceState;
import com.altelor.core.objects.Location;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.ottos.NRRecentlyPlayed;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.CountryManager;
import com.altelor.utils.NRDateUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the station source for the app and as the location listener it registers with the
 * location adapter, so location fixes feed straight back into getStations.
 */
public class StationProvider implements IStationProvider, ILocationListener {

    /**
     * Default distance passed to the location adapter subscription; onLocationChanged also uses it
     * as the fixed radius for ignoring fixes near the last accepted one.
     */
    private final int TWENTYFIVEKILOMETER = 25000;
    private static final String TAG = "StationProvider";

    private IDatabaseAdapter mDatabase;
    private IPreferenceStorage mPrefStorage;
    private ITagStationAPIClient mTagAPI;

    private INextRadioEventListener mEventListener;
    private ILocationAdapter mLocationAdapter;
    private Thread mStationUpdateThread;
    /**
     * Both limits are passed to getLastLocation, which blocks the update thread while the adapter
     * looks for a fix.
     */
    private final int LOCATE_TIME_THRESHOLD_MS = 10000; // 10sec
    private final int LOCATE_MAX_AGE_MS = 300000; // 5min
    /**
     * Five days in milliseconds: 1000 * 60 * 60 * 24 * 5 = 432,000,000, compared against the age
     * of the last download in stationListExpired.
     */
    private final long EXPIRATION_TIME = (1000L * 60L * 60L * 24L * 5L);
    /**
     * Each update thread holds this lock for its whole run. A newly started thread therefore waits
     * until an interrupted predecessor has left its critical section.
     */
    private final Object mLock = new Object();
    /**
     * When true, init preloads myStations from the database, the one-second wait is skipped and
     * AppPreferences is never touched.
     */
    private boolean isTestCaseRunning = false;
    /**
     * Last location that triggered a refresh from onLocationChanged; setFixedLocation clears it so
     * the next fix is not skipped as too close.
     */
    private Location mCurrentLocation;
    public static boolean isStationUpdateStarted = false;

    private boolean mDemoMode = false;

    private DeviceState mDeviceState;
    /**
     * Written by update threads, Rx callbacks and the mutators below, and read by the lookup
     * methods; each refresh replaces the whole list rather than editing it.
     */
    private ArrayList<StationInfo> myStations;
    private boolean mIsNoDataMode = false;

    /**
     * Replaced only by the int constructor; otherwise stays at 25000.
     */
    private int distanceThreshold = TWENTYFIVEKILOMETER;

    // ctor
    public StationProvider() {

    }

    /**
     * Has effect on loading only if called before init, since fetchTestStations runs inside init.
     */
    public StationProvider withTestCase(boolean isTestCase) {
        isTestCaseRunning = isTestCase;
        return this;
    }

    /**
     * Lets a caller choose the distance handed to subscribeLocationListener instead of the 25000
     * default.
     */
    public StationProvider(int distance){
        this.distanceThreshold = distance;
    }
    /**
     * Enables/disables Demo Mode
     */
    @Override
    public void setDemoMode(boolean isDemoMode) {
        // A forced refresh runs only on an actual change. The update thread reads mDemoMode when
        // it calls the API, so the new value applies to that download.
        if (isDemoMode != mDemoMode) {
            mDemoMode = isDemoMode;
            getStations(true, null);
        }
    }

    /**
     * Order matters: mPrefStorage must be set before the demo flag is read, and mDatabase before
     * fetchTestStations. No-data mode is applied last because setNoDataMode uses both the database
     * and the listener.
     */
    @Override
    public void init(IDatabaseAdapter db, IPreferenceStorage mp, ITagStationAPIClient mTag, INextRadioEventListener inrel, boolean isNoDataMode) {
        mDatabase = db;
        mPrefStorage = mp;
        mTagAPI = mTag;
        mEventListener = inrel;
        mDemoMode = mPrefStorage.getDemoStationsAllowed();
        fetchTestStations();
        if (isNoDataMode) {
            setNoDataMode(true);
        }
    }

    /**
     * if is test case running , fetch stations from the db.
     */
    private void fetchTestStations() {
        // In test runs the cache is filled from the database so lookups work without a network
        // download.
        if (isTestCaseRunning) {
            myStations = mDatabase.fetchStations(false, "frequency", mIsNoDataMode);
        }
    }


    @Override
    public void setLocationAdapter(ILocationAdapter la) {
        mLocationAdapter = la;
    }

    @Override
    public List<StationInfo> getFavoritedStations() {
        // Before a database is supplied this yields an empty list rather than failing.
        if (mDatabase == null) return new ArrayList<>();
        return mDatabase.fetchFavoritedStations();
    }


    @Override
    public Observable<NRRecentlyPlayed> getRecentlyPlayedList(StationInfo station){
        // The null check throws at call time, before any subscription exists.
        if(station == null){
            throw new IllegalArgumentException("Must provide non-null station to request recently played list");
        }
        // The lookup runs only when subscribed, on the io scheduler. The listener callback
        // therefore also runs on an io thread.
        return Observable.fromCallable(() -> {
            List<NextRadioEventInfo> events = mTagAPI.getRecentlyPlayed(mLocationAdapter.getCurrentLocation(), station.publicStationID);
            if(!events.isEmpty()){
                for (NextRadioEventInfo event : events) {
                    // Each event is tied to the requested station first, because addAction reads
                    // event.stationInfo when it attaches actions.
                    event.stationInfo = station;
                    addCtaActions(event);
                }
            }
            // The listener is told even when the list is empty, and the same list is wrapped in
            // the returned result.
            mEventListener.onEventsReceived(events);
            return new NRRecentlyPlayed(events);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Attaches actions to every CTA of the event, then to the first CTA of each additional content
     * entry when that list exists.
     */
    private void addCtaActions(NextRadioEventInfo event) {
        for (CTA cta : event.getCtas()) {
            addAction(event, cta);
        }
        if (event.getAdditionalContent() != null) {
            for (AdditionalContent content : event.getAdditionalContent()) {
                addAction(event, content.getFirstCta());
            }
        }
    }

    private void addAction(NextRadioEventInfo event, CTA cta) {
        CtaBuilder.from(cta).setEvent(event).attachActionWithStation(event.stationInfo);
    }

    /**
     * Needs setLocationAdapter and init first. The last download location is given to the adapter
     * both for the listener subscription and as the starting point for tracking.
     */
    @Override
    public void startMonitoring(DeviceState ds) {
        mDeviceState = ds;

        Location lastSavedLocation = mPrefStorage.getStationDownloadLocation();
        mLocationAdapter.subscribeLocationListener(this, lastSavedLocation, distanceThreshold);
        mLocationAdapter.startLocationTracking(lastSavedLocation);

    }

    @Override
    public void setEventListener(INextRadioEventListener inrel) {
        mEventListener = inrel;
    }

    /**
     * Returns true when no download was ever recorded (time 0) or the last one is at least five
     * days old. For example, six days ago gives 518,400,000 ≥ 432,000,000, so true; two days ago
     * gives 172,800,000, so false.
     */
    private boolean stationListExpired() {
        boolean retval = true;
        long lastDownload = mPrefStorage.getStationDownloadTime();
        if (lastDownload != 0) {
            if ((System.currentTimeMillis() - lastDownload) >= EXPIRATION_TIME) {
                retval = true;
                Log.d(TAG, "stationListExpired == true");
            } else {
                retval = false;
            }
        }
        return retval;
    }

    @Override
    public synchronized void getFilteredStations() {
        mEventListener.onFilteredStationsChanged();
    }

    @Override
    public boolean putStation(StationInfo station) {
        boolean retval = true;

        // The returned row ID decides the result: any value ≤ -1 makes this method return false.
        long insertID = mDatabase.putStationInfo(station, false);

        // if inserted via search, this station should now appear in my stations
        if (station.isFavoritedFromSearch) {
            // Reloads from the database so the cache and the listener see the station just stored.
            myStations = mDatabase.fetchStations(false, "frequency", mIsNoDataMode);
            if (mEventListener != null && myStations != null) {
                mEventListener.onStationsChanged(myStations, true);
            }
        }
        // The favorite analytics event is recorded whether or not the insert succeeded.
        AnalyticHelper.getInstance().recordStationSelection(station, AnalyticEvents.FAVORITED_STATION);

        if (insertID <= -1) {
            retval = false;
        }
        return retval;
    }

    @Override
    public void updateRecommendedStations(int PID, boolean isRecommended) {
        // The cache is reloaded afterwards so the changed flags reach the listener.
        mDatabase.updateRecommendedStationsStatus(PID, isRecommended);
        updateStationsStatus();
    }

    @Override
    public void setStationFavoriteStatus(int publicStationID, int freqHz, int subChannel, int stationType, boolean isFavorite) {
        // When no row matched and stationType is 0, a placeholder station with ID -freqHz is
        // stored carrying the requested favorite flag. For example, 101100000 gets ID -101100000.
        int rows = mDatabase.updateStationFavoriteStatus(publicStationID, freqHz, subChannel, stationType, isFavorite, mIsNoDataMode);
        if (rows == 0 && stationType == 0) {
            StationInfo newStation = generateEmptyStation(freqHz, subChannel);
            newStation.isFavorited = isFavorite;
            mDatabase.putStationInfo(newStation, mIsNoDataMode);
            if (myStations != null) {
                // updateStationsStatus replaces myStations with a fresh database read right after,
                // so this append lasts only until then.
                myStations.add(newStation);
            }
        }
        updateStationsStatus();

        // The listener receives a null station here, only the new favorite state.
        mEventListener.onStationUpdated(null, isFavorite);
    }

    private void updateStationsStatus() {
        // Calls the listener without a null check, so a listener must have been set before any
        // method that reaches this.
        myStations = mDatabase.fetchStations(false, "frequency", mIsNoDataMode);
        mEventListener.onStationsChanged(myStations, false);
    }

    @Override
    public Observable<StationInfo> getLocalStations() {
        // With a database, this returns its station stream. Without one, it emits a single
        // placeholder whose publicStationID is 0.
        if (mDatabase != null) {
            return mDatabase.fetchStations();
        }
        StationInfo stationInfo = new StationInfo();
        stationInfo.publicStationID = 0;
        return Observable.just(stationInfo);
    }

    @Override
    public void setDatabase(IDatabaseAdapter mDBAdapter) {
        mDatabase = mDBAdapter;
    }

    @Override
    public void deleteStation(StationInfo station) {
        // The cache is reloaded after deletion, and the listener gets both the new list and the
        // removed station.
        mDatabase.deleteStation(station);
        myStations = mDatabase.fetchStations(false, "frequency", mIsNoDataMode);
        if (mEventListener != null && myStations != null) {
            mEventListener.onStationsChanged(myStations, true);
            mEventListener.onStationUpdated(station, false);
        }

    }

    @Override
    public boolean isLocationServiceAvailable() {
        // Requires a location adapter; the update thread checks for null before calling this.
        return mLocationAdapter.locationServicesAvailable();
    }

    @Override
    public Observable<StationInfo> getStreamStationSearch(Location location, String searchText) {
        // The search request is subscribed on the io scheduler; where results are observed is left
        // to the caller.
        return mTagAPI.getStationSearch(location, searchText)
            .subscribeOn(Schedulers.io());
    }

    @Override
    public synchronized void getStations(final boolean forceNetwork, final Location locationOverride) {
        try {
            getLocalStations(forceNetwork, locationOverride);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request stations from server or from cache
     *
     * @param forceNetwork - need to load data from server
     * @param locationOverride - fixed location to use, may be null
     */
    private void getLocalStations(final boolean forceNetwork, final Location locationOverride) {
        // Runs on the caller's thread while the monitor of getStations is held, so it can delay
        // every other synchronized call by up to one second.
        waitForToGetLocationUpdate();
        Log.d(TAG, "getStations - " + forceNetwork);

        if (mStationUpdateThread != null) {
            Log.d(TAG, "getStations - interrupt");
            // The interrupted thread checks its flag at several points below and returns without
            // notifying the listener. Its replacement then waits on mLock.
            mStationUpdateThread.interrupt();
        }

        mStationUpdateThread = new Thread() {
            @Override
            public void run() {
                synchronized(mLock) {
                    // In no-data mode the list comes only from the database, including no-data
                    // stations (third argument true), and the listener is notified with
                    // updatedFromNetwork false.
                    if (mIsNoDataMode) {
                        Log.d(TAG,"in no data mode, returning what we got");
                        myStations = mDatabase.fetchStations(false, "frequency", true);
                        mEventListener.onStationsChanged(myStations, false);
                        return;
                    }

                    boolean updatedFromNetwork = false;
                    Location locationToUse = null;

                    // First initialization means nothing in memory, no recorded download time and
                    // no valid saved download location.
                    if ((myStations == null || myStations.size() < 1)
                            && (mPrefStorage.getStationDownloadTime() == 0L)
                            && (!mPrefStorage.getStationDownloadLocation().isValid())) {

                        mEventListener.onStationsFirstInitialization();
                    }

                    // A download is attempted when forced, when the cache is null or empty, or
                    // when the list has expired. Otherwise control falls through to the final
                    // notification with updatedFromNetwork false.
                    if (forceNetwork || myStations == null || myStations.size() < 1 || stationListExpired()) {
                        // given a location override?
                        if(locationOverride != null && locationOverride.isValid()) {
                            locationToUse = locationOverride;
                        }

                        // if location override isn't valid, try to query the location adapter
                        if (locationToUse == null) {

                            // While waiting for a fix, the stored list is shown first, but only
                            // when the cache is null, not merely empty.
                            if (mEventListener != null && myStations == null && !isTestCaseRunning) {
                                myStations = mDatabase.fetchStations(false, "frequency", false);
                                mEventListener.onStationsChanged(myStations, false);
                            }

                            if (mLocationAdapter != null && isLocationServiceAvailable()) {
                                Location locationFromAdapter;
                                try {
                                    if (forceNetwork) {
                                        // A forced refresh discards the adapter's cached fix so
                                        // getLastLocation must produce a fresh one.
                                        mLocationAdapter.invalidateLocation();
                                    }
                                    // Blocks within the age and time limits above. Interruption
                                    // here ends the thread silently, which is how a superseding
                                    // getStations call cancels the lookup.
                                    locationFromAdapter = mLocationAdapter.getLastLocation(LOCATE_MAX_AGE_MS, LOCATE_TIME_THRESHOLD_MS);
                                } catch (InterruptedException e) {
                                    Log.d(TAG, "getStations - interrupted location lookup");
                                    return;
                                }
                                if (locationFromAdapter != null && locationFromAdapter.isValid()) {
                                    locationToUse = locationFromAdapter;
                                }
                            } else {
                                // there are no location services
                                Log.d(TAG, "no location services available, notifying so dialog can be shown");
                                // isInterrupted here is this thread's own flag; a superseded
                                // thread must not report a failure for a request that was
                                // replaced.
                                if (isInterrupted()) {
                                    return;
                                }
                                // Failure code 2 is sent here, when no adapter exists or location
                                // services are unavailable.
                                mEventListener.onStationUpdateFailed(2, forceNetwork);
                                return;
                            }
                        }

                        // check if we failed to get a valid location
                        if (locationToUse == null) {
                            // Reached when the adapter returned no valid fix in time; failure code
                            // 1 is sent unless the thread was superseded.
                            Log.d(TAG, "location is still null, timeout");
                            if (isInterrupted()) {
                                return;
                            }
                            mEventListener.onStationUpdateFailed(1, forceNetwork); // use an "error enum" here
                            return;
                        }

                        // use locationToUse from here
                        Log.d(TAG, "getting stations:" + locationToUse.getLatitude() + "," + locationToUse.getLongitude());

                        // Last chance to abandon the request before the blocking network call.
                        if (Thread.currentThread().isInterrupted()) {
                            Log.w(TAG, "get stations interrupted before request started");
                            return;
                        }

                        ArrayList<StationInfo> stationsFromTagStation;
                        if (locationToUse.isValid()) {
                            if(!isTestCaseRunning){
                                // Skipped in test runs so tests do not depend on the
                                // AppPreferences singleton.
                                AppPreferences.getInstance().doFreshRequestForStation(true);
                            }
                            // Blocking network call on this thread; mDemoMode is read at this
                            // moment.
                            stationsFromTagStation = mTagAPI.getStations(locationToUse, mDemoMode);
                            updatedFromNetwork = true;

                            // A thread superseded during the download drops its result without
                            // storing it, so the newer request's data is not overwritten.
                            if (Thread.currentThread().isInterrupted()) {
                                Log.w(TAG, "get stations interrupted after request completed");
                                return;
                            }

                            // An empty result notifies onNoStationsAvailable and leaves the
                            // database untouched. A null result goes to the store step, which
                            // returns null, leading to failure code 3.
                            if (stationsFromTagStation != null && stationsFromTagStation.size() == 0) {
                                mEventListener.onNoStationsAvailable();
                                return;
                            } else {
                                // Storing replaces the non-favorite stations and reloads the list
                                // from the database, so the cache reflects stored rows.
                                ArrayList<StationInfo> tempStations = databaseStoreNewStations(stationsFromTagStation);
                                if (tempStations == null || tempStations.size() < 1) {
                                    Log.d(TAG, "failed to get stations");
                                    mEventListener.onStationUpdateFailed(3, forceNetwork); // use an "error enum" here
                                    return;
                                }
                                myStations = tempStations;

                                Log.d(TAG, "saving location:" + locationToUse.getLatitude() + "," + locationToUse.getLongitude());
                                // Location and time are saved only after a successful store;
                                // stationListExpired and the first-initialization check both read
                                // them.
                                mPrefStorage.setStationDownloadLocation(locationToUse);
                                mPrefStorage.setStationDownloadTime(System.currentTimeMillis());
                            }
                        } else {
                            // Failure code 2 is also sent here, when the chosen location fails
                            // isValid.
                            mEventListener.onStationUpdateFailed(2, forceNetwork); // use an "error enum" here
                            return;
                        }
                    }

                    // Reports either the freshly stored list or the unchanged cache;
                    // updatedFromNetwork tells the listener which.
                    if (mEventListener != null && myStations != null) {
                        Log.d(TAG, "mEventListener.onStationsChanged");
                        mEventListener.onStationsChanged(myStations, updatedFromNetwork);
                    }
                }
            }
        };

        // A fixed name lets this worker be recognized among the app's threads.
        mStationUpdateThread.setName("TS-StationsUpdate");
        mStationUpdateThread.start();
    }

    /**
     * Getting device loaction
     * @param locationOverride - it is just a marker. Indicates fixed location. It sometimes can be null
     * @return - fixed location from marker if valid, otherwise location in the device (if possible) or null
     * @throws Exception - when no location services are available
     */
    private Location getLocation(Location locationOverride) throws Exception {
        // given a location override?
        if(locationOverride == null || !locationOverride.isValid()) {

            // A valid override is returned unchanged. Otherwise the adapter's fix is used, or null
            // if none is valid. Unlike the update thread, this neither invalidates the cached fix
            // nor catches interruption, which propagates as an exception.
            if (mLocationAdapter != null && isLocationServiceAvailable()) {
                Location locationFromAdapter;
                locationFromAdapter = mLocationAdapter.getLastLocation(LOCATE_MAX_AGE_MS, LOCATE_TIME_THRESHOLD_MS);
                if (locationFromAdapter != null && locationFromAdapter.isValid()) {
                    locationOverride = locationFromAdapter;
                } else {
                    locationOverride = null;
                }
            } else {
                throw new Exception("no location services available");
            }
        }
        return locationOverride;
    }

    /**
     * Retrieving stations from the server for the current location and storing them in the database
     * @param override - fixed location, may be null
     * @return - Current stations list
     * @throws Exception - when no location services are available
     */
    private ArrayList<StationInfo> loadStationsFirstTime(Location override) throws Exception {

        // Throws when location services are unavailable; getStationsFirstTime turns that into an
        // error of its Single.
        Location locationToUse = getLocation(override);
        if(locationToUse != null && locationToUse.isValid()) {
            if(!isTestCaseRunning){
                AppPreferences.getInstance().doFreshRequestForStation(true);
            }
            ArrayList<StationInfo> stationsFromTagStation = mTagAPI.getStations(locationToUse, mDemoMode);
            // An empty download clears every stored station before returning the empty list,
            // whereas the update thread leaves the database as it is.
            if(stationsFromTagStation != null && stationsFromTagStation.size() == 0){
                mDatabase.clearAllStations();
                return stationsFromTagStation;
            }else {
                ArrayList<StationInfo> storedStations = databaseStoreNewStations(stationsFromTagStation);
                // A null download stores nothing, and the caller gets an empty list instead of
                // null.
                if (storedStations == null) {
                    return new ArrayList<StationInfo>();
                }
                myStations = storedStations;
                // Runs on the io thread of getStationsFirstTime, so the listener is notified off
                // the main thread.
                mEventListener.onStationsChanged(myStations, true);
                Log.d(TAG, "saving location:" + locationToUse.getLatitude() + "," + locationToUse.getLongitude());
                mPrefStorage.setStationDownloadLocation(locationToUse);
                mPrefStorage.setStationDownloadTime(System.currentTimeMillis());
            }
        }else {
            // No valid location yields an empty list rather than an error.
            return new ArrayList<StationInfo>();
        }
        return myStations;
    }

    /**
     * Loading stations in background
     * @param override - it is just a marker indicates that is location fixed
     * @return Single with ArrayList<StationInfo>
     */
    @Override
    public Single<ArrayList<StationInfo>> getStationsFirstTime(final Location override) {
        // The load runs on the io scheduler and the result or error is delivered on the Android
        // main thread.
        return Single.fromCallable(() -> loadStationsFirstTime(override))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ArrayList<StationInfo>> fetchStations(final Location override) {
        // Stored stations are read first, without no-data stations. A non-empty list is reported
        // with updatedFromNetwork true and emitted as is; an empty or null one triggers the
        // first-time download.
        return Observable.fromCallable(() -> mDatabase.fetchStations(false, "frequency", false))
                .flatMap(stationInfos -> {
            Observable<ArrayList<StationInfo>> observable;
            if(stationInfos != null && !stationInfos.isEmpty()){
                mEventListener.onStationsChanged(stationInfos, true);
                observable = Observable.just(stationInfos);
            } else {
                // The Single is turned into an Observable so both branches yield the same type for
                // flatMap.
                observable = getStationsFirstTime(override).toObservable();
            }
            return observable;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void waitForToGetLocationUpdate() {
        // Outside tests, the thread sleeps one second whenever getFreshRequestPermission returns
        // false; interruption of the sleep is printed and ignored.
        if(!isTestCaseRunning) {
            if (!AppPreferences.getInstance().getFreshRequestPermission()) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saving new stations in the database. We should first invalidate non-favorites stations and then mark them as non_local
     * After that, for each station we should update information about them or insert new stations in the db
     * @param newStations - stations received from the server
     * @return - the stored station list, or null if there were no new stations
     */
    private ArrayList<StationInfo> databaseStoreNewStations(ArrayList<StationInfo> newStations) {
        // Stays null for null or empty input, which callers treat as a failed store.
        ArrayList<StationInfo> stations = null;
        if (newStations != null && newStations.size() >= 1) {
            // Order: non-favorites are invalidated and every existing station marked non-local
            // before the new list is written, so stations absent from the download lose their
            // local flag.
            mDatabase.invalidateNonFavoritedStations();
            mDatabase.markExistingStationsAsNonLocal();     // sets isLocal = false for all existing stations
            for (StationInfo sInfo : newStations) {
                try {
                    // A failing insert is logged and the loop continues, so one bad station does
                    // not stop the others from being stored.
                    mDatabase.putStationInfo(sInfo, -1, false);
                } catch (Exception e) {
                    String exceptionMessage = e.getMessage();
                    Log.e("Exception in databaseStoreNewStations", exceptionMessage);
                }
            }
            // The result is the database view afterwards, not the downloaded list, so favorites
            // kept from before are included.
            myStations = mDatabase.fetchStations(false, "frequency", mIsNoDataMode);
            stations = myStations;
        }
        return stations;
    }

    /**
     * Looking in the current stations list for station with appropriate frequency.
     * @return public station ID, or -1 if none was found
     */
    @Override
    public int getPublicStationID(int frequency, int subChannel) {
        // -1 signals no match. The first station wins when the frequency equals and the subchannel
        // equals, or when subChannel 0 is asked and the stored one is -1. For example, (98700000,
        // 0) matches a stored (98700000, -1).
        int retval = -1;

        if (myStations != null) {

            for (StationInfo si : myStations) {
                if ((si.getFrequencyHz() == frequency && si.getFrequencySubChannel() == subChannel) ||
                    (si.getFrequencyHz() == frequency && subChannel == 0 && si.getFrequencySubChannel() == -1)) {
                    retval = si.publicStationID;
                    break;
                }
            }
        }
        return retval;
    }

    @Override
    public StationInfo getStationInfo(int publicID) {
        StationInfo retval = new StationInfo();
        retval.publicStationID = 0;

        // With an empty cache the database is tried first. If it returns null, the cache loop is
        // skipped and the null leads to the application's station below.
        if (myStations == null || myStations.size() == 0) {     // attempt to load myStations from disk
            retval = mDatabase.fetchStationByID(publicID);
            if (retval != null) {
                return retval;
            }
        }

        // Searches the cache by ID. If nothing matches, retval stays the placeholder with ID 0 and
        // is checked below.
        if (myStations != null && myStations.size() > 0) {      // see if we can find in memory
            for (StationInfo si : myStations) {
                if (si.publicStationID == publicID) {
                    retval = si;
                    break;
                }
            }
        }

        // Falls back to the station held by the application whenever the lookup gave null or an
        // empty station.
        if (retval == null || retval.isStationIsEmpty()) {
            retval = NextRadioApplication.getInstance().getStationInfo();
        }

        return retval;
    }

    @Override
    public void setLocationUpdateInterval(boolean backgroundIntervalFlag) {
        if (mLocationAdapter != null) {
            mLocationAdapter.setUpdateLocationInterval(backgroundIntervalFlag);
        }
    }

    @Override
    public void setFixedLocation(Location l) {
        Log.d(TAG, "onLocationChanged");

        // setting a fixed location must always force a station re-download
        mCurrentLocation = null;
        // Forces a download at the given location; getStations ignores it if it is invalid and
        // falls back to the location adapter.
        this.getStations(true, l);
    }

    @Override
    public Location getCurrentLocation() {
        Location currentLocation = null;
        if (mLocationAdapter != null) {
            // Returns null when no adapter has been set.
            currentLocation = mLocationAdapter.getCurrentLocation();
        }
        return currentLocation;
    }

    @Override
    public android.location.Location getDeviceLocation() {
        android.location.Location deviceLocation = null;
        if (mLocationAdapter != null) {
            deviceLocation = mLocationAdapter.getDeviceLocation();
        }
        return deviceLocation;
    }

    @Override
    public String getLocSpeed() {
        // Without an adapter the string "0" is returned; getLocHAccuracy below does the same.
        return mLocationAdapter != null ? mLocationAdapter.getLocSpeed() : "0";
    }

    @Override
    public String getLocHAccuracy() {
        return mLocationAdapter != null ? mLocationAdapter.getLocHAccuracy() : "0";
    }

    @Override
    public void resumeLocationTracking() {
        // Subscribes without a last download location, unlike startMonitoring.
        mLocationAdapter.subscribeLocationListener(this, null, distanceThreshold);
    }

    @Override
    public void onLocationChanged(Location newLocation, long locationFixtime) {

        // Runs for every update, even ones skipped below, so the country string is cleared on each
        // fix.
        mPrefStorage.clearCountryString();  // force re-fetch of the country code

        if(mEventListener!=null){
            // The fix time is forwarded before any filtering.
            mEventListener.onChangeTimeInterval(locationFixtime);
        }

        // sanity check on location
        if (newLocation != null && newLocation.isValid() && !isStationUpdateStarted) {
            // A fix whose distTo from the last accepted location is at most 25000 is skipped,
            // regardless of distanceThreshold. For example, 10000 is skipped and 30000 triggers a
            // forced refresh at the new location.
            if ((mCurrentLocation != null) && (newLocation.distTo(mCurrentLocation) <= TWENTYFIVEKILOMETER)) {
                Log.d(TAG, "Skipping Location old location");
            } else {
                mCurrentLocation = newLocation;
                getStations(true, newLocation);
            }
        } else {
            Log.d(TAG, "Skipping Location");
        }
    }

    @Override
    public StationInfo generateEmptyStation(int frequency, int subChannel) {
        // Builds a placeholder for a frequency with no known station. Its ID is minus the
        // frequency, so getStationInfo by ID can treat negative IDs as unknown stations.
        StationInfo stationInfo = new StationInfo();
        stationInfo.setFrequencyHz(frequency);
        stationInfo.setFrequencySubChannel(subChannel);
        stationInfo.setActualFrequencySubChannel(subChannel);
        stationInfo.publicStationID = -frequency;
        stationInfo.callLetters = " ";
        stationInfo.imageURLHiRes = "";
        stationInfo.genre = "";
        stationInfo.imageURL = "";
        stationInfo.description = "";
        stationInfo.slogan = "";
        stationInfo.endpoint = "";
        stationInfo.headline = "";
        stationInfo.headlineText = "";
        stationInfo.market = "";
        stationInfo.formatGroup = "";
        stationInfo.isValid = false;
        // Stations built in no-data mode are marked as such so they can be told apart from
        // downloaded ones.
        stationInfo.fromNoData = mIsNoDataMode;
        stationInfo.isFavorited = false;
        stationInfo.lastListened = 0;
        stationInfo.isLocal = true;
        return stationInfo;
    }

    @Override
    public StationInfo getStationInfo(int publicStationID, int frequencyHz, int subChannel) {

        StationInfo returnObj = null;

        if (myStations != null && !myStations.isEmpty()) {
            // With no usable ID, the match is made by frequency among local, non-HD stations only,
            // using the same subchannel 0 to -1 rule as getPublicStationID.
            if (publicStationID <= 0) {
                for (StationInfo si : myStations) {
                    if ((si.getFrequencyHz() == frequencyHz) &&
                            ((si.getFrequencySubChannel() == subChannel) || (subChannel == 0 && si.getFrequencySubChannel() == -1)) &&
                            si.isLocal && !si.isHdChannel()) {
                        returnObj = si;
                        break;
                    }
                }
            } else {
                for (StationInfo si : myStations) {
                    // With a positive ID, the ID, frequency and subchannel must all match; the
                    // local and HD checks do not apply.
                    if ((si.publicStationID == publicStationID) &&
                            (si.getFrequencyHz() == frequencyHz) &&
                            ((si.getFrequencySubChannel() == subChannel) || (subChannel == 0 && si.getFrequencySubChannel() == -1))) {
                        returnObj = si;
                        break;
                    }
                }
            }

            if (returnObj == null) {
                // A negative ID not found gets a fresh placeholder, which also becomes the
                // application's current station. ID 0 or a positive ID not found falls back to the
                // application's current station.
                if (publicStationID < 0) {
                    returnObj = generateEmptyStation(frequencyHz, subChannel);
                    NextRadioApplication.getInstance().setStationInfo(returnObj);
                } else {
                    returnObj = NextRadioApplication.getInstance().getStationInfo();
                }
            }
        } else {
            // With an empty cache a placeholder is returned without storing it in the application.
            returnObj = generateEmptyStation(frequencyHz, subChannel);
        }

        return returnObj;
    }

    @Override
    public void setNoDataMode(boolean isNoDataMode) {
        // Entering this mode shows the stored and no-data stations and stops location updates.
        // Leaving it resubscribes to locations and forces a network refresh.
        mIsNoDataMode = isNoDataMode;
        if (mIsNoDataMode) {
            // Requires a database; from init this runs after mDatabase is set, and before
            // setLocationAdapter normally runs, hence the null check below.
            mDatabase.invalidateNonFavoritedStations();
            mDatabase.enableNoDataModeStations();
            myStations = mDatabase.fetchStations(false, "frequency", mIsNoDataMode);
            if (mEventListener != null) {
                mEventListener.onStationsChanged(myStations, false);
            }

            if (mLocationAdapter != null) {
                mLocationAdapter.unsubscribeLocationListner(this);
            }
        } else {
            // exiting no data mode, make sure we repurpose all non-favorites stations
            mDatabase.invalidateNonFavoritedStations();

            if (mLocationAdapter != null) {
                mLocationAdapter.subscribeLocationListener(this, null, distanceThreshold);
                mLocationAdapter.startLocationTracking(null);
            }

            // Forced refresh with no override, so the update thread asks the location adapter.
            getStations(true, null);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void updateRecommendedStations(String selectedGenres,String selectedArtists) {
        // The returned Disposable is not kept, so the request runs until it completes or fails.
        // Errors are only printed.
        mTagAPI.getRecommendedStations(selectedGenres,selectedArtists)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(stationInfoArrayList-> {
                    for (StationInfo sInfo : stationInfoArrayList) {
                        try {
                            // Each recommended station is stored flagged as a new insert; a
                            // failing insert is logged and the rest continue.
                            sInfo.isNewInsert = true;
                            mDatabase.putStationInfo(sInfo, -1, false);
                        } catch (Exception e) {
                            String exceptionMessage = e.getMessage();
                            Log.e("Exception in databaseStoreNewStations", exceptionMessage);
                        }
                    }
                    // The listener is called on a computation thread once all inserts are
                    // attempted.
                    mEventListener.onStationUpdateByEndPointType();
                },
                throwable -> throwable.printStackTrace());
    }

    @Override
    public void refreshHotStationsList() {
        // The first call only records today's date. Later calls request hot stations when
        // calculateDays reports more than 6 days, i.e. 7 or more.
        String date = NRDateUtils.getCurrentDate();
        String previousTimeStamp = AppPreferences.getInstance()
                .getStrValueWithKey(AppPreferences.HOT_STATIONS_TIME_STAMP);

        if(previousTimeStamp == null || previousTimeStamp.isEmpty()){
            AppPreferences.getInstance()
                    .saveStrValueAndKey(AppPreferences.HOT_STATIONS_TIME_STAMP,date);
        } else {
            long daysDiff = NRDateUtils.calculateDays(previousTimeStamp);
            if(daysDiff > 6) {
                makeRequestForHotStations();
            }
        }
    }


    @SuppressLint("CheckResult")
    @Override
    public void makeRequestForHotStations() {
        // Requests only when the country code is US-only; otherwise nothing happens and the
        // timestamp is not updated.
        if (CountryManager.getInstance().isCountryCodeOnlyUs()) {
            mTagAPI.getTop40Stations().subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .subscribe(stationInfoArrayList -> {
                                        // The loaded flag and new timestamp are saved before the
                                        // stations are stored, so a later refreshHotStationsList
                                        // waits another week even if some inserts failed.
                                        AppPreferences.getInstance()
                                                .saveValueAndKey(AppPreferences.IS_TOP_40_LOADED, true);
                                        AppPreferences.getInstance()
                                                .saveStrValueAndKey(AppPreferences.HOT_STATIONS_TIME_STAMP, NRDateUtils
                                                        .getCurrentDate());
                                        for (StationInfo sInfo : stationInfoArrayList) {
                                            try {
                                                sInfo.isNewInsert = true;
                                                mDatabase.putStationInfo(sInfo, -1, false);
                                            } catch (Exception e) {
                                                String exceptionMessage = e.getMessage();
                                                Log.e("Exception in databaseStoreNewStations", exceptionMessage);
                                            }
                                        }
                                        // Refreshing with type "ALL" replaces myStations and
                                        // notifies the listener via fetchStationsByType.
                                        fetchStationsByType("ALL").subscribe();
                                    },
                            throwable -> throwable.printStackTrace());
        }
    }

    @Override
    public Observable<ArrayList<StationInfo>> fetchStationsByType(String endPointType) {
        // The query runs on the computation scheduler and the mapping on the main thread.
        // endPointType must be non-null for the equals check.
        return mDatabase.fetchRecommendedStations(endPointType)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(stationInfoArrayList -> {
                    // Every type except "recommended" replaces the cache and notifies the
                    // listener; recommended results are only emitted.
                    if(!endPointType.equals("recommended")){
                        myStations = stationInfoArrayList;
                        mEventListener.onStationsChanged(myStations,false);
                    }
                    return stationInfoArrayList;
                });

    }


}
