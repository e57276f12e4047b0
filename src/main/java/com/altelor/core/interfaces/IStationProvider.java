/*
 * Declares the contract for a station provider: init takes the database, preferences, API client,
 * event listener and a demo-mode flag, and separate setters also take the database, the listener,
 * the location adapter and the mode flags. Station data comes back either directly as StationInfo
 * values or as RxJava streams, and several lookup and refresh methods return nothing.
 */
package com.altelor.core.interfaces;

import com.altelor.core.dependencies.IDatabaseAdapter;
import com.altelor.core.dependencies.ILocationAdapter;
import com.altelor.core.dependencies.INextRadioEventListener;
import com.altelor.core.dependencies.IPreferenceStorage;
import com.altelor.core.objects.DeviceState;
import com.altelor.core.objects.Location;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.ottos.NRRecentlyPlayed;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public interface IStationProvider
{
	void init(IDatabaseAdapter iNRDatabaseAdapter, IPreferenceStorage iNRPreferenceStorage, ITagStationAPIClient iNRAPIClient, INextRadioEventListener iNREventListener, boolean demoModeOn);

	void setDatabase(IDatabaseAdapter iNRDatabase);

	void setEventListener(INextRadioEventListener iNRevents);

	void setDemoMode(boolean demoMode);

    /**
     * Overloaded: one form is keyed on a station id with a reverse flag, the other on artist and
     * category strings.
     */
    void updateRecommendedStations(int stationID, boolean reverse);

	void updateRecommendedStations(String artist, String category);

	void startMonitoring(DeviceState deviceState);

	void setLocationAdapter(ILocationAdapter locationAdapter);

	void getStations(boolean manualRefreshRequest, Location location);

	void setFixedLocation(Location location);

    Location getCurrentLocation();

    void refreshHotStationsList();

    /**
     * Emits StationInfo items one at a time, whereas fetchStations emits whole ArrayLists.
     */
    Observable<StationInfo> getStreamStationSearch( Location location, final String searchTerms);

	void getFilteredStations();

	/**
	 * A Single, so it yields exactly one list or an error rather than a stream.
	 */
	Single<ArrayList<StationInfo>> getStationsFirstTime(Location location);

	Observable<ArrayList<StationInfo>> fetchStations( Location location );

    Observable<ArrayList<StationInfo>> fetchStationsByType( String type );

    Observable<StationInfo> getLocalStations();

	boolean putStation(StationInfo station);

	void setStationFavoriteStatus(int stationID, int dataType, int downloaded, int stationTuneStep, boolean favorite);

	int getPublicStationID( int dataType, int stationId );

	StationInfo getStationInfo(int stationTuneStep);

	StationInfo getStationInfo(int stationId, int stationType, int position);

	StationInfo generateEmptyStation(int stationStreamID, int publicStationID);

	void makeRequestForHotStations();

	boolean isLocationServiceAvailable();

	void resumeLocationTracking();

	void setLocationUpdateInterval(boolean fastUpdates);

	List<StationInfo> getFavoritedStations();

	/**
	 * Returns the platform android.location.Location, not the core Location type that the other
	 * location methods use.
	 */
	android.location.Location getDeviceLocation();

	/**
	 * Speed and horizontal accuracy come back as Strings rather than as numbers.
	 */
	String getLocSpeed();

	String getLocHAccuracy();

	void deleteStation(StationInfo stationInfo);

    Observable<NRRecentlyPlayed> getRecentlyPlayedList( StationInfo stationInfo );

    void setNoDataMode( boolean noDataMode );
}
