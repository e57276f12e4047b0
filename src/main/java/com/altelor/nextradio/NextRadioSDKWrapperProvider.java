package com.altelor.nextradio;

import android.content.Context;

import com.altelor.core.interfaces.IEventReceivedListener;
import com.altelor.core.interfaces.IPostalCodeInfoListener;
import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.DeviceRegistrationInfo;
import com.altelor.core.objects.DeviceState;
import com.altelor.core.objects.EventAction;
import com.altelor.core.objects.Location;
import com.altelor.core.objects.NewsItem;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.ottos.NRRadioResult;
import com.altelor.nextradio.ottos.NRRecentlyPlayed;
import com.altelor.nextradio.ottos.NRStationListenEvent;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.deviceinfo.CountryManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's facade over the SDK: the radio and stream state flags, the event streams, location
 * and the actions, all through NextRadioAndroid.
 */
public class NextRadioSDKWrapperProvider {

    /**
     * True while a stream plays (set by the players and UserState).
     */
    public static boolean mStreamIsOn;
    /**
     * True while the FM radio plays; follows the radio results the app receives.
     */
    public static boolean mRadioIsOn;
    /**
     * Set by the presenters once the SDK init (registration) result is known.
     */
    public static boolean mHasInitialized;
    /**
     * The last current event the SDK announced.
     */
    public static NextRadioEventInfo mLastCurrentEvent;

    /**
     * FM radio results: playing (1), new frequency (3), stopped (2), in transition (4).
     */
    private static final int RADIO_PLAYING = 1;
    private static final int RADIO_STOPPED = 2;
    private static final int RADIO_NEW_FREQUENCY = 3;

    private static NextRadioSDKWrapperProvider _instance;

    private NextRadioSDKWrapperProvider() {
    }

    public static synchronized NextRadioSDKWrapperProvider getInstance() {
        if (_instance == null) {
            _instance = new NextRadioSDKWrapperProvider();
        }
        return _instance;
    }

    public static NextRadioSDKWrapperProvider getWrapperInstance() {
        return getInstance();
    }

    public static boolean isRadioOn() {
        return mRadioIsOn;
    }

    private static NextRadioAndroid sdk() {
        return NextRadioAndroid.getInstance();
    }

    public static EventAction getEventActionFromMap(NextRadioEventInfo event, String actionType, ActionPayload payload, Map<String, String> params) {
        return sdk().getEventActionFromMap(event, actionType, payload, params);
    }

    public static EventAction getEventActionFromMap(NextRadioEventInfo event, Context context, String actionType, ActionPayload payload, Map<String, String> params) {
        return sdk().getEventActionFromMap(event, actionType, payload, params);
    }

    /**
     * Starts the SDK (once) with the name of the FM radio implementation found on the device.
     */
    public void initSDK(Context context, String radioSourceName) {
        sdk().init(context, radioSourceName);
    }

    /**
     * Keeps the radio flag in step with the FM radio's results.
     */
    public void radioAction(NRRadioResult result) {
        if (result.action == RADIO_PLAYING || result.action == RADIO_NEW_FREQUENCY) {
            mRadioIsOn = true;
        } else if (result.action == RADIO_STOPPED) {
            mRadioIsOn = false;
        }
    }

    public boolean hasInitialized() {
        return sdk().isInitialized();
    }

    /**
     * FM tuning step in 100 kHz units: 200 kHz in the countries the app serves (the Americas' odd
     * decimal channels), 100 kHz elsewhere.
     */
    public int getTuneStepValue() {
        return CountryManager.INSTANCE.isAppAllowedForThisCountry() ? 2 : 1;
    }

    public boolean getNoDataMode() {
        return sdk().getNoDataMode();
    }

    // ------------------------------------------------------------------ radio and events

    /**
     * Tuning can come before any screen started the SDK (widgets, the radio service): it is
     * started first then.
     */
    public void startListeningToStation(int frequencyHz, int subChannel) {
        if (!sdk().isInitialized()) {
            NextRadioApplication.getInstance().initSDK(AppPreferences.getInstance().getRadioSourceName());
        }
        sdk().startListeningToStation(frequencyHz, subChannel);
    }

    public void stopListening() {
        sdk().stopListening();
    }

    public Observable<NRStationListenEvent> getRadioEventObservable() {
        return sdk().getRadioEventObservable();
    }

    public Observable<NRRecentlyPlayed> getRecentlyPlayedList(StationInfo station) {
        return sdk().getRecentlyPlayedList(station);
    }

    public void getEvent(String ufid, IEventReceivedListener listener) {
        sdk().getEvent(ufid, listener);
    }

    public ArrayList<EventAction> getEventActions(NextRadioEventInfo event) {
        return sdk().getEventActions(event);
    }

    public EventAction getPrimaryEventActions(NextRadioEventInfo event) {
        return sdk().getPrimaryEventActions(event);
    }

    public Disposable updateStreamMetadata(StationInfo station, String artist, String title) {
        return sdk().updateStreamMetadata(station, artist, title);
    }

    public void startSecondarySubscriptions(List<StationInfo> stations) {
        sdk().startSecondarySubscriptions(stations);
    }

    public void stopSecondaryEventSubscription() {
        sdk().stopSecondaryEventSubscription();
    }

    public void stopSessionUpdates() {
        sdk().stopSessionUpdates();
    }

    public void recordActionImpression(ActionPayload payload, int action, int source) {
        sdk().recordActionImpression(payload, action, source);
    }

    // ------------------------------------------------------------------ news

    public Observable<List<NewsItem>> addNewsFeedItem(NewsItem item) {
        return sdk().addNewsFeedItem(item);
    }

    public Observable<NewsItem> deleteNewsFeedItem(NewsItem item) {
        return sdk().deleteNewsFeedItem(item);
    }

    // ------------------------------------------------------------------ device, country

    public DeviceRegistrationInfo getDeviceRegistrationInfo() {
        return sdk().getDeviceRegistrationInfo();
    }

    public String getDeviceID() {
        return sdk().getDeviceID();
    }

    public DeviceState getDeviceState() {
        return sdk().getDeviceState();
    }

    public String getCountryCode() {
        return sdk().getCountryCode();
    }

    public void setCountryCode(String countryCode) {
        sdk().setCountryCode(countryCode);
    }

    public void updateLocationCountryCode() {
        sdk().updateLocationCountryCode();
    }

    // ------------------------------------------------------------------ location, stations

    public Location getLocation() {
        return sdk().getCurrentLocation();
    }

    /**
     * A location the user chose (postal code, city): stations are loaded for it.
     */
    public void setLocation(Location location) {
        sdk().setLocation(location);
    }

    public Location getCurrentLocation() {
        return sdk().getCurrentLocation();
    }

    public android.location.Location getDeviceLocation() {
        return sdk().getDeviceLocation();
    }

    public String getLocHorizontalAccuracy() {
        return sdk().getLocHorizontalAccuracy();
    }

    public String getLocSpeed() {
        return sdk().getLocSpeed();
    }

    public void putLocationData(int type, int source, String lat, String lon, String accuracy, String ip, String speed) {
        sdk().putLocationData(type, source, lat, lon, accuracy, ip, speed);
    }

    public void resumeLocationUpdates() {
        sdk().resumeLocationUpdates();
    }

    public void shutdownLocationServices() {
        sdk().shutdownLocationServices();
    }

    public void setLocationUpdateInterval(boolean value) {
        sdk().setLocationUpdateInterval(value);
    }

    public void requestStations(boolean forceNetwork) {
        sdk().requestStations(forceNetwork);
    }

    public void requestPostalCodeInfo(String postalCode, String countryCode, IPostalCodeInfoListener listener) {
        sdk().requestPostalCodeInfo(postalCode, countryCode, listener);
    }
}
