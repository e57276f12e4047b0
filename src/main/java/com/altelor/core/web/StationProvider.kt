/*
 * Keeps an in-memory station list in step with a local database and a network station API,
 * choosing cached or downloaded data from the current location, the age of the last download and
 * the demo and no-data modes. Location updates enter through onLocationChanged, which calls
 * retrieveStations; that method blocks overlapping requests with a flag and hands off to
 * getLocalStations, whose background thread finds a location, downloads stations, stores them and
 * reloads myStations from the database. Results and failures go to the event listener. myStations
 * is shared by that thread, the Rx callbacks and the lookup methods. init must run before most
 * other calls, since many methods dereference the database, preferences and listener with !!.
 */
package com.altelor.core.web

import android.annotation.SuppressLint
import com.altelor.core.Log
import com.altelor.core.builders.CtaBuilder
import com.altelor.core.dependencies.IDatabaseAdapter
import com.altelor.core.dependencies.ILocationAdapter
import com.altelor.core.dependencies.INextRadioEventListener
import com.altelor.core.dependencies.IPreferenceStorage
import com.altelor.core.interfaces.ILocationListener
import com.altelor.core.interfaces.IStationProvider
import com.altelor.core.interfaces.ITagStationAPIClient
import com.altelor.core.objects.CTA
import com.altelor.core.objects.Location
import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.nranalytics.AnalyticEvents
import com.altelor.nextradio.nranalytics.AnalyticHelper
import com.altelor.nextradio.ottos.NRRecentlyPlayed
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.LocationUtil
import com.altelor.utils.deviceinfo.CountryManager
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.Schedulers.io

/**
 * responsible for hosting station list
 * either retrieved from online or from database
 * retrieval method is based on location update and timeout
 */

class StationProvider : IStationProvider, ILocationListener {

    /**
     * Monitor held by the update thread for its whole run, so a new thread waits until an
     * interrupted older one has left its body.
     */
    private val mLock = Any()

    /**
     * Usually replaced as a whole by fetchStations or the update thread rather than edited in
     * place; the lookup methods read it.
     */
    private var myStations = ArrayList<StationInfo>()//StationInfo station list
    /**
     * Last accepted location update. onLocationChanged measures movement from it, and
     * retrieveStations uses it when no override is given; setUpFixedLocation clears it.
     */
    private var mCurrentLocation: Location? =null

    // interface to database
    private var mDatabase : IDatabaseAdapter? =null
    // callback
    private var mEventListener: INextRadioEventListener? =null

    /**
     * Thread started by the latest getLocalStations call. interruptAndKillThread interrupts it and
     * nulls the field, and onStationsChanged compares the calling thread against it.
     */
    private var mStationUpdateThread: Thread? =null
    /**
     * Holds the last download location and time, which stationListExpired, startMonitoring and the
     * update thread read and write.
     */
    private var mPrefStorage: IPreferenceStorage? =null
    /**
     * Network client for station lists, search, recently played and recommended or top-40 lists.
     */
    private var mTagAPI: ITagStationAPIClient? =null

    /**
     * Null until setUpLocationAdapter runs; most uses check for null, but
     * retrieveRecentlyPlayedList dereferences it with !!.
     */
    private var mLocationAdapter: ILocationAdapter? =null

    // Constant variables
    // distance traveled over 25 km will cause station refresh
    private val TWENTYFIVEKILOMETER = 25000
    //    10 sec
    private val LOCATE_TIME_THRESHOLD_MS: Long = 1000L * 10
    //    5 min
    private val LOCATE_MAX_AGE_MS: Long = 1000L * 60 * 5
    //    5 days
    private val EXPIRATION_TIME: Long = 1000L * 60 * 60 * 120

    // guards against overlapping station requests
    private var isStationRequestStarted = false

    /**
     * When true, fetchTestStations loads from the database, waitForToGetLocationUpdate never
     * sleeps, and the update thread skips the early cached publish and the fresh-request
     * preference.
     */
    private var isTestCaseRunning = false

    /**
     * When set, the update thread only republishes no-data stations from the database. The flag is
     * also passed to every database fetch and stamped on generated empty stations.
     */
    private var mIsNoDataMode = false
    /**
     * Passed to the location adapter as its movement threshold, matching the 25000 limit that
     * onLocationChanged checks itself.
     */
    private val distanceThreshold = TWENTYFIVEKILOMETER.toDouble()

    /**
     * Forwarded to getStations on every download; init seeds it from the stored preference.
     */
    private var mDemoMode = false

    /**
     * Does nothing outside tests, so init and setUpNoDataMode leave myStations untouched in normal
     * runs; in tests it loads with the no-data flag false.
     */
    private fun fetchTestStations() {
        if (!isTestCaseRunning) return

        fetchStations(false)
    }

    /**
     * Returns this so it can be chained at construction; it must come before init for init's
     * fetchTestStations to load anything.
     */
    fun withTestCase(isTestCase: Boolean): StationProvider{
        isTestCaseRunning = isTestCase
        return this
    }
    /**
     * Returning early on an unchanged mode avoids a forced refresh; otherwise a forced refresh
     * runs, with the null override falling back to mCurrentLocation.
     */
    override fun setUpDemoMode(isDemoMode: Boolean) {
        if(isDemoMode == mDemoMode) return;
        mDemoMode = isDemoMode
        retrieveStations(true, null)
    }

    /**
     * Order matters: preferences are assigned before demoStationsAllowed is read, and the database
     * before fetchTestStations. Passing false for no-data mode does not call
     * setUpNoDataMode(false), so no refresh starts here.
     */
    override fun init(
        databaseAdapter: IDatabaseAdapter,
        prefStorage: IPreferenceStorage,
        mTagStationAPI: ITagStationAPIClient,
        listener: INextRadioEventListener,
        isNoDataMode: Boolean
    ) {
     mDatabase = databaseAdapter
     mPrefStorage = prefStorage
     mTagAPI = mTagStationAPI
     mEventListener = listener
        mDemoMode = mPrefStorage!!.demoStationsAllowed
        fetchTestStations()
        if (isNoDataMode){
            setUpNoDataMode(true)
        }
    }

    /**
     * Replaces myStations with the database list and returns that same object. On any exception,
     * including a null database through !!, the previous list is kept and returned, so callers
     * always get a list.
     */
    private fun fetchStations(isNoDataMode : Boolean) : ArrayList<StationInfo> {

       try {
            myStations = mDatabase!!.fetchStations(false, "frequency", isNoDataMode)
        }  catch (e : Exception){
            e.printStackTrace()
        }
        return myStations!!
    }


    override fun setUpLocationAdapter(locationAdapter: ILocationAdapter) {
        mLocationAdapter = locationAdapter
    }

    /**
     * Empty list until a database is set.
     */
    override fun favoritedStations(): List<StationInfo> {
        return if (mDatabase == null) {
            ArrayList()
        } else {
            mDatabase!!.fetchFavoritedStations()
        }
    }

    /**
     * The null check throws when this is called, not on subscription. The network call, CTA wiring
     * and listener callback all run inside fromCallable on the io scheduler once per subscription,
     * and the listener is told even when the list is empty.
     */
    override fun retrieveRecentlyPlayedList(station: StationInfo?): Observable<NRRecentlyPlayed> {
        if (station == null) throw IllegalArgumentException("Must provide non-null station to request recently played list")

        return Observable.fromCallable {
                // Needs the API client, location adapter and listener set; a missing one throws
                // inside the callable and reaches the subscriber as onError.
                val recentlyPlayed = mTagAPI!!.getRecentlyPlayed(mLocationAdapter!!.getCurrentLocation(), station.publicStationID)
                if (recentlyPlayed.isNotEmpty()) {
                    recentlyPlayed.forEach {
                        it.stationInfo = station
                        addCtaActions(it)
                    }
                }
                mEventListener!!.onEventsReceived(recentlyPlayed)

                NRRecentlyPlayed(recentlyPlayed)
            }.subscribeOn(Schedulers.io())
    }

    /**
     * Every CTA of the event gets an action, but for additional content only the first CTA of each
     * item does.
     */
    private fun addCtaActions(event: NextRadioEventInfo) {
        event.getCtas().forEach { cta -> addAction(event, cta) }
        if (event.additionalContent != null) event.additionalContent.forEach { content -> addAction(event, content.firstCta) }
    }

    /**
     * stationInfo was assigned just before this in retrieveRecentlyPlayedList, so the action is
     * tied to the requested station.
     */
    private fun addAction(event: NextRadioEventInfo, cta: CTA) {
        CtaBuilder.from(cta).setEvent(event).attachActionWithStation(event.stationInfo)
    }

    //------------------------------------------------------------
    override fun startMonitoring() {
        // subscribe to location service with default or previous monitored location
        val lastLocation = mPrefStorage?.stationDownloadLocation

        // Starts from the location of the last successful download, so the adapter measures
        // movement from where stations were last fetched; both values are null without preference
        // storage.
        mLocationAdapter?.subscribeLocationListener(this, lastLocation, distanceThreshold)
        mLocationAdapter?.startLocationTracking(lastLocation)
    }

    override fun setUpEventListener(listener: INextRadioEventListener) {
        mEventListener = listener
    }

    /**
     * Expired when no download time is stored (0) or at least 5 days have passed. Example: a
     * download 120 hours ago gives a duration of 432,000,000 ms, equal to EXPIRATION_TIME, so it
     * is expired. A clock set back gives a negative duration, which is not expired.
     */
    private fun stationListExpired(): Boolean {
        val downloadTime: Long = mPrefStorage!!.stationDownloadTime

        if (downloadTime == 0L) {
            return true
        }
        val now: Long = System.currentTimeMillis()
        val duration: Long = now - downloadTime
        if (duration >= EXPIRATION_TIME) {
            Log.d(TAG, "stationListExpired == true")
            return true
        }
        return false
    }

    /**
     * Only forwards the notification to the listener; neither the list nor the database changes.
     */
    @Synchronized
    override fun retrieveFilteredStations() {
        if(mEventListener !=null){
            mEventListener?.onFilteredStationsChanged()
        }
    }

    /**
     * The station is always stored and the analytics event always recorded. Only stations
     * favourited from search do more: with updateAllStations the list is reloaded and, if not
     * empty, published as a network update; otherwise the event is passed on unchanged.
     */
    override fun putStation(eventInfo: NextRadioEventInfo, updateAllStations: Boolean) {
        mDatabase!!.putStationInfo(eventInfo.stationInfo, false)

        if (eventInfo.stationInfo.isFavoritedFromSearch) {
            //We are receving from Search Event
            if (updateAllStations) {
                fetchStations(mIsNoDataMode)
                if (mEventListener != null) {
                    if(myStations.size > 0) {
                        onStationsChanged(myStations, true, false)
                    }
                }
            } else {
                //Pass On the Search Event
                mEventListener?.onSecondaryEventReceived(eventInfo)
            }
        }
        AnalyticHelper.getInstance().recordStationSelection(eventInfo.stationInfo, AnalyticEvents.FAVORITED_STATION)
    }

    /**
     * After the flag changes, the list is reloaded and republished as a non-network update.
     */
    override fun updateRecommendedStations(stationId: Int, isRecommended: Boolean) {
        mDatabase?.updateRecommendedStationsStatus(stationId,isRecommended)
        updateStationsStatus()
    }
    /**
     * When the database update returns 0 for a station of type 0, a placeholder built from its
     * frequency is stored and appended so the favourite keeps a row. updateStationsStatus then
     * reloads myStations from the database, so the in-memory append only lasts if that reload
     * fails.
     */
    override fun setUpStationFavoriteStatus(info: StationInfo) {
        val flag: Int? = mDatabase?.updateStationFavoriteStatus(info, mIsNoDataMode)

        if (flag != null && flag == 0 && info.stationType == 0) {
            // The receiver string becomes the call letters inside generateEmptyStation; the
            // placeholder is always local and not valid.
            val emptyStation = info.callLetters.generateEmptyStation(
                info.frequencyHz, info.frequencySubChannel
            )
            emptyStation.callLetters = info.callLetters
            emptyStation.isFavoruedFromBT = info.isFavoruedFromBT
            emptyStation.isFavorited = info.isFavorited
            mDatabase?.putStationInfo(emptyStation, mIsNoDataMode)
            myStations?.add(emptyStation)
        }
        updateStationsStatus()
        mEventListener?.onStationUpdated(null, info.isFavorited)

    }

    /**
     * Publishes with forceNetwork false. If this runs on the update thread, onStationsChanged
     * interrupts that thread.
     */
    private fun updateStationsStatus(){
        fetchStations(mIsNoDataMode)
        onStationsChanged(myStations!!, false, false)
    }

    /**
     * Without a database, emits a single placeholder with id 0 instead of an empty stream.
     */
    override fun retrieveLocalStations(): Observable<StationInfo> {
        return if (mDatabase != null) {
            mDatabase!!.fetchStations()
        } else {
            Observable.just(StationInfo().apply { publicStationID = 0 })
        }
    }

    override fun setUpDatabase(mDBAdapter: IDatabaseAdapter) {
        mDatabase = mDBAdapter
    }

    /**
     * After deleting, the reloaded list is published as a forced update and the listener is told
     * this station is no longer favourited; nothing is published without a listener.
     */
    override fun deleteStation(station: StationInfo) {
        mDatabase?.deleteStation(station)
        fetchStations(mIsNoDataMode)
        if(mEventListener != null) {
            onStationsChanged(myStations!!, true, false)
            mEventListener?.onStationUpdated(station, false)
        }
    }

    /**
     * True only when an adapter is set and it reports location services available.
     */
    override fun returnIfLocationServiceAvailable(): Boolean {
        if (mLocationAdapter != null && mLocationAdapter!!.locationServicesAvailable())
            return true
        return false
    }

    /**
     * Uses retrieveCurrentLocation, so the search goes out with the GPS location or the stored zip
     * code location; the API client must be set.
     */
    override fun retrieveStreamStationSearch(search: String): Observable<StationInfo> {
        return mTagAPI!!.getStationSearch(retrieveCurrentLocation(), search)
            .subscribeOn(Schedulers.io())
    }

    /**
     * The country string is cleared on every call, even for skipped updates. A valid location is
     * accepted only while isStationUpdateStarted is false and when it is more than 25000 from the
     * last accepted one. Example: distTo returns 24000, so the update is skipped; at 30000 it is
     * stored and a forced refresh runs.
     */
    override fun onLocationChanged(newLocation: Location?) {

        mPrefStorage?.clearCountryString()
        if (newLocation != null && newLocation.isValid && !isStationUpdateStarted) {
            if (mCurrentLocation != null) {

                if (newLocation.distTo(mCurrentLocation!!) <= TWENTYFIVEKILOMETER) {
                    Log.d(TAG, "Skipping Location old location")
                    return
                }
            }
            // mCurrentLocation moves before the request runs, so a failed download still resets
            // the reference point.
            if(mEventListener != null) mEventListener?.onLocationChanged()
            mCurrentLocation = newLocation
            retrieveStations(true, newLocation)
        } else {
            Log.d(TAG, "Skipping Location")
        }
    }

    /**
     * Synchronized so that checking and setting isStationRequestStarted happen atomically. While a
     * request runs, later calls are dropped rather than queued, even when forced; the thread
     * clears the flag through makeStationRequestDisable when it finishes or bails out.
     */
    @Synchronized
    override fun retrieveStations(forceNetwork: Boolean, locationOverride: Location?) {

        try{
            var location: Location? = locationOverride
            if (location == null) {
                location = mCurrentLocation
            }
            if (isStationRequestStarted == false) {
                isStationRequestStarted = true
                getLocalStations(forceNetwork, location)
            } // else old request still exist
        }catch (e : Exception){
            e.printStackTrace()
        }

    }

    /**
     * Runs on the caller's thread while retrieveStations holds its lock: it may sleep for 1 s,
     * then interrupts any earlier update thread before creating the new one.
     */
    private fun getLocalStations(forceNetwork: Boolean, locationOverride: Location?) {
         waitForToGetLocationUpdate()
        Log.d(TAG, "retrieveStations - $forceNetwork")

        interruptAndKillThread()
        // location lookup and network request run on a background thread
        mStationUpdateThread = object : Thread() {

            override fun run() {

                // Interrupted threads check isInterrupted at several points below, so an older
                // thread stops early and frees the lock for its replacement.
                synchronized(mLock) {
                    // In no-data mode with a database, the stored no-data stations are published
                    // without a network call. Without a database it falls through to the normal
                    // path.
                    if (mIsNoDataMode) {
                        Log.d(TAG, "in no data mode, returning what we got")
                        if (mDatabase != null) {
                             myStations = fetchStations(true)
                            onStationsChanged(myStations, false, false)
                            makeStationRequestDisable()

                            return@synchronized
                        }
                    }

                    // True whenever no stations are loaded.
                    val isFirstRequest: Boolean =
                        myStations.size == 0 || myStations.size < 1

                    // On the very first run, with no download time and no valid saved download
                    // location, the listener can show its first-use UI; the request still goes on.
                    if (isFirstRequest && mPrefStorage?.stationDownloadTime == 0L) {
                        val isNotHasValidLaction = !mPrefStorage?.stationDownloadLocation?.isValid!!

                        if (isNotHasValidLaction) {
                            if (mEventListener != null) {
                                mEventListener?.onStationsFirstInitialization()
                            }
                        }
                    }
                    // true when the list was refreshed from the network
                    var isNetworkUpdate = true

                    // The cached list is kept when the request is not forced, the list is not
                    // empty and the download has not expired; it is then just republished as a
                    // non-network update. Otherwise a download follows.
                    if (!forceNetwork && myStations.size != 0 && myStations.size >= 1 && !stationListExpired()) {
                        isNetworkUpdate = false
                    } else {
                        // The override is used only if it is valid; otherwise the location adapter
                        // is asked.
                        var myLocation: Location? = null
                        if (locationOverride != null && locationOverride.isValid) {
                            myLocation = locationOverride
                        }
                        if (myLocation == null) {
                            // While a location is awaited, the database contents are published
                            // first so the UI has data. doNotKillThread is true so this callback
                            // does not interrupt the thread that is still working.
                            if (mEventListener != null && myStations.size == 0 && !isTestCaseRunning) {
                                myStations = fetchStations(false)
                                onStationsChanged(myStations, false, true)
                            }

                            // Error code 2 means no location services. An interrupted thread exits
                            // without reporting, since its request has already been cut off.
                            if (mLocationAdapter == null || !returnIfLocationServiceAvailable()) {
                                Log.d(
                                    TAG,
                                    "no location services available, notifying so dialog can be shown"
                                )
                                if (isInterrupted) {
                                    makeStationRequestDisable()
                                    return@synchronized
                                } else {
                                    onStationUpdateFailed(2, forceNetwork)
                                    makeStationRequestDisable()
                                    return@synchronized
                                }
                            }
                            var lastLocation: Location? = null
                            try {
                                // A forced refresh drops the adapter's held location first, so a
                                // stale fix is not reused. InterruptedException means the thread
                                // was interrupted while waiting and it exits quietly.
                                if (forceNetwork)
                                    mLocationAdapter?.invalidateLocation()//dump bad location if any
                                lastLocation =
                                    mLocationAdapter?.getLastLocation(LOCATE_MAX_AGE_MS, LOCATE_TIME_THRESHOLD_MS)
                            } catch (e: InterruptedException) {
                                Log.d(
                                    TAG,
                                    "retrieveStations - interrupted location lookup"
                                )
                                makeStationRequestDisable()
                                return@synchronized
                            }
                            if (lastLocation != null && lastLocation.isValid) {
                                myLocation = lastLocation
                            }
                        } // location is null

                        // Error code 1 is reported when no valid location could be found.
                        if (myLocation == null) {
                            Log.d(TAG, "location is still null, timeout")
                            if (isInterrupted) {
                                makeStationRequestDisable()
                                return@synchronized
                            } else {

                                onStationUpdateFailed(1, forceNetwork)
                                makeStationRequestDisable()
                                return@synchronized
                            }
                        }
                        Log.d(
                            TAG, "getting stations:" + myLocation.latitude + "," + myLocation.longitude
                        )

                        // Checked again because the location lookup may have blocked for some
                        // time.
                        if (Thread.currentThread().isInterrupted) {
                            Log.w(
                                TAG,
                                "get stations interrupted before request started"
                            )
                            makeStationRequestDisable()
                            return@synchronized
                        }
                        if (!myLocation.isValid) {
                            onStationUpdateFailed(2, forceNetwork)
                            makeStationRequestDisable()
                            return@synchronized
                        }
                        // Skipped in tests; otherwise records a fresh station request in
                        // AppPreferences before the download.
                        if(!isTestCaseRunning) {
                            AppPreferences.getInstance().doFreshRequestForStation(true)
                        }

                        // call out to get the whole list
                        var list: ArrayList<StationInfo>? = null
                        // The list stays null when no API client is set; databaseStoreNewStations
                        // then returns an empty list, which ends in error code 3.
                        if (mTagAPI != null) {
                            list = mTagAPI!!.getStations(myLocation, mDemoMode)
                        }

                        // Anything downloaded by an interrupted thread is thrown away without
                        // being stored.
                        if (Thread.currentThread().isInterrupted) {
                            Log.w(
                                TAG,
                                "get stations interrupted after request completed"
                            )
                            makeStationRequestDisable()
                            return@synchronized
                        }
                        val listSize: Int? = list?.size
                        // A non-null empty list clears this thread, tells the listener no stations
                        // are available and leaves the stored list untouched.
                        if (list != null && listSize == 0) {
                            interruptAndKillThread()
                            mEventListener?.onNoStationsAvailable()
                            makeStationRequestDisable()
                            return@synchronized
                        }

                        // Stores the download and reloads from the database; fewer than one stored
                        // station is reported as error code 3.
                        val storedStations = databaseStoreNewStations(list)
                        if (storedStations.size < 1) {
                            Log.d(TAG, "failed to get stations")
                            onStationUpdateFailed(3, forceNetwork)
                            makeStationRequestDisable()
                            return@synchronized
                        }
                        // Location and time are saved only after a successful store, so
                        // stationListExpired and startMonitoring always reflect the last
                        // successful download.
                        myStations = storedStations
                        Log.d(
                            TAG, "saving location:" + myLocation.latitude + "," + myLocation.longitude
                        )
                        mPrefStorage?.stationDownloadLocation = myLocation
                        mPrefStorage?.stationDownloadTime = System.currentTimeMillis()
                    }

                    // Both the cached and download paths end here; isNetworkUpdate tells the
                    // listener which one ran. Because this is the update thread, onStationsChanged
                    // interrupts it and clears the field once the work is done.
                    onStationsChanged(myStations, isNetworkUpdate, false)
                    makeStationRequestDisable()
                } // end sync
            } // end run
        } // end thread
        // The name makes the update thread easy to identify in thread dumps.
        if (mStationUpdateThread != null) {
            mStationUpdateThread!!.name = "TS-StationsUpdate"
        }

        if (mStationUpdateThread != null) {
            mStationUpdateThread!!.start()
        }
    }

    /**
     * Reopens the gate for the next retrieveStations call; the write happens outside any lock.
     */
    private fun makeStationRequestDisable(){
        this.isStationRequestStarted = false
    }

    /**
     * Interrupting only asks the thread to stop, and it keeps running until its next check or
     * interruptible wait. Nulling the field means an older thread no longer matches in
     * onStationsChanged, so it cannot interrupt its replacement.
     */
    private fun interruptAndKillThread() {
        Log.d(TAG, "retrieveStations - interrupt")
        if (mStationUpdateThread != null) {
            mStationUpdateThread!!
                .interrupt()
        } // clear any in-progress requests
        mStationUpdateThread = null
    }
    // use the override location if valid, otherwise request one from the location adapter
    @Throws(Exception::class)
    private fun getLocation(locationOverride: Location?): Location? {
        if (locationOverride != null && locationOverride.isValid) {
            return locationOverride
        }
        if (mLocationAdapter == null || !returnIfLocationServiceAvailable()) {
            throw Exception("no location services available")
        }
        val myLocation = mLocationAdapter!!.getLastLocation(
            LOCATE_MAX_AGE_MS,
            LOCATE_TIME_THRESHOLD_MS
        )
        return if (myLocation != null && myLocation.isValid)
            myLocation
        else
            null
    }

    /**
     * When called on the current update thread and doNotKillThread is false, the thread interrupts
     * and clears itself before notifying; from other threads it only notifies. Without a listener
     * nothing happens.
     */
    private fun onStationsChanged(
        stationsList: ArrayList<StationInfo>?,
        forceNetwork: Boolean,
        doNotKillThread: Boolean
    ) {
        if (mEventListener != null) {
            if (!doNotKillThread && Thread.currentThread() === mStationUpdateThread)
                interruptAndKillThread()
            mEventListener?.onStationsChanged(stationsList, forceNetwork)
        }
    }

    /**
     * With a listener set, the current update thread is interrupted whichever thread calls this.
     * The codes used here are 1 for no location, 2 for no location services and 3 for nothing
     * stored.
     */
    private fun onStationUpdateFailed(errorCode: Int, wasForced: Boolean) {
        if (mEventListener != null) {
            interruptAndKillThread()
            mEventListener?.onStationUpdateFailed(errorCode, wasForced)
        }
    }

    /**
     * always return a filled entry for entries from the device
     */
    override fun retrieveStationInfo(stationId: Int): StationInfo {
        // Placeholder with id 0, returned when the list lookup finds nothing.
        var station = StationInfo().apply { publicStationID = 0 }

        // An empty in-memory list falls back to a database lookup by id, and a missing row gives a
        // new StationInfo. Otherwise the list is searched, and a result that isStationIsEmpty
        // flags is replaced by the station held in AppUsageProperties.
        if (myStations!!.size == 0 && mDatabase != null) {
            val stationInfo = mDatabase?.fetchStationByID(stationId)
            return if (stationInfo == null)
                StationInfo()
            else
                stationInfo
        }
        // perform lookup on station list
        if (myStations!!.size > 0) {

            station = myStations?.firstOrNull {
                (it.publicStationID == stationId)
            } ?: StationInfo().apply { publicStationID = 0 }

        }
        if (station.isStationIsEmpty)
            station = AppUsageProperties.getInstance().stationInfo

        return station
    }

    /**
     * Passes the choice straight to the location adapter.
     */
    override fun setUpLocationUpdateInterval(value: Boolean) {
      mLocationAdapter?.setUpdateLocationInterval(value)
    }

    /**
     * The database read and any first download run on io, and results are delivered on the main
     * thread. An empty database triggers the first network load; otherwise the stored list is
     * published as a forced update and emitted. Without a database the !! fails and the subscriber
     * gets onError.
     */
    override fun fetchStations(
        override: Location?
    ) : Observable<ArrayList<StationInfo>>{
        return Observable
            .fromCallable {
                    mDatabase?.fetchStations(false, "frequency", mIsNoDataMode)!!
            }
            .flatMap {
                if (it.isEmpty()) retrieveStationsFirstTime(override).toObservable() else {
                    onStationsChanged(it, true,false)
                    Observable.just(it)
                }
            }
            .subscribeOn(io())
            .observeOn(mainThread())
    }

    /*Loads the stations from the network for the first time*/
    private fun retrieveStationsFirstTime(override: Location?): Single<ArrayList<StationInfo>>{
        // Wraps the blocking first load so it runs on io and returns on the main thread.
        return Single.fromCallable { loadStationsFirstTime(override) }
            .subscribeOn(io())
            .observeOn(mainThread())
    }

    /**
     * Unlike the update thread, this path takes neither mLock nor the isStationRequestStarted
     * gate. An empty download clears every stored station and returns empty; an invalid or missing
     * location returns an empty list without notifying the listener.
     */
    @Throws(Exception::class)
    private fun loadStationsFirstTime(
        override: Location?
    ) : ArrayList<StationInfo>{

        val location: Location? = getLocation(override)

        if ((location != null && location.isValid)) {
            if(!isTestCaseRunning) {
                AppPreferences.getInstance().doFreshRequestForStation(true)
            }
            var list: ArrayList<StationInfo>? = null
            if (mTagAPI != null) {
                list = mTagAPI!!.getStations(location, mDemoMode)
            }
            if(list !=null && list.size == 0){
                    mDatabase?.clearAllStations()
                    return list
            }
            myStations = databaseStoreNewStations(list)
                onStationsChanged(myStations, true, false)
            Log.d(TAG, "saving location:" + location.latitude + "," + location.longitude)
            mPrefStorage?.stationDownloadLocation = location
            mPrefStorage?.stationDownloadTime = System.currentTimeMillis()
            return myStations
        } else {
            return ArrayList()
        }
    }


    /**
     * Outside tests, when AppPreferences denies a fresh request, the caller is blocked for 1 s
     * before the update starts; an interruption during the sleep is printed and ignored.
     */
    private fun waitForToGetLocationUpdate(){
        if(!isTestCaseRunning) {
            var isFreshRequestAllowed =
                AppPreferences.getInstance().getFreshRequestPermission()

            if (!isFreshRequestAllowed) {
                try {
                    val test = 1000L
                    Thread.sleep(test);
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * For a non-empty list, non-favourited stations are invalidated and existing ones marked
     * non-local before each new station is inserted. A failed insert is logged and skipped. The
     * reload means the result shows the database state, favourites included. A null or empty list
     * leaves the database untouched and returns empty.
     */
    private fun databaseStoreNewStations(newList: ArrayList<StationInfo>?) :ArrayList<StationInfo>{
        if (newList != null && newList.size >= 1) {
            mDatabase?.invalidateNonFavoritedStations()
            mDatabase?.markExistingStationsAsNonLocal()
            for (station in newList) {
                try {
                    mDatabase?.putStationInfo(station, -1, false)
                } catch (e: Exception) {
                    Log.e("Exception in databaseStoreNewStations", e.message)
                }
            } // end inserting stations

            return fetchStations(mIsNoDataMode)
        }
        return ArrayList()
    }


    /**
     * Switching on invalidates non-favourites, enables no-data stations, publishes the current
     * list (reloaded only in tests) and stops location updates. Switching off resubscribes with no
     * saved location and forces a refresh, which already sees the mode cleared.
     */
    override fun setUpNoDataMode(isNoDataMode: Boolean){
        mIsNoDataMode = isNoDataMode
        if(mIsNoDataMode){
            mDatabase?.invalidateNonFavoritedStations()
            mDatabase?.enableNoDataModeStations()
            fetchTestStations()
            onStationsChanged(myStations, false, false)

            // stop listening for location updates
            if(mLocationAdapter != null)
                mLocationAdapter?.unsubscribeLocationListener(this)
        }else{

            mDatabase?.invalidateNonFavoritedStations()
            if(mLocationAdapter != null) {
                mLocationAdapter?.subscribeLocationListener(this, null, distanceThreshold)
                mLocationAdapter?.startLocationTracking(null)
            }
            retrieveStations(true, null)
        }
    }

    /**
     * A requested sub-channel of 0 also matches stations stored with -1. Ids of 0 or less match
     * the first local non-HD station at that frequency; positive ids must match both id and
     * frequency. On a miss, a negative id creates and stores a placeholder as the current station,
     * while 0 or a positive id returns the stored current station. An empty list returns a
     * placeholder with empty call letters.
     */
    override fun retrieveStationInfo(
        publicStationId: Int,
        freq: Int,
        sub: Int
    ) : StationInfo{
        var returnable: StationInfo?


        if(myStations.isEmpty()) return "".generateEmptyStation(
            freq,
            sub
        )

        // match does not return hd channel
        returnable = when {
            publicStationId <= 0 -> myStations.firstOrNull {
                it.frequencyHz == freq &&
                        (it.frequencySubChannel == sub || (sub == 0 && it.frequencySubChannel == -1)) &&
                        it.isLocal &&
                        !it.isHdChannel
            }
            else -> myStations.firstOrNull {
                it.publicStationID == publicStationId &&
                        it.frequencyHz == freq &&
                        (it.frequencySubChannel == sub || (sub == 0 && it.frequencySubChannel == -1))
            }

        }

        if (returnable == null) {

            val appUsageProperties = AppUsageProperties.getInstance()
            if (publicStationId < 0) {
                returnable = "".generateEmptyStation(
                    freq,
                    sub
                )
                appUsageProperties.stationInfo = returnable
            } else {

                returnable = AppUsageProperties.getInstance().stationInfo
            }
        }
        // Covers a null current station in AppUsageProperties.
        if (returnable == null) returnable = StationInfo()

        return returnable
    }

    /**
     * The id is the negated frequency, for example 1000 gives -1000, so lookups by such an id take
     * the frequency-matching branch of retrieveStationInfo. The receiver string becomes the call
     * letters, the station is marked local and not valid, and fromNoData follows the current mode.
     */
    override fun String.generateEmptyStation(
        freq: Int, sub: Int
    ): StationInfo {
        val station = StationInfo()
        station.frequencyHz = freq
        station.deliverType = 1
        station.frequencySubChannel = sub
        station.actualFrequencySubChannel = sub
        station.publicStationID = -freq

        station.callLetters = this
        station.imageURLHiRes = ""
        station.genre = ""
        station.imageURL = ""
        station.description = ""
        station.slogan = ""
        station.endpoint = ""
        station.headline = ""
        station.headlineText = ""
        station.market = ""
        station.formatGroup = ""
        station.isValid = false
        station.fromNoData = mIsNoDataMode
        station.isFavorited = false
        station.lastListened = 0L
        station.isLocal = true
        return station
    }


    /**
     * With mCurrentLocation cleared, the next valid location update passes the distance check. The
     * forced refresh is dropped if another request is still running.
     */
    override fun setUpFixedLocation(zipCodeLocation: Location) {
        Log.d(TAG, "onLocationChanged")
        mCurrentLocation = null
        retrieveStations(true, zipCodeLocation)

    }

    /**
     * Uses the adapter's current location when GPS is enabled, otherwise the zip code location
     * stored in AppPreferences.
     */
    override fun retrieveCurrentLocation(): Location? {
        return if (mLocationAdapter != null && LocationUtil.isGpsEnabled(null)) {
            mLocationAdapter?.currentLocation
        } else {
            AppPreferences.getInstance().zipCodeLocation
        }
    }


    /**
     * Null when no location adapter is set.
     */
    override fun retrieveDeviceLocation(): android.location.Location? {
        val adapter = mLocationAdapter
        return if (adapter == null) null else adapter.deviceLocation
    }

    /**
     * Without an adapter, returns the string "0".
     */
    override fun retrieveLocSpeed(): String {
        return if (mLocationAdapter != null)
            mLocationAdapter!!.locSpeed
        else
            "0"
    }

    /**
     * Without an adapter, returns the string "0".
     */
    override fun retrieveLocHAccuracy(): String {
        return if (mLocationAdapter != null)
            mLocationAdapter!!.locHAccuracy
        else
            "0"
    }

    /**
     * isStationUpdateStarted belongs to the class, not an instance. onLocationChanged reads it and
     * ignores every location update while it is true.
     */
    companion object {
        private var TAG = "StationProvider"
        var isStationUpdateStarted = false
    }

    /**
     * Each returned station is flagged as a new insert and stored on its own, and a failed insert
     * is logged and skipped. The listener is told after the whole batch, and errors are printed.
     * The subscription is not kept, so it cannot be cancelled here.
     */
    @SuppressLint("CheckResult")
    override fun updateRecommendedStations(
        selectedGenreList: String,
        selectedArtistList: String
    ) {
        mTagAPI?.getRecommendedStations(selectedGenreList,selectedArtistList)?.apply {
            subscribeOn(io())?.apply {
            observeOn(Schedulers.computation())?.subscribe({
                for (station in it) {
                    try {
                        station.isNewInsert = true
                        mDatabase?.putStationInfo(station, -1, false)
                    } catch (e: Exception) {
                        Log.e("Exception in databaseStoreNewStations", e.message)
                    }
                }
                mEventListener?.onStationUpdateByEndPointType()
            }, {
                it.printStackTrace()
            })
        }
        }
    }
    /**
     * Runs only when CountryManager reports a US-only country code. The top-40 flag is saved
     * before the stations are stored, then the "ALL" list is reloaded, which publishes it through
     * fetchStationsByType.
     */
    @SuppressLint("CheckResult")
    override fun makeRequestForHotStations() {
        if(CountryManager.isCountryCodeOnlyUs()) {
            mTagAPI?.getTop40Stations()?.apply {
                subscribeOn(io())?.apply {
                        observeOn(Schedulers.computation())?.subscribe({
                            AppPreferences.getInstance()
                                .saveValueAndKey(AppPreferences.IS_TOP_40_LOADED, true)
                            for (station in it) {
                                try {
                                    station.isNewInsert = true
                                    mDatabase?.putStationInfo(station, -1, false)
                                } catch (e: Exception) {
                                    Log.e("Exception in databaseStoreNewStations", e.message)
                                }
                            }
                            fetchStationsByType("ALL").subscribe()
                        }, {
                            it.printStackTrace()
                        })
                }
            }
        }
    }

    /**
     * The database is read on the computation scheduler and the map runs on the main thread. Every
     * type except "recommended" replaces myStations and publishes it as a non-network update.
     * Without a database an empty list is emitted and nothing is published.
     */
    override fun fetchStationsByType(endPointType: String) : Observable<ArrayList<StationInfo>>{
        return mDatabase?.fetchRecommendedStations(endPointType)
            ?.subscribeOn(Schedulers.computation())
            ?.observeOn(mainThread())
            ?.map {
                if(endPointType != "recommended") {
                    myStations = it
                    onStationsChanged(myStations, false, false)
                }
                it
            }
            ?: Observable.just(ArrayList<StationInfo>())
    }

}
