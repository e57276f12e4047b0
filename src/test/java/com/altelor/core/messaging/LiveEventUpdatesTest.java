/*
 * Drives the app's SDK against a running message broker and a local station API server, publishing
 * now-playing messages the way the station server would and checking where they land. setUp opens
 * a publisher connection that declares the topic exchange with confirms and a return listener,
 * points the app's preferences at the API server and the broker, registers the device, sets a
 * location and waits for the first non-empty station list before collecting WQRA's current events.
 * EventBus subscribers and an Rx subscription fill thread-safe lists that the tests poll with
 * await, which idles the Robolectric main looper between checks. tearDown stops the app's
 * subscriptions, then waits until probes come back unrouted, so no queue from one test is left
 * bound for the next.
 */
package com.altelor.core.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.altelor.core.NextRadioCore;
import com.altelor.core.objects.Location;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.data.StationManager;
import com.altelor.nextradio.ottos.NRSecondaryEvent;
import com.altelor.nextradio.ottos.NRStationListEvent;
import com.altelor.nextradio.presenters.LiveGuidePresenterImpl;
import com.altelor.nextradio.views.ILiveGuideView;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.ext.DeviceDescriptor;
import com.altelor.sdk.androidSDK.ext.LocationAdapter;
import com.altelor.sdk.androidSDK.ext.PreferenceStorage;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import stationapi.StationApiServer;

/**
 * Live now-playing updates over the real broker (Debian's rabbitmq-server on this machine, which
 * .ci/run starts): the station server's messages, published here with amqp-client on the
 * station's topic, reach the station being listened to and the live guide's stations.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveEventUpdatesTest {

    /** The broker on this machine; its guest account is open to local connections. */
    private static final String MQ_HOST = "localhost";
    /**
     * Used as both user name and password.
     */
    private static final String MQ_ACCOUNT = "guest";

    /** Indianapolis (stand-in market 1: WQRA 101, WIPN 103). */
    private static final Location INDIANAPOLIS = new Location(39.7684, -86.1581, System.currentTimeMillis());
    /**
     * Public station IDs: matched against publicStationID in events and station lists, and
     * appended to MQ_TOPIC_PREFIX to form each station's routing key.
     */
    private static final int WQRA = 101;
    private static final int WIPN = 103;

    private StationApiServer server;
    private NextRadioAndroid sdk;
    private Connection stationServer;
    private Channel publisher;
    /**
     * Copy-on-write lists, because broker consumer threads, EventBus and Rx callbacks add to them
     * while the test thread iterates in find and await.
     */
    private final List<NRStationListEvent> stationLists = new CopyOnWriteArrayList<>();
    private final List<NextRadioEventInfo> currentEvents = new CopyOnWriteArrayList<>();
    private final List<NextRadioEventInfo> secondaryEvents = new CopyOnWriteArrayList<>();
    /**
     * Bodies the broker handed back because no queue was bound to the routing key. The return
     * listener on the publisher channel fills it.
     */
    private final List<String> unrouted = new CopyOnWriteArrayList<>();
    private Disposable eventSubscription;
    /**
     * Gives each probe a distinct UFID, e.g. PROBE1, then PROBE2.
     */
    private int probes;

    @Before
    public void setUp() throws Exception {
        // Sends Rx main-thread work to the Robolectric main looper, so it runs only when await or
        // idle idles that looper.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> AndroidSchedulers.from(Looper.getMainLooper()));
        // the station server: it owns the topic exchange and returns what no queue takes
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(MQ_HOST);
        factory.setUsername(MQ_ACCOUNT);
        factory.setPassword(MQ_ACCOUNT);
        stationServer = factory.newConnection("station server");
        publisher = stationServer.createChannel();
        // Declaring the exchange here lets publishes succeed even before the app binds any queue.
        publisher.exchangeDeclare(NextRadioCore.MQ_EXCHANGE, "topic", true);
        // Confirm mode lets deliver block in waitForConfirmsOrDie. The broker sends the return for
        // a mandatory publish before its confirm, so unrouted is complete once that wait ends.
        publisher.confirmSelect();
        // Only mandatory publishes, from deliver and awaitUnrouted, can come back here. An
        // unrouted message from publish is dropped without a return.
        publisher.addReturnListener((replyCode, replyText, exchange, routingKey, properties, body) ->
                unrouted.add(new String(body, StandardCharsets.UTF_8)));

        server = StationApiServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStorage prefs = new PreferenceStorage(context);
        prefs.setTagURL(server.baseUrl());
        prefs.saveValue(NextRadioCore.MQ_HOST_KEY, MQ_HOST);
        prefs.saveValue(NextRadioCore.MQ_USER_KEY, MQ_ACCOUNT);
        prefs.saveValue(NextRadioCore.MQ_PASSWORD_KEY, MQ_ACCOUNT);
        // Reset before init, so showStationsInLiveGuide can wait for the flag to turn true and the
        // pause test can check that it turned false.
        NextRadioCore.startSecondaryEventUpdate = false;
        sdk = NextRadioAndroid.getInstance();
        sdk.init(new DatabaseAdapter(context), prefs, new DeviceDescriptor(context), new LocationAdapter(context));
        sdk.setCountryCode("US");
        // Drops sticky events left by earlier tests, so register does not replay a stale station
        // list.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
        sdk.registerDevice().blockingFirst();
        sdk.setLocation(INDIANAPOLIS);
        // Blocks until the location yields a non-empty station list. showStationsInLiveGuide later
        // reuses the last list collected.
        await(() -> stationLists.isEmpty() ? null : stationLists.get(0));
        // Records only titled events for WQRA: the web API's first answer and later broker
        // messages for that station.
        eventSubscription = sdk.getRadioEventObservable()
                .filter(e -> e.hasAttachedStation() && e.currentEvent.stationInfo.publicStationID == WQRA
                        && e.currentEvent.title != null)
                .subscribe(e -> currentEvents.add(e.currentEvent));
    }

    @After
    public void tearDown() throws Exception {
        // Stop the subscriptions first, then confirm both topics are unbound, before closing the
        // app's connection.
        sdk.stopListening();
        sdk.stopSecondaryEventSubscription();
        // nothing of this test's app takes the stations' messages any more
        awaitUnrouted(WQRA);
        awaitUnrouted(WIPN);
        sdk.closeMqConnection();
        eventSubscription.dispose();
        EventBus.getDefault().unregister(this);
        stationServer.close();
        server.stop();
        RxAndroidPlugins.reset();
    }

    @Subscribe
    public void onStations(NRStationListEvent event) {
        // Null or empty lists are skipped, so the await in setUp ends only on a usable list.
        if (event.stationList != null && !event.stationList.isEmpty()) stationLists.add(event);
    }

    @Subscribe
    public void onSecondaryEvent(NRSecondaryEvent event) {
        secondaryEvents.add(event.data);
    }

    @Test
    public void publishedUpdateForTheCurrentStationChangesItsCurrentEvent() throws Exception {
        sdk.currentEventStreamImmediate(WQRA, true);
        // the station's event from the web API comes first
        await(() -> currentEvents.isEmpty() ? null : currentEvents.get(0));

        // deliver rather than publish: the app's queue may not be bound yet, and retrying until
        // the message is routed gives the app exactly one copy.
        deliver(WQRA, eventJson(WQRA, "UFIDLIVE1", "Heard Over The Broker", "The Queue Runners"));
        NextRadioEventInfo live = await(() -> find(currentEvents, "UFIDLIVE1"));

        StationInfo current = sdk.getCore().getCurrentStation();
        assertEquals(WQRA, current.publicStationID);
        // Identity checks: the event from the observable is the very object the core stores, and
        // it links back to the core's current station.
        assertSame(live, current.getCurrentEvent());
        assertSame(current, live.stationInfo);
        assertEquals("Heard Over The Broker", live.title);
        assertEquals("The Queue Runners", live.artist);
        assertSame(live, sdk.getCore().getCurrentEvent());
    }

    @Test
    public void updatesResumeAfterTheConnectionDrops() throws Exception {
        sdk.currentEventStreamImmediate(WQRA, true);
        await(() -> currentEvents.isEmpty() ? null : currentEvents.get(0));
        // Republishes on every poll until the event arrives, because an unrouted non-mandatory
        // publish is lost. Extra copies are harmless here, since only presence is checked.
        await(() -> {
            publish(WQRA, eventJson(WQRA, "UFIDLIVE5", "Before The Drop", "The Queue Runners"));
            return find(currentEvents, "UFIDLIVE5");
        });

        // the app's connection to the broker is lost
        RMQConnectionWrapper.getInstance().getConnection().abort();

        // Publishing repeats until the wrapper has reconnected and rebound its queue, so this
        // passes only if updates resume without the test's help.
        NextRadioEventInfo live = await(() -> {
            publish(WQRA, eventJson(WQRA, "UFIDLIVE6", "After The Drop", "The Queue Runners"));
            return find(currentEvents, "UFIDLIVE6");
        });
        assertEquals("After The Drop", live.title);
    }

    @Test
    public void secondaryUpdateForOneStationOfTheListReachesTheLiveGuide() throws Exception {
        LiveGuidePresenterImpl presenter = showStationsInLiveGuide();

        deliver(WIPN, eventJson(WIPN, "UFIDLIVE2", "Country Road Live", "The Broker Band"));
        // Secondary events arrive as NRSecondaryEvent on EventBus, not through the radio event
        // observable.
        NextRadioEventInfo live = await(() -> find(secondaryEvents, "UFIDLIVE2"));
        // what the live guide does with the event it is handed
        presenter.updateStationsListWithCurrentEvent(live);

        assertEquals(WIPN, live.stationInfo.publicStationID);
        assertSame(live, live.stationInfo.getCurrentEvent());
        // Stays null if StationManager does not hold WIPN, so the next assertion then fails with a
        // NullPointerException.
        StationInfo shown = null;
        for (StationInfo station : StationManager.INSTANCE.getStations()) {
            if (station.publicStationID == WIPN) shown = station;
        }
        assertEquals("Country Road Live", shown.getCurrentEvent().title);
        // Any collected copy with this UFID must be tied to WIPN, not to another station in the
        // list.
        for (NextRadioEventInfo event : secondaryEvents) {
            if ("UFIDLIVE2".equals(event.UFIDIdentifier)) assertEquals(WIPN, event.stationInfo.publicStationID);
        }
    }

    @Test
    public void stoppingTheSubscriptionStopsDelivery() throws Exception {
        showStationsInLiveGuide();
        await(() -> {
            publish(WIPN, eventJson(WIPN, "UFIDLIVE3", "Before The Pause", "The Broker Band"));
            return find(secondaryEvents, "UFIDLIVE3");
        });

        // as the live guide does when it pauses
        sdk.stopSecondaryEventSubscription();
        // Waits until no queue is bound to WIPN's topic, so the next publish cannot be taken by a
        // subscription that is still being torn down.
        awaitUnrouted(WIPN);
        publish(WIPN, eventJson(WIPN, "UFIDLIVE4", "After The Pause", "The Broker Band"));
        // Idles the looper for 1.5 s so any late delivery has time to appear before asserting that
        // none came.
        idle(1500);

        assertNull(find(secondaryEvents, "UFIDLIVE4"));
        assertFalse(NextRadioCore.startSecondaryEventUpdate);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The live guide shows the market's stations and its presenter subscribes to their updates.
     */
    private LiveGuidePresenterImpl showStationsInLiveGuide() throws Exception {
        // The proxy view returns TRUE for methods that return boolean and null for all others, so
        // the presenter runs without a real screen.
        ILiveGuideView view = (ILiveGuideView) Proxy.newProxyInstance(ILiveGuideView.class.getClassLoader(),
                new Class<?>[]{ILiveGuideView.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null);
        LiveGuidePresenterImpl presenter = new LiveGuidePresenterImpl(view);
        // Clears the singleton so stations from an earlier test do not linger, then loads the
        // latest list collected.
        StationManager.INSTANCE.clear();
        StationManager.INSTANCE.setStationsList(stationLists.get(stationLists.size() - 1).stationList);
        presenter.setSecondaryEventSubscription();
        // The presenter's subscription sets startSecondaryEventUpdate. Until then await reads
        // false as not ready.
        assertTrue(await(() -> NextRadioCore.startSecondaryEventUpdate));
        return presenter;
    }

    private void publish(int stationId, String message) throws Exception {
        // Not mandatory: if no queue takes the message, the broker drops it and nothing reaches
        // unrouted.
        publisher.basicPublish(NextRadioCore.MQ_EXCHANGE, NextRadioCore.MQ_TOPIC_PREFIX + stationId, null,
                message.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Publishes the message until a queue takes it, so the app gets it once (a copy that came later would
     * replace the station's event): the broker returns what no queue takes before it confirms the publish.
     */
    private void deliver(int stationId, String message) throws Exception {
        await(() -> {
            // Cleared before each try, so a return from an earlier try does not count.
            unrouted.clear();
            publisher.basicPublish(NextRadioCore.MQ_EXCHANGE, NextRadioCore.MQ_TOPIC_PREFIX + stationId, true, null,
                    message.getBytes(StandardCharsets.UTF_8));
            // Throws if the publish is not confirmed within 5000 ms.
            publisher.waitForConfirmsOrDie(5000);
            // true ends the await; null retries the publish.
            return unrouted.isEmpty() ? true : null;
        });
    }

    /**
     * Waits until a message on the station's topic comes back to the station server, unrouted: no
     * queue is bound to the topic.
     */
    private void awaitUnrouted(int stationId) throws Exception {
        // Cleared once, outside the loop, so a returned probe from any try ends the wait.
        unrouted.clear();
        await(() -> {
            // Each probe gets a fresh UFID, so a probe that does reach a queue is never mistaken
            // for a test event.
            String probe = eventJson(stationId, "PROBE" + (++probes), "Probe", "Probe");
            publisher.basicPublish(NextRadioCore.MQ_EXCHANGE, NextRadioCore.MQ_TOPIC_PREFIX + stationId, true, null,
                    probe.getBytes(StandardCharsets.UTF_8));
            return unrouted.isEmpty() ? null : unrouted;
        });
    }

    /** A station's new current event, as the station server sends it. */
    private static String eventJson(int stationId, String ufid, String title, String artist) {
        // The UFID also forms the trackingID, e.g. "UFIDLIVE1" gives "TRKUFIDLIVE1". Title and
        // artist are inserted unescaped, so they must not contain quotes or backslashes.
        return "{\"eventID\":90001,\"UFIDIdentifier\":\"" + ufid + "\",\"trackingID\":\"TRK" + ufid + "\","
                + "\"title\":\"" + title + "\",\"artist\":\"" + artist + "\",\"category\":\"song\",\"itemType\":1,"
                + "\"timePlayed\":\"2026-01-01T12:00:00Z\",\"enhancements\":[],"
                + "\"stationInfo\":{\"publicStationID\":" + stationId + "}}";
    }

    /**
     * Returns the first match, or null, which await reads as not yet.
     */
    private static NextRadioEventInfo find(List<NextRadioEventInfo> events, String ufid) {
        for (NextRadioEventInfo event : events) {
            if (ufid.equals(event.UFIDIdentifier)) return event;
        }
        return null;
    }

    /**
     * Unlike await, always runs for the full time and checks nothing.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Polls every 100 ms for up to 15000 ms, idling the main looper before each check so posted
     * work runs first.
     */
    private static <T> T await(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T result = check.call();
            // Null and Boolean.FALSE both mean not ready. Any other value, such as true, a list or
            // an event, ends the wait and is returned.
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            Thread.sleep(100);
        }
        // An AssertionError, so a timeout fails the test rather than erroring it.
        throw new AssertionError("timed out");
    }
}
