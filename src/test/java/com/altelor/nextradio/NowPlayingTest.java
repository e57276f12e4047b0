package com.altelor.nextradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.altelor.core.objects.EventAction;
import com.altelor.core.objects.Location;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.activities.NowPlayingActivity;
import com.altelor.nextradio.ottos.NRStationListEvent;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import stationapi.StationApiServer;

/**
 * Now Playing against the station API stand-in: a station started from the app opens it with the
 * station's current track, its recently played tab, liking and sharing the track.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    /** Indianapolis (stand-in market 1: WQRA 101 is a local FM station). */
    private static final Location INDIANAPOLIS = new Location(39.7684, -86.1581, System.currentTimeMillis());
    private static final int WQRA = 101;

    private StationApiServer server;
    private NextRadioAndroid sdk;
    private final List<Object> stationLists = new CopyOnWriteArrayList<>();
    private final List<NextRadioEventInfo> events = new CopyOnWriteArrayList<>();
    private Disposable eventSubscription;
    private ActivityController<NowPlayingActivity> nowPlaying;

    @Before
    public void setUp() throws Exception {
        // the main thread is Robolectric's looper, which await runs (whatever an earlier test set)
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> AndroidSchedulers.from(Looper.getMainLooper()));
        server = StationApiServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStorage prefs = new PreferenceStorage(context);
        prefs.setTagURL(server.baseUrl());
        sdk = NextRadioAndroid.getInstance();
        sdk.init(new DatabaseAdapter(context), prefs, new DeviceDescriptor(context), new LocationAdapter(context));
        sdk.setCountryCode("US");
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
        // headphones in: the station plays on FM
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        sdk.registerDevice().blockingFirst();
        sdk.setLocation(INDIANAPOLIS);
        await(() -> stationLists.isEmpty() ? null : stationLists.get(0));
        eventSubscription = sdk.getRadioEventObservable()
                .filter(e -> e.hasAttachedStation() && e.currentEvent.stationInfo.publicStationID == WQRA
                        && e.currentEvent.title != null)
                .subscribe(e -> events.add(e.currentEvent));
    }

    @After
    public void tearDown() {
        if (nowPlaying != null) nowPlaying.pause().stop().destroy();
        eventSubscription.dispose();
        EventBus.getDefault().unregister(this);
        server.stop();
        RxAndroidPlugins.reset();
    }

    @Subscribe
    public void onStations(NRStationListEvent event) {
        if (event.stationList != null && !event.stationList.isEmpty()) stationLists.add(event);
    }

    @Test
    public void startingAStationOpensNowPlayingWithItsTrack() throws Exception {
        NextRadioEventInfo track = openNowPlaying();

        TextView title = nowPlaying.get().findViewById(R.id.view_now_playing_title);
        TextView artist = nowPlaying.get().findViewById(R.id.view_now_playing_subtitle);
        await(() -> track.title.equals(title.getText().toString()) ? title : null);
        assertEquals(track.artist, artist.getText().toString());
    }

    @Test
    public void recentlyPlayedTabListsTheStationsRecentEvents() throws Exception {
        openNowPlaying();
        ViewPager pager = nowPlaying.get().findViewById(R.id.pager);
        // the station has a recently played list: a third tab
        await(() -> pager.getAdapter().getCount() == 3 ? pager : null);
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        RecyclerView list = await(() -> {
            RecyclerView view = nowPlaying.get().findViewById(R.id.recentlyPlayedRView);
            return view != null && view.getAdapter() != null && view.getAdapter().getItemCount() > 0 ? view : null;
        });
        List<NextRadioEventInfo> recent = sdk.getRecentlyPlayedList(sdk.getCurrentStationInfo(WQRA))
                .blockingFirst().recentlyPlayed;
        assertTrue(list.getAdapter().getItemCount() >= recent.size());
    }

    @Test
    public void likingTheTrackRecordsItThroughTheSdk() throws Exception {
        NextRadioEventInfo track = openNowPlaying();
        await(() -> nowPlaying.get().findViewById(R.id.likeButton));
        // the detail page has its event once the like state was read for it
        ShadowLooper.idleMainLooper();
        assertTrue(nowPlaying.get().findViewById(R.id.likeButton).performClick());
        NextRadioEventInfo liked = await(() -> {
            for (NextRadioEventInfo saved : sdk.getSavedEvents(null)) {
                if (track.UFIDIdentifier.equals(saved.UFIDIdentifier)) return saved;
            }
            return null;
        });
        assertEquals(track.title, liked.title);
    }

    @Test
    public void shareActionBuildsAShareIntentWithTheTrack() throws Exception {
        NextRadioEventInfo track = await(() -> {
            sdk.currentEventStreamImmediate(WQRA, false);
            return events.isEmpty() ? null : events.get(events.size() - 1);
        });
        EventAction share = null;
        for (EventAction action : sdk.getEventActions(track)) {
            if (action.getType().equals("share")) share = action;
        }
        assertNotNull(share);
        share.start(ReportingTracker.SOURCE_NOW_PLAYING);

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(track.title));
        assertTrue(text, text.contains(track.artist));
        assertEquals(track.title, send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Starts WQRA as a station list does, opens the Now Playing screen the app asks for, and
     * has the tuner report the station (its current event comes from the stand-in).
     */
    private NextRadioEventInfo openNowPlaying() throws Exception {
        StationInfo station = sdk.getCurrentStationInfo(WQRA);
        UserState.getInstance().startRadio(station, true);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("Now Playing was not opened", opened);
        assertEquals(NowPlayingActivity.class.getName(), opened.getComponent().getClassName());

        nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class, opened).setup();
        sdk.currentEventStreamImmediate(WQRA, false);
        return await(() -> events.isEmpty() ? null : events.get(events.size() - 1));
    }

    private static <T> T await(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T result = check.call();
            if (result != null) return result;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
