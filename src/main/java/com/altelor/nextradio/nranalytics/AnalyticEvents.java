/*
 * Holds the string names of analytics events and properties. Callers pass these values to
 * AnalyticHelper, which sends each one as an event name or a bundle key, so the string value, not
 * the constant's name, is what gets reported. Most constants are public, and the few
 * package-private ones serve as event names inside AnalyticHelper's own recording methods.
 */
package com.altelor.nextradio.nranalytics;

/**
 * Section to keep all the events and properties holding values
 */
public class AnalyticEvents {

    public static String FM_AVAILABLE = "fmAvailable";

    public static String APP = "App";
    public static String HAS_LISTENED = "hasListened";
    public static String HAS_FAVORITES = "hasFavorite";
    public static String HAS_LIKES = "hasLike";
    public static String HAS_SEARCHED = "hasSearched";

    public static String APP_LAUNCH = "appLaunch";

    public static String ON_BOARDING_COMPLETE = "onboardingComplete";

    public static String LOCATION_SHARED = "locationShared";

    public static String PERMISSION_ACCEPTED = "permissionAccepted";

    public static String WELCOME_COMPLETE = "welcomeComplete";

    public static String FAVORITED_STATION = "favoritedStation";

    public static String PUSH_DISABLED = "pushDisabled";

    /**
     * Package-private: recordCTAActions in AnalyticHelper uses this as its event name, and
     * recordRadioPlayAnalytics uses the next one as its event name.
     */
    static String CONTENT_INTERACTION="contentInteraction";
    static String PLAY_STATION = "playStation";
    public static String FIRST_LAUNCH_PLAY = "firstLaunchPlay";
    public static String FIRST_LAUNCH = "firstLaunch";

    public static String WELCOME_SEARCH = "welcomeSearch";
    public static String WELCOME_VIEWED = "welcomeViewed";
    public static String WELCOME_SEARCH_SELECTED = "welcomeSearchSelected";
    public static String WELCOME_STATION_SELECTED = "welcomeStationSelected";
    /**
     * Event name for recordListeningState, which sends the state under the key "state".
     */
    static String LISTENING_SESSION = "listeningSession";
    /**
     * The reported value is "headphonesPrompt", so the analytics data carries that string, not
     * this constant's spelling.
     */
    public static String HEADPHONE_PROMT = "headphonesPrompt";
    public static String NAVIGATION_SELECTION = "navigationSelection";
    public static String ZIP_CODE_PROMT = "zipcodePrompt";
    public static String PRELOAD_CARRIER = "preloadCarrier";
    public static String PRELOAD_USER = "preloadUser";
    public static String LOCATION_DENIED = "locationDenied";
    public static String LOCATION_ACCEPTED = "locationAccepted";
    /**
     * Event name for reportChevronClick, which sends it with an eventID and a stationID.
     */
    static String NOWPLAYING_MORE_INFO = "nowPlayingMoreInfo";
    public static String locationNeededPrompt = "locationNeededPrompt";
    /**
     * The reported string does not follow the constant name, so the analytics data lists this
     * event under its value, not under anything like the name.
     */
    public static String REFFERER_DEEPLINK_REPORT = "commercialFreeStationInstall";

    /**
     * From here on the constants are named in lower camel case, and each value equals its name;
     * for example, localStationsRetrieved sends "localStationsRetrieved".
     */
    public static String localStationsRetrieved = "localStationsRetrieved";
    public static String onboardingListenNowComplete = "onboardingListenNowComplete";
    public static String onboardingReturnUserComplete = "onboardingReturnUserComplete";
    public static String onboardingDiscoverComplete = "onboardingDiscoverComplete";

    public static String onboardingWelcomeViewed = "onboardingWelcomeViewed";
    public static String onboardingSlidesViewed = "onboardingSlidesViewed";
    public static String onboardingSlidesAllowButton = "onboardingSlidesAllowButton";
    public static String onboardingSlidesComplete = "onboardingSlidesComplete";
    public static String onboardingLiveGuideLocationAsk = "onboardingLiveGuideLocationAsk";
    public static String onboardingDiscoverViewed = "onboardingDiscoverViewed";
    public static String onboardingDiscoverButton="onboardingDiscoverButton";

    public static String onboardingDiscoverSlides = "onboardingDiscoverSlides";
    public static String onboardingSlidesButton = "onboardingSlidesButton";
    public static String onboardingListenNowButton = "onboardingListenNowButton";


    public static String  onboardingSlidesListenNow = "onboardingSlidesListenNow";
    public static String onboardingSlidesDiscover = "onboardingSlidesDiscover";

    public static String notNowButton = "notNowButton";
    public static String showStationsButton = "showStationsButton";
}
