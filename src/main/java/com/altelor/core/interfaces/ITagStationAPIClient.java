/*
 * Declares the client for the station and event web API. Configuration calls set a URL override,
 * the device ID, registration info, a caching ID and the REST client. The remaining calls fetch
 * genres, artists, stations, postal code locations, current and recent events, news feeds and
 * emergency alerts, or send reports, device registration and feed preferences. Some return results
 * directly and may throw, while others return RxJava Observable or Single values that deliver
 * results later.
 */
package com.altelor.core.interfaces;

import com.altelor.core.objects.ArtistList;
import com.altelor.core.objects.DeviceRegistrationInfo;
import com.altelor.core.objects.DeviceState;
import com.altelor.core.objects.GdPrApprovalObject;
import com.altelor.core.objects.GenreArtist;
import com.altelor.core.objects.Location;
import com.altelor.core.objects.NewsFeedPreferenceUpdate;
import com.altelor.core.objects.NewsItem;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.PostalCodeInfo;
import com.altelor.core.objects.Response;
import com.altelor.core.objects.StationInfo;
import com.altelor.core.web.InvalidZipException;
import com.altelor.core.web.NetworkException;
import com.altelor.core.web.TagStationAPIClient;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public interface ITagStationAPIClient {
    void overrideDefaultURL(String url);

    void withDeviceID(String deviceID);

    void withDeviceRegistrationInfo(DeviceRegistrationInfo deviceRegistrationInfo);

    /**
     * Unlike the void withDeviceID and withDeviceRegistrationInfo, this method and withRestClient
     * return a concrete TagStationAPIClient.
     */
    TagStationAPIClient withCachingID(String dist);

    ArrayList<GenreArtist> getGenres() throws Exception;

    ArrayList<StationInfo> getStations(Location location, boolean includePCD);

    Observable<ArrayList<StationInfo>> getTop40Stations();

    Observable<ArrayList<StationInfo>> getRecommendedStations(String userId, String countryCode);

    Observable<StationInfo> getStationSearch(Location location, String query);

    /**
     * Declares NetworkException and InvalidZipException as separate checked failures, in line with
     * the invalid-zip and no-network callbacks of IPostalCodeInfoListener.
     */
    PostalCodeInfo getLocationByPostalCode(String postalCode, String countryCode) throws NetworkException, InvalidZipException;

    /**
     * Returns the event directly, while getCurrentEvent with the same location and options
     * parameters returns an Observable.
     */
    NextRadioEventInfo getCurrentEventWithCards(Location location, int options);

    Observable<NextRadioEventInfo> getCurrentEvent(Location location, int options);

    Observable<StationInfo> getCurrentStationStatus(Location location, StationInfo station);

    Single<StationInfo> getStreamMetadataCurrentEvent(StationInfo station, String countryCode, String appInstanceType);

    boolean report(String eventId, String rTopic, String reason, String reasonText);

    List<NextRadioEventInfo> getRecentlyPlayed(Location location, int i);

    TagStationAPIClient withRestClient(IRestClient restclient);

    Observable<NextRadioEventInfo> getRecentEventCta(String eventID);

    DeviceRegistrationInfo registerDevice(DeviceState deviceState) throws Exception;

    ArtistList getArtists(int n) throws Exception;

    //GDPR
    GdPrApprovalObject initForGDPRState(String gdpr);

    /**
     * The overload below takes an extra feedId string; this one takes only the location.
     */
    Observable<NewsItem> getNewsFeedUpdate(Location location);

    Observable<NewsItem> getNewsFeedUpdate(Location location, String feedId);

    Observable<Response> updateNewsFeedPreferences(String feedId, NewsFeedPreferenceUpdate update);

    Observable<NewsItem> getEmergencyAlerts(String feedId);
}
