package com.altelor.nextradio;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.altelor.nextradio.data.NativeAdManager;
import com.altelor.nextradio.widgetnotifications.NotificationCenter;
import com.altelor.sdk.androidSDK.interfaces.IActivityManager;
import com.altelor.utils.AppUsageProperties;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: the event bus helpers, the current activity, and the start-up work the screens
 * rely on (audio manager, tablet flag, defaults).
 */
public class NextRadioApplication extends Application implements IActivityManager {

    private static NextRadioApplication instance;
    private NativeAdManager nativeAdManager;

    /**
     * Set once at start-up from the screen size; AppUsageProperties.isTablet holds the same value.
     */
    public static boolean isTablet;

    /**
     * The earlier onboarding's button labels and slide colours, once set remotely: these defaults
     * make those screens show the app's own strings and no colour theme.
     */
    public static String listenButtonText = "LISTEN NOW";
    public static String findStationsText = "FIND MY STATIONS";
    public static int slideColors;

    /**
     * The display options of the Universal Image Loader era adapters (NowPlayingCardAdapter,
     * RecentStationsGridAdapter, ImageLoadingWrapper's fallbacks): the loader's plain defaults.
     */
    public static DisplayImageOptions imageOptions = DisplayImageOptions.createSimple();

    private Activity currentActivity;

    public static NextRadioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        AppUsageProperties.getInstance().checkDeviceState(isTablet);
        AppUsageProperties.getInstance().setUpDefaults();
        AppUsageProperties.getInstance().setAudioManager((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        registerActivityLifecycleCallbacks(new CurrentActivityTracker());
        // Turns the FM requests posted on the bus into radio service commands.
        registerWithBus(new RadioActionSubscriber(this));
        // The channels the push controllers and the headset check post to (the player's own is
        // made by RadioUI).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCenter.createChannel(this, NotificationCenter.gcmNotificationChannel, getString(R.string.push_notification_channel_name), getString(R.string.push_notification_channel_description));
            NotificationCenter.createChannel(this, NotificationCenter.headPhoneNotificationChannelID, getString(R.string.headphone_notification_channel_name), getString(R.string.headphone_notification_channel_description));
            NotificationCenter.createChannel(this, NotificationCenter.emergencyNotificationChannnelID, getString(R.string.emergency_notification_channel_name), getString(R.string.emergency_notification_channel_description));
        }
    }

    //region bus

    /**
     * A subscriber already registered is left as it is, so registering twice is harmless.
     */
    public static void registerWithBus(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregisterWithBus(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void postToBus(Object sender, Object event) {
        EventBus.getDefault().post(event);
    }

    public static void postToBus(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * The event is kept, so a subscriber with sticky = true that registers later still gets it.
     */
    public static void postStickyToBus(Object sender, Object event) {
        EventBus.getDefault().postSticky(event);
    }

    //endregion

    //region IActivityManager

    @Override
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public Application getCurrentApplication() {
        return this;
    }

    @Override
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * The resumed activity is the current one; it stops being current when it pauses, so null means
     * no screen of the app is in front.
     */
    private class CurrentActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (currentActivity == activity) {
                setCurrentActivity(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    //endregion

    public boolean isAirplaneModeOn() {
        return isAirplaneModeOn(this);
    }

    public boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public boolean isAmazonDevice() {
        return AppUsageProperties.getInstance().isAmazonDevice();
    }

    /**
     * The native-ad maker of the list and grid ad pools (news feed, live guide), made on first use.
     */
    public NativeAdManager getNativeAdManager() {
        if (nativeAdManager == null) {
            nativeAdManager = new NativeAdManager(this);
        }
        return nativeAdManager;
    }

    /**
     * Removes the player notification.
     */
    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationCenter.NOTIFICATION_NEXTRADIO);
    }

    //region filter labels

    public String getFavString() {
        return getString(R.string.favorites);
    }

    public String getFavoritedString() {
        return getString(R.string.favorited_stations);
    }

    public String getLocalString() {
        return getString(R.string.local_stations);
    }

    public String getHotStationsString() {
        return getString(R.string.hot_stations);
    }

    //endregion

    /**
     * Starts the SDK with the FM radio implementation found on this device.
     */
    public void initSDK(String radioSourceName) {
        NextRadioSDKWrapperProvider.getInstance().initSDK(this, radioSourceName);
    }
}
