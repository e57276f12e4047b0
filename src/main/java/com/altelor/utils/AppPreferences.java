/*
 * Stores and reads the app's persisted settings and flags as Android SharedPreferences key-value
 * pairs, which survive restarts. Most setters write through the one editor made in the constructor
 * and call apply, which updates memory at once and saves to disk in the background. Getters read
 * appSharedPrefs directly and return a fixed default while a key is absent. A few values live in
 * two separate private files reached through the application object: the last tuned frequency in
 * remote_preferences, and the postal code and location prompt time in locationDialogPrompt.
 */
package com.altelor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.altelor.core.objects.Location;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;

/**
 * Provide app preference, get and save values.
 * Most values live in the default shared preferences; a few use separate scopes.
 */

public class AppPreferences
{
    //Preference scope
    private static final String LEGACY_PREFERENCE_SCOPE = "remote_preferences";
    private static final String LOCATION_PREF_SCOPE = "locationDialogPrompt";
    private static AppPreferences instance;
    private final String APP_SHARED_PREFS = "com.nextradio.utils";
    private SharedPreferences appSharedPrefs;
    public static String ACTIVITY_KILLED = "activityKilled";

    public static String COUNTRY_CODE_FROM_LOC = "isCountryCodeFromLoc";
    public static String DEVICE_HAS_SIM = "deviceHasSim";
    public static String ACTIVITY_DESTROYED = "isActivityDestroyed";
    public static String LOCATION_SHARED = "location_shared";
    public static String IS_NEW_USER = "isNewUserBuild6";
    public static String DO_WE_HAVE_LOCAL = "doWeHaveLocalStations";
    public static String DO_WE_HAVE_GDPR = "doWeHaveGdprChange";
    public static String IS_TOP_40_LOADED = "isTop40StationsSaved";
    public static String FM_LISTENER = "fm_listener";
    public static String LOCAL_LISTENER = "local_listener";
    public static String HAS_TUTORIAL_DISPLAYED = "hasNewTutorialDisplayedBuild6";
    public static String SORT_LIVE_GUIDE = "sortLiveGuide";
    public static String SORT_HEADER = "sortValueHeader";
    public static String PRE_LOADED_APP = "appPreLoadStatus";
    public static String SAVE_FILTER_JSON = "filterJson";
    public static String is_zip_code_available = "isZipCodeAvailable";
    private static String IS_SUPPORTED_COUNTRY = "isSupportedCountry";
    private SharedPreferences.Editor prefsEditor;

    /**
     * The suppression is for the editor taken from edit() here and never committed in the
     * constructor; it is kept in prefsEditor, and each setter stores its own change through apply
     * or commit.
     */
    @SuppressLint("CommitPrefEdits")
    public AppPreferences(Context context)
    {
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A single editor serves every setter, and pending puts collect on it until the next apply
        // or commit, so one setter's apply also writes any value another caller has put but not
        // yet applied.
        prefsEditor = appSharedPrefs.edit();
    }

    /**
     * Returns an AppPreferences backed by the application context.
     *
     * @return AppPreferences Class Object reference.
     */
    public static AppPreferences getInstance()
    {
        // Returns instance when it has been set; otherwise it builds a new AppPreferences over the
        // application object's default preferences. Each such object reads and writes the same
        // store.
        if (instance != null)
        {
            return instance;
        }
        return new AppPreferences(NextRadioApplication.getInstance());
    }

    /**
     * Clears every key in the default preferences and saves with commit, which blocks until the
     * write finishes. The remote_preferences and locationDialogPrompt files are separate and keep
     * their values.
     */
    public void deletePref()
    {
        prefsEditor.clear();
        prefsEditor.commit();
    }

    /**
     * Resets only the userHasFavs and LikedListAvailable flags to false; every other key keeps its
     * value, unlike deletePref.
     */
    public void clearDefaultPreferences()
    {
        setIfUserHaveFavs(false);
        setIfLikedListAvailable(false);
    }

    /**
     * The date string is stored as given, with no format check; the matching getter returns ""
     * until one is saved.
     */
    void saveLocationPermissionDeniedDate(String date)
    {
        prefsEditor.putString("location_permission_date", date).apply();
    }

    public String getLocationPermissionDeniedDate()
    {
        return appSharedPrefs.getString("location_permission_date", "");
    }

    void saveStoragePermissionDeniedDate(String date)
    {
        prefsEditor.putString("storage_permission_date", date).apply();
    }

    String getStoragePermissionStateDeniedDate()
    {
        return appSharedPrefs.getString("storage_permission_date", "");
    }

    /**
     * Read back as false until saved, so a fresh install counts as not accepted.
     */
    void saveLocationPermissionState(boolean state)
    {
        prefsEditor.putBoolean("location_permission_status", state).apply();
    }

    boolean isLocationPermissionAccepted()
    {
        return appSharedPrefs.getBoolean("location_permission_status", false);
    }

    public void saveStoragePermissionState(boolean state)
    {
        prefsEditor.putBoolean("storage_permission_status", state).apply();
    }

    public boolean isStoragePermissionAccepted()
    {
        return appSharedPrefs.getBoolean("storage_permission_status", false);
    }

    /**
     * Holds whether audio permission was already denied, not whether it was granted; false until
     * saved.
     */
    void saveAudioPermissionDenyState(boolean denyState)
    {
        prefsEditor.putBoolean("audio_permission_status", denyState).apply();
    }

    boolean isAudioPermissionDeniedAlready()
    {
        return appSharedPrefs.getBoolean("audio_permission_status", false);
    }

    public void saveCurrentPhoneLanguageCode(String code)
    {
        prefsEditor.putString("localeLanguage", code).apply();
    }

    public String getCurrentPhoneLanguageCode()
    {
        return appSharedPrefs.getString("localeLanguage", "");
    }

    /**
     * The whole list is one string; splitting it is left to callers, and "" comes back while
     * nothing is saved.
     */
    public void saveCsvFavStation(String csv)
    {
        prefsEditor.putString("csvFavoriteStations", csv).apply();
    }

    public String getCsvFavStation()
    {
        return appSharedPrefs.getString("csvFavoriteStations", "");
    }

    public void setOnBoardingFlowState()
    {
        // Onboarding finished in this build: a new user, who gets no returning-user intro.
        prefsEditor.putBoolean("didAcquireLocation", true).putBoolean(IS_NEW_USER, true).apply();
    }

    /**
     * Reads only didAcquireLocation; setOnBoardingFlowState writes it together with IS_NEW_USER in
     * one apply, so both keys are saved together.
     */
    public boolean isOnBoardingFlowFinished()
    {
        return appSharedPrefs.getBoolean("didAcquireLocation", false);
    }

    public void saveFirstTimeUserState(boolean state)
    {
        prefsEditor.putBoolean("firstTimeUserState", state).apply();
    }

    public void saveFragmentAsLastViewed(int fragmentIndex)
    {
        // The index is stored as given; 0 comes back until one is saved.
        prefsEditor.putInt("PREF_DISPLAYED_FRAGMENT", fragmentIndex).apply();
    }

    public int getFragmentAsLastViewed()
    {
        return appSharedPrefs.getInt("PREF_DISPLAYED_FRAGMENT", 0);
    }

    /**
     * Reads true until something stores false under the notifications key.
     */
    public boolean areNotificationsEnabled()
    {
        return appSharedPrefs.getBoolean("notifications", true);
    }

    public void saveOutputToSpeaker(boolean toSpeaker)
    {
        prefsEditor.putBoolean("outputToSpeaker", toSpeaker).apply();
    }

    public boolean getOutPutSpeakerState()
    {
        return appSharedPrefs.getBoolean("outputToSpeaker", false);
    }

    public void saveSpeakerIconToggleState(boolean toggleState)
    {
        prefsEditor.putBoolean("toggleSpeakerIcon", toggleState).apply();
    }

    public boolean isSpeakerIconToggled()
    {
        return appSharedPrefs.getBoolean("toggleSpeakerIcon", false);
    }

    void streamAccepted(boolean isStreamAccepted)
    {
        prefsEditor.putBoolean("isStreamAccepted", isStreamAccepted).apply();
    }

    public boolean getStreamFirstTimeState()
    {
        return appSharedPrefs.getBoolean("isStreamAccepted", false);
    }

    public void saveLastTunedFreq(int freq)
    {
        // Goes to the remote_preferences file rather than the default one, so deletePref leaves it
        // in place.
        NextRadioApplication.getInstance().
                getSharedPreferences(LEGACY_PREFERENCE_SCOPE, Context.MODE_PRIVATE)
                .edit().putInt("lastTunedFrequency", freq).apply();
    }

    public int getLastTunedFrq()
    {
        // Returns 87500000 until a value has been saved in remote_preferences.
        return NextRadioApplication.getInstance()
                .getSharedPreferences(LEGACY_PREFERENCE_SCOPE, Context.MODE_PRIVATE)
                .getInt("lastTunedFrequency", 87500000);
    }

    public void savePostalCode(String postalCode)
    {
        // Kept in the locationDialogPrompt file; the getter returns "" until a postal code is
        // saved.
        NextRadioApplication.getInstance()
                .getSharedPreferences(LOCATION_PREF_SCOPE, Context.MODE_PRIVATE).edit()
                .putString("lastLocationZip", postalCode).apply();
    }

    public String getPostalCode()
    {
        return NextRadioApplication.getInstance()
                .getSharedPreferences(LOCATION_PREF_SCOPE, Context.MODE_PRIVATE)
                .getString("lastLocationZip", "");
    }

    public void saveLocationTimeInMillis(Long milliSeconds)
    {
        // The Long is unboxed for putLong, so passing null throws NullPointerException.
        NextRadioApplication.getInstance()
                .getSharedPreferences(LOCATION_PREF_SCOPE, Context.MODE_PRIVATE).edit()
                .putLong("locationDialogPromptTimeMillis", milliSeconds).apply();
    }

    public Long getLocationTimeInMillis()
    {
        // Returns 0 until a time is saved, which a caller comparing elapsed time would see as a
        // very old prompt.
        return NextRadioApplication.getInstance()
                .getSharedPreferences(LOCATION_PREF_SCOPE, Context.MODE_PRIVATE)
                .getLong("locationDialogPromptTimeMillis", 0);
    }

    public void saveMenuItemId(int menuId)
    {
        prefsEditor.putInt("menuItem", menuId).apply();
    }

    public int getMenuItem()
    {
        // Falls back to R.id.nav_favorite while no menu item has been saved.
        return appSharedPrefs.getInt("menuItem", R.id.nav_favorite);
    }

    public void saveFavActState(boolean favState)
    {
        prefsEditor.putBoolean("favState", favState).apply();
    }

    public boolean getFavState()
    {
        return appSharedPrefs.getBoolean("favState", false);
    }

    public void saveStoragePermissionCount(int count)
    {
        prefsEditor.putInt("StoragePermissionCount", count).apply();
    }

    public int getStoragePermissionCount()
    {
        return appSharedPrefs.getInt("StoragePermissionCount", 0);
    }

    /**
     * Returns true on every call; no stored value is read.
     */
    public boolean isFmOnlyModeEnabled()
    {
        return true;
    }

    public void saveRadioState(int state)
    {
        prefsEditor.putInt("saveRadioState", state).apply();
    }

    public int getRadioState()
    {
        // Returns 2 until a state has been saved.
        return appSharedPrefs.getInt("saveRadioState", 2);
    }

    public void setSkipRadioCheck(boolean skip)
    {
        prefsEditor.putBoolean("skip_radio_check", skip).apply();
    }

    public boolean getSkipRadioCheck()
    {
        return appSharedPrefs.getBoolean("skip_radio_check", false);
    }

    public void setHasFavorites(boolean hasFavs)
    {
        prefsEditor.putBoolean("has_favorites", hasFavs).apply();
    }

    public boolean getHasFavorites()
    {
        // Defaults to true, unlike userHasFavs; this key is has_favorites, so
        // clearDefaultPreferences does not reset it.
        return appSharedPrefs.getBoolean("has_favorites", true);
    }

    public void saveAppOpenState(boolean state)
    {
        prefsEditor.putBoolean("first_open_mixpanel", state).apply();
    }

    public boolean isAppOpenedAlready()
    {
        return appSharedPrefs.getBoolean("first_open_mixpanel", false);
    }

    public void saveIfComeingFreshInstall(int state)
    {
        prefsEditor.putInt("isFirstTime", state).apply();
    }

    public int isComingFromFreshInstall()
    {
        // Returns -1 until saved, which lets callers tell "never saved" apart from any stored
        // value.
        return appSharedPrefs.getInt("isFirstTime", -1);
    }

    public boolean isDeviceCompatible()
    {
        // Reads true until setDeviceFMSupportState stores false under the same
        // deviceCompatibleState key.
        return appSharedPrefs.getBoolean("deviceCompatibleState", true);
    }

    public void setDeviceFMSupportState(boolean state)
    {
        prefsEditor.putBoolean("deviceCompatibleState", state).apply();
    }

    public void saveVersionName(String version)
    {
        prefsEditor.putString("versionName", version).apply();
    }

    public String getVersionName()
    {
        // Returns "0" rather than "" while no version name is saved.
        return appSharedPrefs.getString("versionName", "0");
    }

    void setDoNotAskLoc(boolean doNot)
    {
        prefsEditor.putBoolean("DoNotAskLoc", doNot).apply();
    }

    public boolean isLocationIgnored()
    {
        // Reads DoNotAskLoc, the flag setDoNotAskLoc writes; false until set.
        return appSharedPrefs.getBoolean("DoNotAskLoc", false);
    }

    void setDoNotAskStorage(boolean doNot)
    {
        prefsEditor.putBoolean("DoNotAskStorage", doNot).apply();
    }

    boolean isStorageIgnored()
    {
        return appSharedPrefs.getBoolean("DoNotAskStorage", false);
    }

    public void savePreviousLat(String lat)
    {
        // The latitude is kept as text, exactly as passed; "" comes back until one is saved.
        prefsEditor.putString("savePreviousLat", lat).apply();
    }

    public String getPreviousLat()
    {
        return appSharedPrefs.getString("savePreviousLat", "");
    }

    public void saveRadioSourceName(String name)
    {
        prefsEditor.putString("radioSourceName", name).apply();
    }

    public String getRadioSourceName()
    {
        return appSharedPrefs.getString("radioSourceName", "");
    }

    public boolean displaySearchPageOverlay()
    {
        // Reads false until something stores displaySearchPage.
        return appSharedPrefs.getBoolean("displaySearchPage", false);
    }

    public void saveFmRadioImplName(String implName)
    {
        prefsEditor.putString("FmRadioImplName", implName).apply();
    }

    public String getFmRadioImplName()
    {
        return appSharedPrefs.getString("FmRadioImplName", "");
    }

    public void saveLocationTime(String time)
    {
        prefsEditor.putString("saveLocationTime", time).apply();
    }

    public String getLocationTime()
    {
        return appSharedPrefs.getString("saveLocationTime", "");
    }

    public void save2MinLocationTime(String time)
    {
        prefsEditor.putString("save2MinLocationTime", time).apply();
    }

    public String get2MinLocationTime()
    {
        return appSharedPrefs.getString("save2MinLocationTime", "");
    }

    public void shouldDisplayNFPromotion(int needIt)
    {
        prefsEditor.putInt("DisplayNewsFeedPromotion", needIt).apply();
    }

    public int doWeNeedToShowNFPromotion()
    {
        // Returns -1 until a value is saved, the same unset marker isComingFromFreshInstall uses.
        return appSharedPrefs.getInt("DisplayNewsFeedPromotion", -1);
    }

    public void setUserPriority(boolean needIt)
    {
        prefsEditor.putBoolean("UserPriority", needIt).apply();
    }

    public boolean getUserPriority()
    {
        return appSharedPrefs.getBoolean("UserPriority", false);
    }

    public void saveBTListeningType(int listeningType)
    {
        prefsEditor.putInt("btListenType", listeningType).apply();
    }

    public int getBTListeningType()
    {
        return appSharedPrefs.getInt("btListenType", 0);
    }

    public void saveUtcDateTime(String value)
    {
        prefsEditor.putString("utcCurrentDate", value).apply();
    }

    public String getUtcDateTime()
    {
        return appSharedPrefs.getString("utcCurrentDate", "");
    }

    /**
     * The NTP server the device clock's offset is asked from ("host" or "host:port"): the one set,
     * else R.string.ntp_server.
     */
    public String getNtpServer()
    {
        // The resource default is looked up on every call, even when a server has been stored.
        return appSharedPrefs.getString("ntpServer", NextRadioApplication.getInstance().getString(R.string.ntp_server));
    }

    public void setNtpServer(String value)
    {
        prefsEditor.putString("ntpServer", value).apply();
    }

    public void doFreshRequestForStation(boolean value)
    {
        prefsEditor.putBoolean("doFreshRequestForStation", value).apply();
    }

    public boolean getFreshRequestPermission()
    {
        return appSharedPrefs.getBoolean("doFreshRequestForStation", false);
    }

    public void setDeviceName(String name)
    {
        prefsEditor.putString("deviceName", name).apply();
    }

    public String getDeviceName()
    {
        return appSharedPrefs.getString("deviceName", "");
    }

    public void setAppListenedAfterUpdate(boolean state)
    {
        prefsEditor.putBoolean("isDeviceUpdating", state).apply();
    }

    public boolean getAppListenState()
    {
        return appSharedPrefs.getBoolean("isDeviceUpdating", false);
    }

    public boolean isStreamingOnlyUsingWifiEnabled()
    {
        // Returns false on every call; no stored value is read.
        return false;
    }

    public void setIfUserHaveFavs(boolean state)
    {
        prefsEditor.putBoolean("userHasFavs", state).apply();
    }

    public boolean didUserHaveFavs()
    {
        // userHasFavs is also reset to false by clearDefaultPreferences.
        return appSharedPrefs.getBoolean("userHasFavs", false);
    }

    public void setRadioPlayFirstTime(boolean state)
    {
        prefsEditor.putBoolean("RadioPlayFirstTime", state).apply();
    }

    public boolean didRadioPLayFrisTime()
    {
        return appSharedPrefs.getBoolean("RadioPlayFirstTime", false);
    }

    public void setIfLikedListAvailable(boolean state)
    {
        prefsEditor.putBoolean("LikedListAvailable", state).apply();
    }

    public boolean didLikedListAvailable()
    {
        return appSharedPrefs.getBoolean("LikedListAvailable", false);
    }

    public void saveLikedEventTrackId(String key, int value)
    {
        // The caller picks the key, and it shares the default file with all the fixed keys here.
        // SharedPreferences getInt throws ClassCastException if that key already holds a value of
        // another type.
        prefsEditor.putInt(key, value).apply();
    }

    public int getLikedEventTrackId(String key)
    {
        // Returns 0 for a key with no saved int.
        return appSharedPrefs.getInt(key, 0);
    }

    public void saveValueAndKey(String key, boolean value)
    {
        // The same key rule applies as for saveLikedEventTrackId; getValueWithKey returns false
        // for any unsaved key.
        prefsEditor.putBoolean(key, value).apply();
    }

    public boolean getValueWithKey(String key)
    {
        return appSharedPrefs.getBoolean(key, false);
    }

    public void saveStrValueAndKey(String key, String value)
    {
        prefsEditor.putString(key, value).apply();
    }

    public String getStrValueWithKey(String key)
    {
        // Unlike the other string getters, this returns null, not "", when the key is absent.
        return appSharedPrefs.getString(key, null);
    }

    public void saveGDPRState(boolean state)
    {
        // The value is stored under the isSupportedCountry key; getGDPRState reads true until
        // something is saved.
        prefsEditor.putBoolean(IS_SUPPORTED_COUNTRY, state).apply();
    }

    public boolean getGDPRState()
    {
        return appSharedPrefs.getBoolean(IS_SUPPORTED_COUNTRY, true);
    }

    public void saveZipCodeLocation(Location location)
    {
        // Both coordinates are narrowed from double to float, which keeps about seven significant
        // digits; 40.123456789 comes back as about 40.12346. Each put is applied on its own.
        prefsEditor.putFloat("zipCodeLat", (float) location.getLatitude()).apply();
        prefsEditor.putFloat("zipCodeLong", (float) location.getLongitude()).apply();
    }

    public Location getZipCodeLocation()
    {
        // With nothing saved, both reads fall back to 0, so the result is a Location at 0,0.
        double lat = appSharedPrefs.getFloat("zipCodeLat", 0);
        double lon = appSharedPrefs.getFloat("zipCodeLong", 0);
        // The third constructor argument is always 0L here; nothing about a stored time is kept.
        return new Location(lat, lon, 0L);
    }

    public void saveSeekByFavState(boolean state)
    {
        NextRadioApplication.getInstance()
                .getSharedPreferences(LEGACY_PREFERENCE_SCOPE, Context.MODE_PRIVATE)
                .edit().putBoolean("useFavoritesForSeek", state).apply();
    }

    public boolean getSeekByFavState()
    {
        return PreferenceManager.getDefaultSharedPreferences(NextRadioApplication.getInstance())
                .getBoolean("useFavoritesForSeek", false);
    }

    /**
     * The user's opt-in to emergency alerts (EmergencyRegFragment); off until the user asks for them.
     */
    public void saveUserRequestedEmergencyAlerts(boolean requested)
    {
        prefsEditor.putBoolean("hasUserRequestedEmergencyAlerts", requested).apply();
    }

    public boolean getHasUserRequestedEmergencyAlerts()
    {
        return appSharedPrefs.getBoolean("hasUserRequestedEmergencyAlerts", false);
    }

    /**
     * The news feed's emergency opt-in prompt was answered ("not now"); it shows until then.
     */
    public void saveUserDidNotAnsweredOptInt(boolean answered)
    {
        prefsEditor.putBoolean("userAnsweredEmergencyOptIn", answered).apply();
    }

    public boolean getUserAnsweredOptInt()
    {
        // Reads false until the prompt's answer is saved.
        return appSharedPrefs.getBoolean("userAnsweredEmergencyOptIn", false);
    }

    /**
     * The emergency alert switch (EmergencyRegFragment, the news feed's opt-in "yes").
     */
    public void saveEmergencyAlertState(boolean enabled)
    {
        prefsEditor.putBoolean("emergencyAlertState", enabled).apply();
    }

    /**
     * The postal codes registered for emergency alerts, as a JSON array ("" when none).
     */
    public void saveZipCodeJson(String json)
    {
        prefsEditor.putString("emergencyZipCodes", json).apply();
    }

    public String getZipCodeJson()
    {
        // Returns "" when no postal codes are registered.
        return appSharedPrefs.getString("emergencyZipCodes", "");
    }

    /**
     * Whether the news feed opens with its welcome dialog; on until the dialog is closed.
     */
    public void saveDisplayWelcomeNewsFeed(boolean display)
    {
        prefsEditor.putBoolean("displayWelcomeNewsFeed", display).apply();
    }

    public boolean getDisplayWelcomeNewsFeed()
    {
        return appSharedPrefs.getBoolean("displayWelcomeNewsFeed", true);
    }

    /**
     * The contest dialog's answers: remind me later, and the day it was last shown ("-1" for
     * don't show again).
     */
    public void saveRemindMeLater(boolean state)
    {
        prefsEditor.putBoolean("contestRemindMeLater", state).apply();
    }

    public void saveContestShownDate(String date)
    {
        // The date string is stored as given, with no format check.
        prefsEditor.putString("contestLastShownDate", date).apply();
    }
}
