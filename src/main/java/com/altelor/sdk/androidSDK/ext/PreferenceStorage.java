/*
 * Reads and writes the SDK's state in one SharedPreferences file, which the constructor opens
 * once. Setters save through apply(), and getters fall back to a fixed default when a key is
 * absent: "" for most strings, false or 0 for flags and times, and null for registration fields
 * and JSON values. Structured values are stored as text: the device state as Gson JSON, the
 * news-type queue as JSON from the caller's IJsonParser, and coordinates as decimal strings.
 * updateAdId keeps the stored advertising id and the adID inside the stored device state in step.
 */
package com.altelor.sdk.androidSDK.ext;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.altelor.core.dependencies.IPreferenceStorage;
import com.altelor.core.interfaces.IJsonParser;
import com.altelor.core.objects.DeviceRegistrationInfo;
import com.altelor.core.objects.DeviceState;
import com.altelor.core.objects.Location;
import com.altelor.nextradio.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The SDK's settings. Its own state (registration, device, station download, API URL, news feed)
 * lives in the "remote_preferences" file, which the radio service's process reads too; the user's
 * settings (notifications) in the app's default preferences.
 */
public class PreferenceStorage implements IPreferenceStorage {

    private static final String SDK_PREFERENCES = "remote_preferences";

    /** The default preferences key of the notifications setting; on until turned off. */
    private static final String KEY_NOTIFICATIONS = "notifications";

    private static final String KEY_DOWNLOAD_LATITUDE = "stationDownloadLatitude";
    private static final String KEY_DOWNLOAD_LONGITUDE = "stationDownloadLongitude";
    private static final String KEY_DOWNLOAD_LOCATION_TIME = "stationDownloadLocationTime";
    private static final String KEY_DOWNLOAD_TIME = "stationDownloadTime";
    private static final String KEY_COUNTRY = "countryString";
    private static final String KEY_SELECTED_OTHER_COUNTRY = "selectedOtherAsCountry";
    private static final String KEY_DEVICE_STRING = "deviceString";
    private static final String KEY_TAG_URL = "tagURL";
    private static final String KEY_NEWS_FEED_ID = "newsFeedId";
    private static final String KEY_DEVICE_ID = "deviceID";
    private static final String KEY_AD_ID = "adID";
    private static final String KEY_CACHING_ID = "cachingID";
    private static final String KEY_AD_GROUP_ID = "adGroupID";
    private static final String KEY_NO_DATA_MODE = "noDataMode";
    private static final String KEY_DEVICE_STATE = "deviceState";
    private static final String KEY_DEMO_STATIONS = "demoStationsAllowed";
    private static final String KEY_NEWS_FEED_SETUP = "isNewsFeedSetup";
    private static final String KEY_NEWS_FEED_LOADED = "isNewsFeedLoaded";
    private static final String KEY_NEWS_FEED_UPDATE_TIME = "lastNewsFeedUpdateTime";
    private static final String KEY_NEWS_TYPE_REMOVAL_QUEUE = "newsTypeRemovalQueue";

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();

    public PreferenceStorage(Context context) {
        // The application context lives as long as the process, so keeping it does not hold on to
        // an Activity; the context passed in is used only when it has no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // With MODE_MULTI_PROCESS, the platform checks the file on disk again when
        // getSharedPreferences is called, so a newly built PreferenceStorage picks up writes made
        // by the other process.
        mPrefs = mContext.getSharedPreferences(SDK_PREFERENCES, Context.MODE_MULTI_PROCESS);
    }

    public boolean areNotificationsEnabled() {
        // This reads the app's default preferences, not the SDK file, and a missing key counts as
        // enabled.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(KEY_NOTIFICATIONS, true);
    }

    /**
     * Coordinates are kept as text so no precision is lost. With none stored the location is
     * 0,0, which is not valid.
     */
    @Override
    public void setStationDownloadLocation(Location location) {
        // Removing all three keys in one edit makes the getter fall back to latitude "0",
        // longitude "0" and time 0 together.
        if (location == null) {
            mPrefs.edit().remove(KEY_DOWNLOAD_LATITUDE).remove(KEY_DOWNLOAD_LONGITUDE).remove(KEY_DOWNLOAD_LOCATION_TIME).apply();
            return;
        }
        mPrefs.edit()
                .putString(KEY_DOWNLOAD_LATITUDE, String.valueOf(location.getLatitude()))
                .putString(KEY_DOWNLOAD_LONGITUDE, String.valueOf(location.getLongitude()))
                .putLong(KEY_DOWNLOAD_LOCATION_TIME, location.getTime())
                .apply();
    }

    @Override
    public Location getStationDownloadLocation() {
        // The stored text is parsed back to a double: "47.6062" gives 47.6062, and no stored value
        // gives 0.0.
        double latitude = Double.parseDouble(mPrefs.getString(KEY_DOWNLOAD_LATITUDE, "0"));
        double longitude = Double.parseDouble(mPrefs.getString(KEY_DOWNLOAD_LONGITUDE, "0"));
        return new Location(latitude, longitude, mPrefs.getLong(KEY_DOWNLOAD_LOCATION_TIME, 0L));
    }

    /** 0 means no station list was downloaded yet. */
    @Override
    public void setStationDownloadTime(long time) {
        mPrefs.edit().putLong(KEY_DOWNLOAD_TIME, time).apply();
    }

    @Override
    public long getStationDownloadTime() {
        return mPrefs.getLong(KEY_DOWNLOAD_TIME, 0L);
    }

    @Override
    public void clearCountryString() {
        // With the key removed, getCountryString returns "" again.
        mPrefs.edit().remove(KEY_COUNTRY).apply();
    }

    @Override
    public void setCountryString(String country) {
        mPrefs.edit().putString(KEY_COUNTRY, country).apply();
    }

    @Override
    public String getCountryString() {
        return mPrefs.getString(KEY_COUNTRY, "");
    }

    @Override
    public boolean selectedOtherAsCountry() {
        return mPrefs.getBoolean(KEY_SELECTED_OTHER_COUNTRY, false);
    }

    @Override
    public void setSelctedOtherAsCountry(boolean selectedOther) {
        mPrefs.edit().putBoolean(KEY_SELECTED_OTHER_COUNTRY, selectedOther).apply();
    }

    @Override
    public void setDeviceString(String device) {
        mPrefs.edit().putString(KEY_DEVICE_STRING, device).apply();
    }

    @Override
    public String getDeviceString() {
        return mPrefs.getString(KEY_DEVICE_STRING, "");
    }

    /** The station API's base URL: the one set, else the app's R.string.tag_station_api_url. */
    @Override
    public String getTagURL() {
        // The resource default is read on every call and applies only while no URL is stored; a
        // stored "" is returned as "".
        return mPrefs.getString(KEY_TAG_URL, mContext.getString(R.string.tag_station_api_url));
    }

    @Override
    public void setTagURL(String url) {
        mPrefs.edit().putString(KEY_TAG_URL, url).apply();
    }

    @Override
    public String getNewsFeedId() {
        return mPrefs.getString(KEY_NEWS_FEED_ID, "");
    }

    @Override
    public void setNewsFeedId(String newsFeedId) {
        mPrefs.edit().putString(KEY_NEWS_FEED_ID, newsFeedId).apply();
    }

    @Override
    public void setDeviceID(String deviceID) {
        // This writes the same key as the TSD in setDeviceRegistration, so whichever call runs
        // last decides the device id.
        mPrefs.edit().putString(KEY_DEVICE_ID, deviceID).apply();
    }

    /** The advertising id is also the adID of the stored device state. */
    @Override
    public void updateAdId(String adId) {
        // The key is saved first and on its own; when no device state is stored yet, only this key
        // changes.
        mPrefs.edit().putString(KEY_AD_ID, adId).apply();
        DeviceState state = getDeviceState();
        if (state != null) {
            // The state is a fresh Gson copy, so the change only lasts because setDeviceState
            // writes it back.
            state.adID = adId;
            setDeviceState(state);
        }
    }

    @Override
    public void setCachingID(String cachingID) {
        mPrefs.edit().putString(KEY_CACHING_ID, cachingID).apply();
    }

    @Override
    public void setAdGroupID(String adGroupID) {
        mPrefs.edit().putString(KEY_AD_GROUP_ID, adGroupID).apply();
    }

    /** Keeps the registration's device id (TSD), caching group and ad group. */
    @Override
    public void setDeviceRegistration(DeviceRegistrationInfo info) {
        if (info == null) return;
        // A null field passed to putString removes that key, so a registration with a null TSD
        // clears the stored device id.
        mPrefs.edit()
                .putString(KEY_DEVICE_ID, info.TSD)
                .putString(KEY_CACHING_ID, info.cachingGroup)
                .putString(KEY_AD_GROUP_ID, info.adGroup)
                .apply();
    }

    /** The stored registration; its TSD is null while the device is not registered. */
    @Override
    public DeviceRegistrationInfo getDeviceRegistrationInfo() {
        DeviceRegistrationInfo info = new DeviceRegistrationInfo();
        // The default is null rather than "", so a device that never registered can be told apart.
        info.TSD = mPrefs.getString(KEY_DEVICE_ID, null);
        info.cachingGroup = mPrefs.getString(KEY_CACHING_ID, null);
        info.adGroup = mPrefs.getString(KEY_AD_GROUP_ID, null);
        return info;
    }

    @Override
    public void setNoDataMode(boolean noDataMode) {
        mPrefs.edit().putBoolean(KEY_NO_DATA_MODE, noDataMode).apply();
    }

    @Override
    public boolean getNoDataMode() {
        return mPrefs.getBoolean(KEY_NO_DATA_MODE, false);
    }

    /** The device state sent with the last registration, null before the first. */
    @Override
    public DeviceState getDeviceState() {
        String json = mPrefs.getString(KEY_DEVICE_STATE, null);
        // Each call parses the JSON again and returns a new object; changes to it are not kept
        // unless passed to setDeviceState.
        return json == null ? null : mGson.fromJson(json, DeviceState.class);
    }

    @Override
    public void setDeviceState(DeviceState deviceState) {
        // A null state becomes putString(key, null), which removes the key, so getDeviceState
        // returns null again.
        mPrefs.edit().putString(KEY_DEVICE_STATE, deviceState == null ? null : mGson.toJson(deviceState)).apply();
    }

    @Override
    public void setDemoStationsAllowed(boolean allowed) {
        mPrefs.edit().putBoolean(KEY_DEMO_STATIONS, allowed).apply();
    }

    @Override
    public boolean getDemoStationsAllowed() {
        return mPrefs.getBoolean(KEY_DEMO_STATIONS, false);
    }

    @Override
    public void saveValue(String key, String value) {
        // Arbitrary keys share the file with the SDK's own keys, so a key equal to one of the
        // constants above overwrites that setting.
        mPrefs.edit().putString(key, value).apply();
    }

    /** null when nothing is stored under the key. */
    @Override
    public String getValue(String key) {
        return mPrefs.getString(key, null);
    }

    @Override
    public boolean isNewsFeedSetup() {
        return mPrefs.getBoolean(KEY_NEWS_FEED_SETUP, false);
    }

    @Override
    public void setIsNewsFeedSetup(boolean isSetup) {
        mPrefs.edit().putBoolean(KEY_NEWS_FEED_SETUP, isSetup).apply();
    }

    @Override
    public boolean isFirstNewsFeedLoad() {
        // The flag is inverted: with nothing stored this returns true, and after
        // markNewsFeedAsLoaded it returns false until resetIsFirstNewsFeedLoad runs.
        return !mPrefs.getBoolean(KEY_NEWS_FEED_LOADED, false);
    }

    @Override
    public void markNewsFeedAsLoaded() {
        mPrefs.edit().putBoolean(KEY_NEWS_FEED_LOADED, true).apply();
    }

    @Override
    public void resetIsFirstNewsFeedLoad() {
        mPrefs.edit().putBoolean(KEY_NEWS_FEED_LOADED, false).apply();
    }

    /** null forgets the time. */
    @Override
    public void setLastNewsFeedUpdateTime(Date updateTime) {
        if (updateTime == null) {
            mPrefs.edit().remove(KEY_NEWS_FEED_UPDATE_TIME).apply();
        } else {
            // The time is stored as milliseconds since the epoch.
            mPrefs.edit().putLong(KEY_NEWS_FEED_UPDATE_TIME, updateTime.getTime()).apply();
        }
    }

    /** Queues a news type whose turning off the server did not take, once. */
    @Override
    public void addToNewsTypeRemovalQueue(String newsType, IJsonParser parser) {
        List<String> queue = getTypeRemovalQueue(parser);
        // A duplicate is not added: with the queue ["a"], adding "a" leaves ["a"], while adding
        // "b" gives ["a","b"]; the list is written back in both cases.
        if (!queue.contains(newsType)) {
            queue.add(newsType);
        }
        mPrefs.edit().putString(KEY_NEWS_TYPE_REMOVAL_QUEUE, parser.toJson(queue)).apply();
    }

    /** Once the server took the queued news types. */
    @Override
    public void clearNewsTypeRemovalQueue() {
        mPrefs.edit().remove(KEY_NEWS_TYPE_REMOVAL_QUEUE).apply();
    }

    @Override
    public List<String> getTypeRemovalQueue(IJsonParser parser) {
        String json = mPrefs.getString(KEY_NEWS_TYPE_REMOVAL_QUEUE, null);
        List<String> queue = json == null ? null : parser.getStringArrayFromJson(json);
        // Copying into a new ArrayList gives the caller a list it can add to; a missing key, or a
        // parser that returns null, yields an empty list.
        return queue == null ? new ArrayList<>() : new ArrayList<>(queue);
    }
}
