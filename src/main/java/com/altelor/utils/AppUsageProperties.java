/*
 * Holds process-wide, in-memory app state that nothing here persists: public static flags read and
 * written directly, plus a lazily created singleton that keeps the current station, event info,
 * search station, AudioManager and page-navigation flags. setStationInfo, setSearchStationInfo and
 * setLiveGuideUpdateFlag filter what they accept, so later reads depend on the order of calls. The
 * class also answers device questions from Build.VERSION.SDK_INT and AppUtility's brand name. A
 * static flag from the SDK wrapper decides whether the messaging connection may close.
 */
package com.altelor.utils;

import android.media.AudioManager;
import android.os.Build;

import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.util.AppUtility;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import java.io.Serializable;

public class AppUsageProperties implements Serializable
{
    public static boolean headSetDisconnectedFirstTimeChecked;
    public static int selectedFavId;
    public static int isSearchFromFav;
    /**
     * Starts at -1 rather than the 0 the other int statics get, so a value never set can be told
     * apart.
     */
    public static int isLocalFmStation = -1;
    public static boolean isTablet;
    public static boolean isAppNavigating;
    public static boolean openSettings;
    /**
     * These column counts are fixed; isTablet, set through checkDeviceState, is the flag that
     * tells phone from tablet.
     */
    public static final int PHONE_GRIDLAYOUT_NUM_COLUMNS = 2;
    public static final int TABLET_GRIDLAYOUT_NUM_COLUMNS = 3;
    public static boolean startSecondaryEventUpdate;
    public static boolean loadFBad = false;
 
    private String amazonDevice;

    private NextRadioEventInfo eventInfo;
    private StationInfo stationInfo;
    private int publicStationId = 0;
    private StationInfo searchStationInfo;
    private boolean isFromNowPlayingPage;
    private boolean isFromSearchPage;
    private AudioManager audioManager;
    private boolean isRadioStartedWithNoHeadPhones;
    private String leanPlumDeepLinkData;
    private static AppUsageProperties instance;

   

    public static AppUsageProperties getInstance()
    {
        // Creates the single instance on first use. The second null check inside the lock stops
        // two threads that both saw null from each making an object.
        if (instance == null)
        {
            synchronized (AppUsageProperties.class)
            {
                if (instance == null)
                    instance = new AppUsageProperties();
            }
        }
        return instance;
    }


    /**
     * Resets only headSetDisconnectedFirstTimeChecked; every other static and instance field keeps
     * its value.
     */
    public void setUpDefaults()
    {
        headSetDisconnectedFirstTimeChecked = false;
    }

    public void checkDeviceState(boolean isTab)
    {
        isTablet = isTab;
    }


    public void closeMqConnection()
    {
        // close the messaging connection unless the radio is on.
        if (!NextRadioSDKWrapperProvider.mRadioIsOn)
        {
            NextRadioAndroid.getInstance().closeMqConnection();
        }
    }

    public NextRadioEventInfo getEventInfo()
    {
        return eventInfo;
    }

    public void setEventInfo(NextRadioEventInfo eventInfo)
    {
        this.eventInfo = eventInfo;
    }

    public StationInfo getStationInfo()
    {
        return stationInfo;
    }

    /**
     * A station with the same publicStationID as the current one is ignored. If the current
     * station is 42 and a newer object for 42 arrives, the older object stays and the new object's
     * fields are dropped. Null always passes through and clears the field.
     */
    public void setStationInfo(StationInfo stationInfo)
    {
        if (this.stationInfo != null && stationInfo != null)
        {
            if (this.stationInfo.publicStationID == stationInfo.publicStationID)
                return;
        }

        this.stationInfo = stationInfo;
    }

    public StationInfo getSearchStationInfo()
    {
        return searchStationInfo;
    }

    public void setSearchStationInfo(StationInfo searchStationInfo)
    {
        // Null is ignored, so once a search station is set this setter cannot clear it.
        if(searchStationInfo != null) {
            this.searchStationInfo = searchStationInfo;
        }
    }

    /*
     * Motorola devices running Android M or later.
     * */
    public boolean isMotoM()
    {
        // Needs API 23 or above, and a brand of "motorola" in any letter case.
        return (isCurrentOSAndroidM() && AppUtility.getBrandName().equalsIgnoreCase("motorola"));
    }

    public int getPublicStationId()
    {
        return publicStationId;
    }

    public void setPublicStationId(int publicStationId)
    {
        this.publicStationId = publicStationId;
    }

    public AudioManager getAudioManager()
    {
        return audioManager;
    }

    public void setAudioManager(AudioManager audioManager)
    {
        this.audioManager = audioManager;
    }

    /**
     * setAudioManager must have run first; with audioManager still null this throws
     * NullPointerException.
     */
    public boolean isHeadphonesPluggedIn() {
        return audioManager.isWiredHeadsetOn();
    }

    public boolean stopUpdatingLiveGuide()
    {
        return isFromNowPlayingPage;
    }

    /**
     * While isFromSearchPage is true, every call is ignored. Call setFromSearchPage(false) first
     * for a new value to take effect.
     */
    public void setLiveGuideUpdateFlag(boolean isNowPlayingPage)
    {
        if (isFromSearchPage) // the flag is left unchanged while coming from the search page
        {
            return;
        }
        this.isFromNowPlayingPage = isNowPlayingPage;
    }

    public void setFromSearchPage(boolean fromSearchPage)
    {
        isFromSearchPage = fromSearchPage;
    }

    public boolean isRadioStartedWithNoHeadPhones() {
        return isRadioStartedWithNoHeadPhones;
    }

    public void setRadioStartedWithNoHeadPhones(boolean startedWithNoHeadPhones) {
        isRadioStartedWithNoHeadPhones = startedWithNoHeadPhones;
    }


    /**
     * The brand name is fetched once and cached; contains is case-sensitive, so only a brand with
     * "Amazon" spelled exactly that way matches.
     */
    public boolean isAmazonDevice()
    {
        if (amazonDevice == null || amazonDevice.isEmpty())
        {
            this.amazonDevice = AppUtility.getBrandName();
        }
        return amazonDevice.contains("Amazon");

    }

    public String getLeanPlumDeepLinkData() {
        return leanPlumDeepLinkData;
    }

    public void setLeanPlumDeepLinkData(String leanPlumDeepLinkData) {
        this.leanPlumDeepLinkData = leanPlumDeepLinkData;
    }

    public boolean isCurrentOSAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isCurrentOSAndroidP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * True on API level 22 and below.
     */
    public boolean isCurrentOSLollipop() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

}
