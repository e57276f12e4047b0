/*
 * Runs the Now Playing screen end to end under Robolectric against an in-process StationApiServer.
 * setUp points the NextRadioAndroid singleton at the server, registers the device, sets the
 * location and waits until a non-empty NRStationListEvent arrives over EventBus, then subscribes
 * to radio events for WQRA that carry a title, collecting them in events. openNowPlaying starts
 * the station through UserState, builds the activity the app asked to open and waits for the
 * station's current event, so most tests call it before touching views. Other tests start an
 * EventAction directly and read the Intent it launched from the shadow application, and tearDown
 * undoes setUp in reverse, ending by resetting the Rx main scheduler.
 */
package com.altelor.nextradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.altelor.sdk.androidSDK.NextRadioAndroidTest.await;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.CTA;
import com.altelor.core.objects.EventAction;
import com.altelor.core.objects.Location;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.activities.NowPlayingActivity;
import com.altelor.nextradio.fragments.NRBottomSheetDialogFragment;
import com.altelor.nextradio.ottos.NRStationListEvent;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.activities.BarCodeActivity;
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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import stationapi.StationApiServer;

/**
 * Now Playing against the station API stand-in: a station started from the app opens it with the
 * station's current track, its recently played tab, liking, sharing and buying the track (the
 * Amazon music search of the Associates stand-in); a coupon action shows its code as a barcode.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    /** Indianapolis (stand-in market 1: WQRA 101 is a local FM station). */
    private static final Location INDIANAPOLIS = new Location(39.7684, -86.1581, System.currentTimeMillis());
    /**
     * The public station id every filter and lookup below uses.
     */
    private static final int WQRA = 101;

    private StationApiServer server;
    private NextRadioAndroid sdk;
    /**
     * Copy-on-write lists because EventBus and Rx callbacks may add while await reads on the test
     * thread.
     */
    private final List<Object> stationLists = new CopyOnWriteArrayList<>();
    private final List<NextRadioEventInfo> events = new CopyOnWriteArrayList<>();
    private Disposable eventSubscription;
    private ActivityController<NowPlayingActivity> nowPlaying;
    private ActivityController<BarCodeActivity> barCode;

    @Before
    public void setUp() throws Exception {
        // the main thread is Robolectric's looper, which await runs (whatever an earlier test set)
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> AndroidSchedulers.from(Looper.getMainLooper()));
        server = StationApiServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStorage prefs = new PreferenceStorage(context);
        // The tag URL is stored before init so the SDK talks to this test's server.
        prefs.setTagURL(server.baseUrl());
        sdk = NextRadioAndroid.getInstance();
        sdk.init(new DatabaseAdapter(context), prefs, new DeviceDescriptor(context), new LocationAdapter(context));
        sdk.setCountryCode("US");
        // Clears sticky events the default bus may still hold from earlier tests.
        EventBus.getDefault().removeAllStickyEvents();
        // Registered before the device and location are set, so the station list those calls
        // trigger reaches onStations.
        EventBus.getDefault().register(this);
        // headphones in: the station plays on FM
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // Waits for device registration to finish before the location triggers a station load.
        sdk.registerDevice().blockingFirst();
        sdk.setLocation(INDIANAPOLIS);
        // Blocks until the first non-empty station list, so WQRA is known before any test asks for
        // it.
        await(() -> stationLists.isEmpty() ? null : stationLists.get(0));
        // Only titled events for WQRA are kept; the last one collected is taken as the station's
        // current track.
        eventSubscription = sdk.getRadioEventObservable()
                .filter(e -> e.hasAttachedStation() && e.currentEvent.stationInfo.publicStationID == WQRA
                        && e.currentEvent.title != null)
                .subscribe(e -> events.add(e.currentEvent));
    }

    @After
    public void tearDown() {
        // Controllers exist only if the test built them, so each is torn down only when set.
        if (nowPlaying != null) nowPlaying.pause().stop().destroy();
        if (barCode != null) barCode.pause().stop().destroy();
        eventSubscription.dispose();
        EventBus.getDefault().unregister(this);
        server.stop();
        // Undoes the main-thread scheduler handler so later tests start from Rx's defaults.
        RxAndroidPlugins.reset();
    }

    @Subscribe
    public void onStations(NRStationListEvent event) {
        // Null or empty lists are ignored so the wait in setUp holds out for a usable one.
        if (event.stationList != null && !event.stationList.isEmpty()) stationLists.add(event);
    }

    @Test
    public void startingAStationOpensNowPlayingWithItsTrack() throws Exception {
        NextRadioEventInfo track = openNowPlaying();

        TextView title = nowPlaying.get().findViewById(R.id.view_now_playing_title);
        TextView artist = nowPlaying.get().findViewById(R.id.view_now_playing_subtitle);
        // The title view may be filled after the activity starts, so this polls until it shows the
        // track's title.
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
        // Running the main looper lets the pager create the fragment of the selected tab.
        ShadowLooper.idleMainLooper();
        RecyclerView list = await(() -> {
            RecyclerView view = nowPlaying.get().findViewById(R.id.recentlyPlayedRView);
            return view != null && view.getAdapter() != null && view.getAdapter().getItemCount() > 0 ? view : null;
        });
        List<NextRadioEventInfo> recent = sdk.getRecentlyPlayedList(sdk.getCurrentStationInfo(WQRA))
                .blockingFirst().recentlyPlayed;
        // The screen must show at least as many rows as the SDK's own list for the station.
        assertTrue(list.getAdapter().getItemCount() >= recent.size());
    }

    @Test
    public void likingTheTrackRecordsItThroughTheSdk() throws Exception {
        NextRadioEventInfo track = openNowPlaying();
        await(() -> nowPlaying.get().findViewById(R.id.likeButton));
        // the detail page has its event once the like state was read for it
        ShadowLooper.idleMainLooper();
        // performClick returns true only when a click listener ran.
        assertTrue(nowPlaying.get().findViewById(R.id.likeButton).performClick());
        // Polls saved events until one with the track's UFIDIdentifier appears, since liking is
        // saved asynchronously.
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
            // Asks for the current event on every poll until a titled one has been collected.
            sdk.currentEventStreamImmediate(WQRA, false);
            return events.isEmpty() ? null : events.get(events.size() - 1);
        });
        EventAction share = null;
        // If more than one share action exists the last one wins.
        for (EventAction action : sdk.getEventActions(track)) {
            if (action.getType().equals("share")) share = action;
        }
        assertNotNull(share);
        share.start(ReportingTracker.SOURCE_NOW_PLAYING);

        // getNextStartedActivity returns the latest Intent the application started, here the
        // chooser.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND Intent, which carries the text and subject.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(track.title));
        assertTrue(text, text.contains(track.artist));
        assertEquals(track.title, send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void buySongFromNowPlayingOpensTheAmazonMusicSearchForTheTrack() throws Exception {
        NextRadioEventInfo track = openNowPlaying();
        await(() -> nowPlaying.get().findViewById(R.id.moreButton));
        ShadowLooper.idleMainLooper();

        // the "more" button lists the track's actions in the bottom sheet; tap "buy this song"
        assertTrue(nowPlaying.get().findViewById(R.id.moreButton).performClick());
        RecyclerView sheet = await(() -> {
            RecyclerView view = nowPlaying.get().findViewById(R.id.btRecyclerView);
            return view != null && view.getAdapter() != null && view.getAdapter().getItemCount() > 0 ? view : null;
        });
        // Measuring and laying out at 1000 by 2000 makes the list create its row views; without it
        // getChildCount stays 0.
        sheet.measure(0, 0);
        sheet.layout(0, 0, 1000, 2000);
        // Rows are matched by the localized action label, not by position.
        String buySong = RuntimeEnvironment.getApplication().getString(R.string.action_buy_song);
        View row = null;
        for (int i = 0; i < sheet.getChildCount(); i++) {
            TextView title = sheet.getChildAt(i).findViewById(R.id.cta_text);
            if (title != null && buySong.equals(title.getText().toString())) row = sheet.getChildAt(i);
        }
        assertNotNull("no buy-song row", row);
        assertTrue(row.performClick());

        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no search opened", search);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        Uri page = search.getData();
        // The search terms are artist, a space, then title, in the k query parameter.
        assertEquals(track.artist + " " + track.title, page.getQueryParameter("k"));
        assertEquals("music", page.getQueryParameter("i"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_amazon_api_key),
                page.getQueryParameter("tag"));
    }

    @Test
    public void couponActionShowsItsCodeAsABarcode() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("code", "036000291452");
        params.put("typeName", "UPC-A");
        params.put("title", "Two for one");
        params.put("description", "One per visit");
        // Builds the coupon action from a parameter map alone, without fetching anything for the
        // event.
        EventAction coupon = sdk.getEventActionFromMap(null, "coupon",
                new ActionPayload("t1", "te1", null, "u1", WQRA), params);
        coupon.start(ReportingTracker.SOURCE_NOW_PLAYING);

        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BarCodeActivity.class.getName(), shown.getComponent().getClassName());
        // The barcode screen is built from the very Intent the coupon action started.
        barCode = Robolectric.buildActivity(BarCodeActivity.class, shown).setup();
        ImageView code = barCode.get().findViewById(R.id.imgCode);
        // The drawable must be a BitmapDrawable to read pixels from it.
        Bitmap image = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // a one-dimensional code: wider than high, black bars on white
        assertTrue(image.getWidth() > image.getHeight());
        assertEquals(android.graphics.Color.WHITE, image.getPixel(0, 0));
        boolean bars = false;
        // Scans the middle row for any black pixel, proving bars were drawn.
        for (int x = 0; x < image.getWidth(); x++) {
            if (image.getPixel(x, image.getHeight() / 2) == android.graphics.Color.BLACK) bars = true;
        }
        assertTrue(bars);
    }

    @Test
    public void theActionsSheetClosesWhenTheScreenIsRecreated() throws Exception {
        NextRadioEventInfo track = openNowPlaying();
        // the sheet the tablet's playing bar shows
        NRBottomSheetDialogFragment sheet = new NRBottomSheetDialogFragment();
        // A single share action is enough for the sheet to show.
        sheet.setCtaList(track, Collections.singletonList(new CTA("Share", "share")));
        sheet.show(nowPlaying.get().getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();

        // Recreating destroys and rebuilds the activity, which would bring back a restored dialog
        // fragment.
        nowPlaying.recreate();
        ShadowLooper.idleMainLooper();

        // No fragment of the sheet's type may survive the recreation.
        for (Fragment shown : nowPlaying.get().getSupportFragmentManager().getFragments()) {
            assertFalse(shown instanceof NRBottomSheetDialogFragment);
        }
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Starts WQRA as a station list does, opens the Now Playing screen the app asks for, and
     * has the tuner report the station (its current event comes from the stand-in).
     */
    private NextRadioEventInfo openNowPlaying() throws Exception {
        StationInfo station = sdk.getCurrentStationInfo(WQRA);
        // Starting through UserState makes the app ask to open Now Playing, which the shadow
        // application records.
        UserState.getInstance().startRadio(station, true);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("Now Playing was not opened", opened);
        assertEquals(NowPlayingActivity.class.getName(), opened.getComponent().getClassName());

        nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class, opened).setup();
        // Asks at once for WQRA's current event instead of waiting for the tuner's next update.
        sdk.currentEventStreamImmediate(WQRA, false);
        // Returns the newest titled WQRA event once one has arrived.
        return await(() -> events.isEmpty() ? null : events.get(events.size() - 1));
    }
}
