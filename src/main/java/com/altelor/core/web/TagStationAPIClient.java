/*
 * Wraps the station-data web API for the app, turning each call into a REST request and parsing
 * the JSON reply with Gson into station, event, news, registration and location objects. Every
 * request goes through createRestClient, which points the client at the URL, adds coordinates when
 * a usable location is given, and stamps on the device identity, language, country and Accept
 * headers. The device ID and caching group stored by withDeviceRegistrationInfo go out on every
 * later request, so registration should be applied before the other calls. Most methods catch
 * their own failures and return an empty object or list; the Rx variants defer the network work
 * until subscription.
 */
package com.altelor.core.web;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.altelor.core.Log;
import com.altelor.core.dependencies.IPreferenceStorage;
import com.altelor.core.interfaces.IRestClient;
import com.altelor.core.interfaces.ITagStationAPIClient;
import com.altelor.core.objects.ArtistList;
import com.altelor.core.objects.DeviceRegistrationInfo;
import com.altelor.core.objects.DeviceState;
import com.altelor.core.objects.GdPrApprovalObject;
import com.altelor.core.objects.GenreArtist;
import com.altelor.core.objects.Location;
import com.altelor.core.objects.NewsFeedPreferenceUpdate;
import com.altelor.core.objects.NewsFeedResponse;
import com.altelor.core.objects.NewsItem;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.PostalCodeInfo;
import com.altelor.core.objects.Response;
import com.altelor.sdk.androidSDK.data.RequestMethod;
import com.altelor.core.objects.StationInfo;
import com.altelor.core.serialization.Request;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.deviceinfo.CountryManager;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every URL template starts with a %s for the host, so String.format always takes mHostURL as its
 * first argument and the endpoint values after it; with host "H/", CURRENT_EVENT and station 5
 * become "H/api/v2.1/stations/5/events/current".
 */
public class TagStationAPIClient implements ITagStationAPIClient {

    ////////////////////////////////////////////////////////////////////
    // Private
    ////////////////////////////////////////////////////////////////////
    private static final String TAG = "TagStationWebServiceClient";
    /**
     * Path prefix for the initialization endpoint; the host fills its %s.
     */
    private static final String SDK_VERSION = "%ssdk/v1.0/";
    /**
     * Path prefix for all other endpoints; the host fills its %s and must end with a slash,
     * because the template adds none.
     */
    private static final String API_VERSION = "%sapi/v2.1/";
    private static final String HEADER_LAST_UPDATED = "last_updated";
    private static final String VERSION = "2";
    /**
     * Public and not final, so other code can change the client_version value stamped on later
     * requests.
     */
    public static String CLIENT_VERSION = "2492";
    public static final String CLIENT_NAME = "nr_android";
    private static final String REGISTER_DEVICE = API_VERSION + "device/register";
    private static final String RECENTLY_PLAYED_FORMAT = API_VERSION + "stations/%s/events/recent";
    private static final String RECENTLY_CTA = API_VERSION + "events/%s";
    private static final String CURRENT_EVENT = API_VERSION + "stations/%s/events/current";
    private static final String PublicStations = API_VERSION + "stations/local?demo=%s";
    private static final String Report = API_VERSION + "device/report";
    /**
     * The country fills the second %s and the SDK version the third, giving for example
     * "...initialization?country=US&sdkVersion=nextradio-android-3".
     */
    private static final String initialization = SDK_VERSION + "initialization?country=%s&sdkVersion=nextradio-android-%s" ;
    private static final String RECOMMENDED_STATIONS = API_VERSION + "stations/recommended?genres=%s&artists=%s";
    private static final String STATION_SEARCH_FORMAT = API_VERSION + "stations/search?doArtistSearch=true&filter=%s";
    private static final String TOP_STATIONS = API_VERSION + "stations/top";
    /**
     * The page size is fixed at 50, so the caller only picks the page index.
     */
    private static final String TOP_ARTIST = API_VERSION + "artists/top?pageIndex=%s&pageSize=50";
    private static final String GENRE_LIST = API_VERSION + "genres";
    /**
     * Arguments go in as postal code first, then country, so the path reads
     * postalcode/{zip}/{country} even though getLocationByPostalCode takes the country first.
     */
    private static final String GetPostalCodeInfo = API_VERSION + "locations/postalcode/%s/%s";
    private static final String NEWS_FEED = API_VERSION + "newsfeed";
    private static final String NEWS_FEED_FOR_ID = API_VERSION + "newsfeed/%s";
    private static final String NEWS_FEED_PREFERENCES = API_VERSION + "newsfeed/%s/preferences";
    private static final String NEWS_FEED_ALERTS = API_VERSION + "newsfeed/%s/alerts";
    private static final String GET_CURRENT_EVENT_STREAM = API_VERSION+"stations/%s/events/current/lookup?lookupArtist=%s&lookupTitle=%s";

    /**
     * When this is set, createRestClient reuses this one instance for every request instead of
     * building a new RestClient2.
     */
    private IRestClient injectedRestClient = null;
    private String mHostURL;

    /**
     * Test mode skips analytics and the country header, and sends identity values as params
     * instead of headers.
     */
    private boolean isTestRunning;

    private final IPreferenceStorage prefStorage;
    /**
     * Sent as the CachingGroup param or the ts_caching_group header; it stays null until
     * withCachingID or withDeviceRegistrationInfo sets it.
     */
    private String mCachingID;
    /**
     * Sent as "tsd" on every request; registerDevice also reads it to choose between POST and PUT.
     */
    private String mDeviceID;


    /////////////////////////////////////////////////////////////////////
    // Constructor
    /////////////////////////////////////////////////////////////////////
    public TagStationAPIClient(String url, IPreferenceStorage prefStorage) {
        mHostURL = url; // host url
        this.prefStorage = prefStorage;

    }

    /////////////////////////////////////////////////////////////////////
    // Public
    /////////////////////////////////////////////////////////////////////

    public TagStationAPIClient withRestClient(IRestClient iRestClient){
        // Returns this so the with... setters can be chained after the constructor.
        injectedRestClient = iRestClient;
        return this;
    }

    public TagStationAPIClient withCachingID(String id)
    {
        mCachingID = id;
        return this;
    }

    public TagStationAPIClient withAPIHost(String apiHost)
    {
        mHostURL = apiHost;
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it can't be chained.
     */
    public void withDeviceID(String id)
    {
        mDeviceID = id;
    }

    @Override
    public void withDeviceRegistrationInfo(DeviceRegistrationInfo deviceRegistrationInfo) {
        // Copies the caching group and TSD from a registration reply into the fields that are
        // stamped on every later request.
        withCachingID(deviceRegistrationInfo.cachingGroup);
        withDeviceID(deviceRegistrationInfo.TSD);
    }

    public TagStationAPIClient withTestIntegration(boolean isTestRunning){
        this.isTestRunning = isTestRunning;
        return this;
    }

    @Override
    public void overrideDefaultURL(String apiHost) {
        withAPIHost(apiHost);
    }

    /**
     * A new Gson is built per parse, with DateDeserializer registered so Date fields in replies go
     * through it.
     */
    private Gson buildGson() {
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .create();
        return gson;
    }

    @Override
    public Single<StationInfo> getStreamMetadataCurrentEvent(StationInfo stationInfo, String PiServiceId, String PiFreq) {

            // The work runs on subscription; a null result or any error becomes a StationInfo
            // whose stream type is the string "null". The fallback for onErrorReturnItem is built
            // once, when the chain is assembled.
            return Single.fromCallable(()-> getCurrentEventForStream(stationInfo,PiServiceId,PiFreq))
                    .map(returnedStationInfo -> {
                        if(returnedStationInfo == null){                //It should not be hit! just in case to avoid NPE
                            return emptyStationInfo();
                        }
                        return returnedStationInfo;
                    }).onErrorReturnItem(emptyStationInfo());

    }

    /**
     * The stream type "null" is the marker this class uses for "no event"; callers can check for
     * it instead of a null reference.
     */
    private StationInfo emptyStationInfo(){
        StationInfo stationInfo = new StationInfo();
        stationInfo.setStreamType("null");//return empty event if error
        return stationInfo;
    }

    @Override
    public Observable<StationInfo> getStationSearch(Location location, String searchquery) {
        // The whole search list is fetched in one call and then emitted item by item; a failed
        // search or a reply with no data list ends the stream with an error instead of an empty
        // list.
        return Observable.fromCallable(()->searchForStations(location, searchquery)).flatMap(Observable::fromIterable)
                .map(stationInfo -> {
                    if(stationInfo == null){                //It should not be hit! just in case to avoid NPE
                        return emptyStationInfo();
                    }
                    return stationInfo;
                });
    }

    @Override
    public Observable<NextRadioEventInfo> getRecentEventCta(String trackId) {
        // A missing event is swapped for a blank NextRadioEventInfo so subscribers get a non-null
        // item.
        return Observable.fromCallable(() -> getRecentEventCtaData(trackId))
                .map(nextRadioEventInfo -> {
                    if(nextRadioEventInfo != null){
                        return nextRadioEventInfo;
                    }else{
                        return new NextRadioEventInfo();
                    }
                });
    }

    @Override
    public Observable<ArrayList<StationInfo>> getRecommendedStations(String genres,
                                                                     String artists) {
        String tempURL = RECOMMENDED_STATIONS;
        // The genres and artists strings go into the query as given, with no URL-encoding, so
        // callers must pass them already encoded.
        final String restURL = String.format(tempURL,  mHostURL, genres, artists);

        // Errors never reach the subscriber, because requestForStationsList returns an empty list
        // on failure.
        return Observable.fromCallable(() -> requestForStationsList(createRestClient(restURL, null),
                "recommended"))
                .map(stationInfos -> stationInfos);
    }



    @Override
    public Observable<ArrayList<StationInfo>> getTop40Stations() {
        String tempURL = TOP_STATIONS;
        final String restURL = String.format(tempURL,  mHostURL);

        // TOP_STATIONS has only the host placeholder; the "top40" type marks each station returned
        // as a top-40 station.
        return Observable.fromCallable(() -> requestForStationsList(createRestClient(restURL, null),
        "top40"))
                .map(stationInfos -> stationInfos);
    }

    @Override
    public ArrayList<StationInfo> getStations(Location location, boolean isSchedulerCall) {

        if(!isTestRunning) {
            AnalyticHelper.getInstance().recordUserAttributes(AnalyticEvents.localStationsRetrieved, true);
        }

        String tempURL = PublicStations;
        // The boolean fills the demo query value, so a scheduler call requests
        // "stations/local?demo=true".
        final String restURL = String.format(tempURL, mHostURL, isSchedulerCall);
        IRestClient restClient = createRestClient(restURL, location);

        // This runs synchronously on the caller's thread and returns an empty list if the request
        // or parsing fails.
        return requestForStationsList(restClient, "local");
    }

    private List<StationInfo> searchForStations(Location location, String searchQuery) throws Exception {

         // URLEncoder encodes the form way, so "rock fm" is sent as "rock+fm".
         String encodedQuery = URLEncoder.encode(searchQuery, "UTF-8");

        String tempURL = STATION_SEARCH_FORMAT;
        final String restURL = String.format(tempURL, mHostURL, encodedQuery);
        IRestClient restClient = createRestClient(restURL, location);
        String response = restClient.ExecuteForString(RequestMethod.GET);
        Type classType = new TypeToken<Request<ArrayList<StationInfo>>>(){}.getType();
        Request<ArrayList<StationInfo>> result = buildGson().fromJson(response, classType);

        // Search results go through the same fix-ups as the local list but are flagged
        // isFavoritedFromSearch.
        return getStationsList(result.getData(), true, "local");

    }




    /**
     * The second argument fills lookupArtist and the third fills lookupTitle, both URL-encoded;
     * the location always comes from the SDK's current location, not from the caller.
     */
    private StationInfo getCurrentEventForStream(StationInfo stationInfo, String PI_PsServiceName, String PI_PsBlockToken){

        try{



            String urlTemplate = GET_CURRENT_EVENT_STREAM;

            PI_PsServiceName = URLEncoder.encode(PI_PsServiceName, "UTF-8" );
            PI_PsBlockToken = URLEncoder.encode(PI_PsBlockToken, "UTF-8" );

            final String restURL = String.format(urlTemplate,mHostURL, stationInfo.publicStationID,PI_PsServiceName,PI_PsBlockToken);
            IRestClient restClient = createRestClient(restURL, NextRadioAndroid.getInstance().getCurrentLocation());
            // Unlike most calls here, this reads the body of the full Execute response rather than
            // using ExecuteForString.
            String responseBody = restClient.Execute(RequestMethod.GET).body;
            Type classType = new TypeToken<Request<StationInfo>>(){}.getType();
            Request<StationInfo> result = buildGson().fromJson(responseBody, classType);

            return result.getData();

        }catch (Exception exception){

        }
        // Reached only when an exception was swallowed above; it builds the same "null"
        // stream-type marker as emptyStationInfo.
        StationInfo stationInfo1 = new StationInfo();
        stationInfo1.setStreamType("null");//return empty event if error

        return  stationInfo1;
    }
    /**
     * Used for the genre list; the reply is wrapped in a Request envelope and only its data list
     * is returned. Errors are passed to the caller.
     */
    private ArrayList<GenreArtist> getGenreArtist(String tempURL) throws Exception {
        final String restURL = String.format(tempURL, mHostURL);
        IRestClient restClient = createRestClient(restURL, null);
        String response = restClient.ExecuteForString(RequestMethod.GET);
        Type classType = new TypeToken<Request<ArrayList<GenreArtist>>>(){}.getType();
        Request<ArrayList<GenreArtist>> result = buildGson().fromJson(response, classType);
        return result.getData();
    }

    /**
     * The index fills pageIndex; this reply is parsed straight into ArtistList, with no Request
     * envelope.
     */
    private ArtistList getArtistList(String tempURL, int index) throws Exception {
        final String restURL = String.format(tempURL, mHostURL, index);
        IRestClient restClient = createRestClient(restURL, null);
        String response = restClient.ExecuteForString(RequestMethod.GET);
        return buildGson().fromJson(response, ArtistList.class);
    }

    @Override
    public ArtistList getArtists(int index) throws Exception {
        return getArtistList(TOP_ARTIST, index);
    }

    @Override
    public ArrayList<GenreArtist> getGenres() throws Exception {
        return getGenreArtist(GENRE_LIST);
    }

    @Override
    public Observable<NextRadioEventInfo> getCurrentEvent(Location location, int stationID) {
      // Runs getCurrentEventInfo on subscription; that method never throws, so this stream emits
      // one event object even after a failure.
      return Observable.fromCallable(() -> getCurrentEventInfo(location, stationID)).map(nextRadioEventInfo -> nextRadioEventInfo);

    }

    @Override
    public NextRadioEventInfo getCurrentEventWithCards(Location location, int stationID) {
        return getCurrentEventInfo(location, stationID);
    }

    @Override
    public Observable<StationInfo> getCurrentStationStatus(Location location, StationInfo stationInfo) {

        // Merges the fetched event into the caller's own StationInfo, so the object passed in is
        // changed, not copied.
        return Observable.fromCallable(() -> getCurrentEventWithCards(location, stationInfo.publicStationID))
                .map(nextRadioEventInfo -> {
                    if(nextRadioEventInfo !=null) {
                        stationInfo.setCurrentEvent(nextRadioEventInfo);
                        if (nextRadioEventInfo.stationInfo != null) {
                            // Keeps the additional content from the station the server returned
                            // before that reference is replaced below.
                            stationInfo.setAdditionalContent(nextRadioEventInfo.stationInfo.getAdditionalContent());
                        }
                        // Points the event back at the caller's station, linking station and event
                        // both ways.
                        nextRadioEventInfo.stationInfo = stationInfo;
                    }
                    return stationInfo;
                })
                .share();

    }


    /**
     * Has three outcomes: the server's current event with its station attached; a blank event
     * carrying the station when the station has no current event; or a blank event with no station
     * when the reply is empty or anything throws.
     */
    private NextRadioEventInfo getCurrentEventInfo(Location location, int stationID) {


        NextRadioEventInfo eventInfo = new NextRadioEventInfo();

        try {
            String tempURL = CURRENT_EVENT;
            final String restURL = String.format(tempURL, mHostURL, stationID);
            IRestClient restClient = createRestClient(restURL, location);
            String response = restClient.ExecuteForString(RequestMethod.GET);
            Type classType = new TypeToken<Request<StationInfo>>() {
            }.getType();
            Request<StationInfo> result = buildGson().fromJson(response, classType);

            if ((result != null) && (result.getData()!=null)) {
                if(result.getData().getCurrentEvent() !=null){
                    NextRadioEventInfo nextRadioEventInfo = result.getData().getCurrentEvent();
                    nextRadioEventInfo.stationInfo = result.getData();
                    return nextRadioEventInfo;
                }else{
                    eventInfo.stationInfo = result.getData();
                    return eventInfo;
                }

            }
        } catch (Exception ex) {
            try{
                ex.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return new NextRadioEventInfo();
    }

    /**
     * Looks up one event by track ID; if the request or parsing fails, it returns a blank event
     * rather than throwing.
     */
    private NextRadioEventInfo getRecentEventCtaData(String trackId) {

        try {
            String tempURL = RECENTLY_CTA;
            final String restURL = String.format(tempURL, mHostURL, trackId);
            IRestClient restClient = createRestClient(restURL, null);
            String response = restClient.ExecuteForString(RequestMethod.GET);

            Type classType = new TypeToken<Request<NextRadioEventInfo>>() {
            }.getType();
            Request<NextRadioEventInfo> result = buildGson().fromJson(response, classType);

            return result.getData();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return new NextRadioEventInfo();
    }

    /**
     * Sends identity and client details as request params; only the test-mode path of
     * stampRequestAsHeaders uses it.
     */
    private void stampRequest(IRestClient request)
    {
        request.AddParam("tsd", mDeviceID);
        request.AddParam("version", VERSION);
        request.AddParam("client_version", CLIENT_VERSION);
        request.AddParam("client_name", CLIENT_NAME);
        request.AddParam("CachingGroup", mCachingID);
        addLanguageHeader(request);
    }

    private void stampRequestAsHeaders(IRestClient request)
    {
        if(isTestRunning) {
            // In test mode the identity goes out as params, and the early return skips the header
            // form below.
            stampRequest(request); // currently, we need this line so that we can continue to work with our simulated test framework.
            return;
        }

        request.AddHeader("tsd", mDeviceID);
        request.AddHeader("version", VERSION);
        request.AddHeader("client_version", CLIENT_VERSION);
        request.AddHeader("client_name", CLIENT_NAME);
        // The caching group uses the header name ts_caching_group here but the param name
        // CachingGroup in stampRequest.
        request.AddHeader("ts_caching_group", mCachingID);
        addLanguageHeader(request);
    }

    private void addLanguageHeader(IRestClient request){
        // Sends only the language part of the default locale, for example "en" for an English-US
        // device.
        request.AddHeader("Accept-Language", Locale.getDefault().getLanguage());
        addCountryHeader(request);
    }

    private void addCountryHeader(IRestClient request){
        if(!isTestRunning) {
            request.AddHeader("CountryISO", CountryManager.INSTANCE.getDeviceCountryCode());
        }
    }

    /**
     * Coordinates are sent as headers in their default string form, for example "-122.4".
     */
    private void addHeaders(IRestClient request, Location location) {

        if (location != null) {
            request.AddHeader("longitude", String.valueOf(location.getLongitude()));
            request.AddHeader("latitude", String.valueOf(location.getLatitude()));
        }
    }

    private IRestClient createRestClient(String restURL, Location location) {
        IRestClient restClient ;
        // an injected client takes precedence over a newly created one
        restClient = (injectedRestClient ==null)? new RestClient2(mHostURL, isTestRunning):injectedRestClient ;

        restClient.setURL(restURL);
        // Params are cleared before any are added, so callers that add params (registerDevice,
        // report) must do so after this method returns.
        restClient.ClearParams();
        // A latitude of exactly 0 counts as no location, so no coordinate headers are sent for it.
        if (location != null && location.getLatitude() != 0)
            addHeaders(restClient, location);
        stampRequestAsHeaders(restClient);
        restClient.AddHeader("Accept", "application/json");
        return restClient;
    }

    /**
     * The stationType string is passed on to updateStationsType; any failure, including a reply
     * with no data list, is logged with the URL and turns into an empty list.
     */
    private ArrayList<StationInfo> requestForStationsList(IRestClient restClient,
                                                          String stationType) {
        try {
            String response = restClient.ExecuteForString(RequestMethod.GET);
            Type classType = new TypeToken<Request<ArrayList<StationInfo>>>() {
            }.getType();
            Request<ArrayList<StationInfo>> result = buildGson().fromJson(response,
                    classType);
            return getStationsList(result.getData(), false, stationType);
        }  catch (Exception exception) {
            Log.d("retrieveStations Exception", exception.getMessage() + "URL " + restClient.getUrl());
            return new ArrayList<>();   //return empty list if error
        }
    }

    /**
     * Changes each station in place and returns the same list. The subchannel is stored
     * zero-based: a server value of 2 becomes 1, and the original 2 is kept as the actual
     * subchannel.
     */
    private ArrayList<StationInfo> getStationsList(ArrayList<StationInfo> result,
                                                   boolean isFavoritedFromSearch,
                                                   String stationType) {
        for (StationInfo station : result) {
            station = updateStationsType(station, stationType);
            station.setActualFrequencySubChannel(station.getFrequencySubChannel());
            int frequencySubChannel = station.getFrequencySubChannel() - 1;
            station.isFavoritedFromSearch = isFavoritedFromSearch;
            // Stations with a stream URL always get subchannel 0, whatever the server sent.
            if (station.getStreamUrl() != null)
                frequencySubChannel = 0;

            if (station.getFmDeliverType() == 3) {
                // For delivery type 3 the server frequency is multiplied by 1000, for example
                // 101100 becomes 101100000.
                station.setFrequencyHz(station.getFrequencyHz() * 1000);
            }

            station.setFrequencySubChannel(frequencySubChannel);
        }
        return result;
    }

    private StationInfo updateStationsType(StationInfo station, String type) {
        // Only "recommended" and "top40" set a flag; "local" or any other type leaves the station
        // unchanged.
        switch (type) {
            case "recommended":
                station.isRecommendedStation = true;
                break;

            case "top40":
                station.isTop40Station = true;
                break;
        }
        return station;
    }


    @Override
    public GdPrApprovalObject initForGDPRState(String sdkVersion) {

        GdPrApprovalObject gdPrObject = new GdPrApprovalObject();

        String tempURL = initialization;
        // The initialization URL takes the device country code and the given SDK version.
        final String restURL = String.format(tempURL, mHostURL, CountryManager.INSTANCE.getDeviceCountryCode(), sdkVersion);

        try{
            IRestClient restClient = createRestClient(restURL,null);
            String response = restClient.ExecuteForString(RequestMethod.GET);
             gdPrObject = buildGson().fromJson(response, GdPrApprovalObject.class);
            // The stored flag records whether the GDPR state came from the server (true) or from
            // the local fallback (false).
            AppPreferences.getInstance().saveValueAndKey(AppPreferences.DO_WE_HAVE_GDPR,true);

        }catch (Exception e){
            e.printStackTrace();
            // On failure the result is a blank object that is approved only when the device
            // country is allowed.
            if(CountryManager.INSTANCE.isAppAllowedForThisCountry()){
                gdPrObject.setGdprApproved(true);
            }
            AppPreferences.getInstance().saveValueAndKey(AppPreferences.DO_WE_HAVE_GDPR,false);

        }

        return gdPrObject;
    }




    @Override
    public DeviceRegistrationInfo registerDevice(DeviceState ds) {
        // registration is always requested over https
        String secureHostURL = mHostURL.replaceFirst("^http://", "https://");
        // The https host is used only for this URL; the fallback RestClient2 is still built with
        // the unmodified mHostURL.
        IRestClient restClient = createRestClient(String.format(REGISTER_DEVICE, secureHostURL), null);


        // These params are added after createRestClient, which clears params, so they are not
        // wiped before sending.
        restClient.AddParam("brand", ds.brand);
        restClient.AddParam("device", ds.device);
        restClient.AddParam("manufacturer", ds.manufacturer);
        restClient.AddParam("model", ds.model);
        restClient.AddParam("carrier", ds.carrier);
        restClient.AddParam("other_info", ds.otherInfo);
        restClient.AddParam("fmapi", ds.fmAPI);
        restClient.AddParam("country", ds.countryCode);
        restClient.AddParam("locale", ds.language);
        restClient.AddParam("ad_id", ds.adID);
        restClient.AddParam("system_version", ds.systemVersion);
        restClient.AddParam("nextradio_version", ds.nextRadioVersion);
        restClient.AddParam("mac_address", ds.macAddress);
        restClient.AddParam("preload",ds.preload);

        DeviceRegistrationInfo result = new DeviceRegistrationInfo();
        try {
            String response;
            // A missing, empty or "N/A" device ID means a first registration (POST); any other ID
            // re-registers the known device with PUT.
            if (mDeviceID==null || mDeviceID.isEmpty() || mDeviceID.equals("N/A")) {
                response = restClient.ExecuteForString(RequestMethod.POST);
            } else {
                // if we have a tsd device ID, use PUT
                response = restClient.ExecuteForString(RequestMethod.PUT);
            }
            result = buildGson().fromJson(response, DeviceRegistrationInfo.class);
            // The flag is set only when the reply parses; on failure the caller gets a blank
            // DeviceRegistrationInfo without it.
            result.isRegisteringFirstTime = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean report(String type, String channel, String position, String details) {
        // Report fields go in as params after createRestClient has cleared old ones; the result is
        // true only if the POST response reports success, and false on any exception.
        IRestClient restClient = createRestClient(String.format(Report, mHostURL), null);
        restClient.AddParam("type", type);
        restClient.AddParam("channel", channel);
        restClient.AddParam("position", position);
        restClient.AddParam("details", details);
        try {
            return restClient.Execute(RequestMethod.POST).wasSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public Observable<NewsItem> getNewsFeedUpdate(Location location) {
        return requestNewsItems(String.format(NEWS_FEED, mHostURL), location);
    }

    @Override
    public Observable<NewsItem> getNewsFeedUpdate(Location location, String feedId) {
        return requestNewsItems(String.format(NEWS_FEED_FOR_ID, mHostURL, feedId), location);
    }

    @Override
    public Observable<Response> updateNewsFeedPreferences(String feedId, NewsFeedPreferenceUpdate update) {
        return Observable.fromCallable(() -> {
            IRestClient restClient = createRestClient(String.format(NEWS_FEED_PREFERENCES, mHostURL, feedId), null);
            // The update object is sent as a JSON body in a PUT, and the raw Response is emitted
            // unchanged.
            restClient.setBody(buildGson().toJson(update));
            return restClient.Execute(RequestMethod.PUT);
        });
    }

    @Override
    public Observable<NewsItem> getEmergencyAlerts(String feedId) {
        // With no location, alert requests never carry coordinate headers.
        return requestNewsItems(String.format(NEWS_FEED_ALERTS, mHostURL, feedId), null);
    }

    /**
     * The feed's items ({"data": [{"foreign_id", "content"}]}), each content taking its foreign id.
     */
    private Observable<NewsItem> requestNewsItems(String restURL, Location location) {
        return Observable.fromCallable(() -> {
            IRestClient restClient = createRestClient(restURL, location);
            String response = restClient.ExecuteForString(RequestMethod.GET);
            Type classType = new TypeToken<Request<ArrayList<NewsFeedResponse>>>() {
            }.getType();
            Request<ArrayList<NewsFeedResponse>> result = buildGson().fromJson(response, classType);
            return result.getData();
        }).flatMapIterable(responses -> responses)
                .filter(NewsFeedResponse::isValid)
                .map(newsFeedResponse -> {
                    // Copies the wrapper's id onto the content before emitting it, so each
                    // NewsItem carries its feed ID; entries that fail isValid are dropped first.
                    newsFeedResponse.content.setId(newsFeedResponse.id);
                    return newsFeedResponse.content;
                });
    }

    @Override
    public PostalCodeInfo getLocationByPostalCode(String countryISO, String zipCode) throws NetworkException, InvalidZipException {

        PostalCodeInfo info = null;
        try {
            // Country and postal code are passed in reverse order to fit the template's path
            // order.
            final String url = String.format(GetPostalCodeInfo, mHostURL, zipCode, countryISO);
            IRestClient restClient = createRestClient(url, null);
            String response = restClient.ExecuteForString(RequestMethod.GET);
            info = buildGson().fromJson(response, PostalCodeInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getLocationByPostalCode invalidZipException:");
            // Every failure, including network errors, reaches the caller as InvalidZipException.
            throw new InvalidZipException();
        }

        return info;
    }


    @Override
    public List<NextRadioEventInfo> getRecentlyPlayed(Location location, int stationID) {

        try {
            String tempURL = RECENTLY_PLAYED_FORMAT;
            final String restURL = String.format(tempURL, mHostURL, stationID);
            IRestClient restClient = createRestClient(restURL, location);
            String response = restClient.ExecuteForString(RequestMethod.GET);
            Type classType = new TypeToken<Request<StationInfo>>() {
            }.getType();
            Request<StationInfo> result = buildGson().fromJson(response, classType);
            // Recent events come inside a StationInfo envelope; a missing station, or any other
            // error, gives an empty list.
            return result.getData().getRecentEvents();

        } catch (Exception exception) {
            Log.d("TAG Station: getRecentlyPlayed", exception.getMessage());
            return new ArrayList<>();
        }
    }
}
