package com.altelor.nextradio;

import com.altelor.nextradio.data.StationManager;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.facebook.internal.FacebookInitProvider;
import com.jakewharton.rxrelay2.BehaviorRelay;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;

/**
 * The app as every Robolectric test runs it (robolectric.properties names it): after each test the
 * process-wide objects a new process would not have are dropped, so the next test starts as the first
 * did. Robolectric keeps one class loader for all tests: the bus would keep the earlier tests'
 * subscribers, the SDK its last station event, the station manager its
 * stations and filters, and RxJava its io threads still waiting on main-thread messages dropped at the test's end.
 */
public class TestNextRadioApplication extends NextRadioApplication implements TestLifecycleApplication {

    /**
     * A device starts the manifest's content providers before the app; Robolectric starts none. This
     * device has no Google Play services: binding the advertising id service Facebook's SDK asks for fails.
     */
    @Override
    public void onCreate() {
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        new FacebookInitProvider().attachInfo(this, null);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setField(NextRadioAndroid.getInstance(), "radioEventRelay", BehaviorRelay.create());
        StationManager.INSTANCE.setStationsList(new ArrayList<>());
        StationManager.INSTANCE.clear();
        StationManager.INSTANCE.getFiltersList().clear();
        Schedulers.shutdown();
        Schedulers.start();
    }
}
