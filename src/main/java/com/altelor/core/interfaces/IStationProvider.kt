package com.altelor.core.interfaces

import com.altelor.core.dependencies.IDatabaseAdapter
import com.altelor.core.dependencies.ILocationAdapter
import com.altelor.core.dependencies.INextRadioEventListener
import com.altelor.core.dependencies.IPreferenceStorage
import com.altelor.core.objects.Location
import com.altelor.core.objects.NextRadioEventInfo
import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.ottos.NRRecentlyPlayed

import io.reactivex.Observable

import java.util.ArrayList

/**
 * init sets the database, preferences, API client, listener and no-data flag in one call; the
 * setUp methods below set some of the same things one at a time.
 */
interface IStationProvider {

    /**
     * station interaction:
     * this prepares the library for making calls and setting down adapters
     */
    fun init(databaseAdapter: IDatabaseAdapter, prefStorage: IPreferenceStorage, mTagStationAPI: ITagStationAPIClient, listener: INextRadioEventListener, isNoDataMode: Boolean)

    /**
     * this pulls the station data from the server and makes a local object
     */
    fun fetchStationsByType(endPointType: String): Observable<ArrayList<StationInfo>>

    fun setUpStationFavoriteStatus(info: StationInfo): Unit

    /**
     * this should make a request and handle a response
     */
    fun fetchStations(override: Location?): Observable<ArrayList<StationInfo>>

    /**
     * station monitoring:
     * these are the set of methods for monitoring stations
     */
    fun setUpLocationUpdateInterval(value: Boolean)

    fun startMonitoring()

    /**
     * Emits StationInfo items one by one, while the fetch methods emit whole ArrayLists.
     */
    fun retrieveLocalStations(): Observable<StationInfo>

    fun retrieveStations(forceNetwork: Boolean, locationOverride: Location?)

    fun putStation(eventInfo: NextRadioEventInfo, updateAllStations: Boolean)

    /**
     * Looks a station up by public id plus frequency and sub-channel. The return type is non-null,
     * so an implementation must return a StationInfo even when nothing matches.
     */
    fun retrieveStationInfo(publicStationId: Int, freq: Int, sub: Int): StationInfo

    /**
     * Overload keyed by the local station id alone, with the same non-null return.
     */
    fun retrieveStationInfo(stationId: Int): StationInfo

    /**
     * this returns the collection of favorited stations
     */
    fun favoritedStations(): List<StationInfo>

    fun deleteStation(station: StationInfo): Unit

    fun retrieveRecentlyPlayedList(station: StationInfo?): Observable<NRRecentlyPlayed>

    fun retrieveStreamStationSearch(search: String): Observable<StationInfo>

    /**
     * recommendation
     */
    fun updateRecommendedStations(selectedGenreList: String, selectedArtistList: String): Unit
    /**
     * Sets the recommended flag of one station by id. The other overload takes genre and artist
     * selections as Strings.
     */
    fun updateRecommendedStations(stationID: Int, isRecommended: Boolean): Unit
    fun makeRequestForHotStations(): Unit

    /**
     * these are the location adapter exclusive methods that should either be abstracted or added to the locationAdapter API
     */
    fun retrieveDeviceLocation(): android.location.Location?
    fun retrieveCurrentLocation(): Location?
    fun returnIfLocationServiceAvailable(): Boolean
    fun retrieveFilteredStations(): Unit
    fun setUpLocationAdapter(locationAdapter: ILocationAdapter): Unit

    /**
     * these are called to set up
     */
    fun setUpFixedLocation(zipCodeLocation: Location)
    fun setUpDatabase(mDBAdapter: IDatabaseAdapter)
    fun setUpEventListener(listener: INextRadioEventListener)

    /**
     * debug mode
     */
    fun setUpNoDataMode(isNoDataMode: Boolean)
    /**
     * init takes no demo flag, so within this interface this setter is the only way to set it.
     */
    fun setUpDemoMode(isDemoMode: Boolean)

    /**
     * updating
     */
    fun retrieveLocHAccuracy(): String
    /**
     * Returned as a String, like the horizontal accuracy above, not as a number.
     */
    fun retrieveLocSpeed(): String

    /**
     * additional testability features
     */
    fun String.generateEmptyStation(freq: Int, sub: Int): StationInfo

}
