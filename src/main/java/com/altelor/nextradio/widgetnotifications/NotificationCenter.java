/*
 * Keeps the radio's media notification, media session and three home-screen widgets in step with
 * the playback status and the current station event. Two subscriptions feed it: playback-status
 * changes are debounced into the status field, and station events replace eventInfo and trigger an
 * album-art load on an io thread. Every refresh goes through updateNotificationAndWidget, which
 * writes session metadata, optionally the playback state and notification, and then the widgets.
 * The notification is built with MediaStyle on Lollipop and later and with custom RemoteViews
 * before it. The fields status, eventInfo and albumArt are shared by all these paths; they are
 * written on the main thread, except albumArt, which loadImage sets on an io thread.
 */
package com.altelor.nextradio.widgetnotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.RadioAdapterIntentBuilder;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.nextradio.imageloaders.GlideImageWrapper;
import com.altelor.nextradio.ottos.NRStationListenEvent;
import com.altelor.utils.ActivityHelper;
import com.altelor.utils.AppUsageProperties;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Callers must call setUpRadioStatusChanged and setUpEventSubscribe to start receiving updates,
 * and clear to dispose of both subscriptions.
 */
public class NotificationCenter {

    private Context context;
    private RemoteViews mNotificationTemplate;
    private RemoteViews mExpandedView;
    private NotificationManager mNotificationManager;
    private Notification notification;
    private Bitmap albumArt;
    /**
     * -1 means stopped, 0 means buffering (transition icon), 1 means playing; only updateStatus
     * sets it, and the session, notification and widgets all read it.
     */
    private int status = -1;
    /**
     * One-shot flag: the next updateNotification, or updateNotificationMetaData with an empty
     * event while stopped, cancels the notification and resets this to false.
     */
    private boolean mShouldClearNotificationOnPowerOff = false;
    /**
     * Starts as an empty event so metadata code never sees null before the first SDK event;
     * onNewCurrentEvent later replaces the reference.
     */
    private NextRadioEventInfo eventInfo = new NextRadioEventInfo();
    private MediaSessionCompat mediaSession;
    private Widget2RowsLarge widget2RowsLarge = new Widget2RowsLarge();
    private Widget2Rows widget2Rows = new Widget2Rows();
    private Widget2RowsSmall widget2RowsSmall = new Widget2RowsSmall();
    /**
     * Shared builder that is mutated on every update; the state and actions are overwritten each
     * time before build.
     */
    private PlaybackStateCompat.Builder playbackState;
    /**
     * The same ID is used for notify and cancel, so each update replaces the single notification.
     */
    private static final int notificationID = 1;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private GlideImageWrapper glideImageWrapper;
    /**
     * On API 26 and later these channel IDs must be registered with createChannel before anything
     * is posted on them.
     */
    static String notificationChannelID = "NextRadio_ChannelID";
    public static String headPhoneNotificationChannelID = "HeadPhone_NextRadio_ChannelID";
    public static String emergencyNotificationChannnelID = "Emergency_NextRadio_ChannelID";
    public static String gcmNotificationChannel = "GCM_NextRadio_ChannelID";
    public static final int NOTIFICATION_NEXTRADIO = 1;
    /**
     * The image chosen by the last loadImage run; loadImage uses it to skip decoding the same
     * image again.
     */
    private String previousImageUrl;

    /**
     * Only stores references; nothing is subscribed until the setUp methods run.
     */
    NotificationCenter(Context context, MediaSessionCompat mediaSession, PlaybackStateCompat.Builder playbackState) {
        this.context = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mediaSession = mediaSession;
        this.playbackState = playbackState;

    }

    //  region Public

    private Notification initNotification() {
        Intent notificationIntent = new Intent(context, StationsActivity.class);
        // Placeholder with a fixed title, cached in the notification field so getNotification
        // keeps returning it until buildPlayerNotification replaces it.
        notification = new NotificationCompat.Builder(context, notificationChannelID)
                .setSmallIcon(R.drawable.status_icon)
                .setContentTitle("NextRadio started...")
                .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, 0))
                .setPriority(Notification.PRIORITY_MAX)
                .build();
        return notification;

    }

    private void updateMediaSessionMetaData() {
        if (eventInfo == null) return;
        // An empty album becomes a single space; an empty artist falls back to the station call
        // letters, then to a space. For example, artist "" with call letters "WXYZ" gives artist
        // "WXYZ". The fallback needs stationInfo to be non-null. Duration is fixed at 10000 ms.
        final MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, !(eventInfo.album == null || eventInfo.album.length() == 0) ? eventInfo.album : " ")
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, !(eventInfo.artist == null || eventInfo.artist.length() == 0) ? eventInfo.artist : eventInfo.stationInfo.callLetters == null ? " " : eventInfo.stationInfo.callLetters)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, eventInfo.getMediaControlString())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 10000)
                .build();
        mediaSession.setMetadata(metadata);
    }

    private GlideImageWrapper getGlideImageWrapper() {
        // Created once and reused; loadImage calls this getter before it reads the field directly.
        if (glideImageWrapper == null) {
            glideImageWrapper = new GlideImageWrapper(context);
        }
        return glideImageWrapper;
    }

    void setShouldClearNotificationOnPowerOff(boolean shouldClearNotificationOnPowerOff) {
        this.mShouldClearNotificationOnPowerOff = shouldClearNotificationOnPowerOff;
    }

    /**
     * Returns the last notification built by buildPlayerNotification, or the placeholder if none
     * exists yet.
     */
    public Notification getNotification() {
        return notification == null ? initNotification() : notification;
    }

    void setUpRadioStatusChanged() {
        // After serialize, the 500 ms debounce collapses bursts into their last value. For
        // example, actions 1 then 4 within 200 ms produce only status 0. Results are handled on
        // the main thread.
        final Disposable disposable = RadioPlaybackStatus.getInstance().subscribeToRelay().serialize()
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(radioStatus -> {
                    // The status must change before the refresh so that the session, notification
                    // and widgets all show the new value.
                    updateStatus(radioStatus.action);
                    updateNotificationAndWidget(true);

                }, Throwable::printStackTrace);
        // Added to the composite so clear disposes it.
        compositeDisposable.add(disposable);
    }

    private void updateStatus(int action) {
        // Actions 1 and 3 map to playing (1), action 4 to buffering (0), and every other value to
        // stopped (-1).
        if (action == 1 || action == 3) {
            status = 1;
        } else if (action == 4) {
            status = 0;
        } else {
            status = -1;
        }
    }


    //  endregion

    //  region Events from SDK

    void setUpEventSubscribe() {
        // Only events with an attached station pass the filter; they are handled on the main
        // thread.
        compositeDisposable.add(NextRadioSDKWrapperProvider.getInstance().getRadioEventObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(NRStationListenEvent::hasAttachedStation)
                .map(nrStationListenEvent -> nrStationListenEvent)
                .subscribe(this::onNewCurrentEvent, Throwable::printStackTrace));
    }

    private void onNewCurrentEvent(final NRStationListenEvent event) {
        // Events without a current event are dropped.
        if (event == null || event.currentEvent == null) return;
        // The station info is recorded for every event, including a repeat of the current one.
        AppUsageProperties.getInstance().setStationInfo(event.currentEvent.stationInfo);
        // This is a reference comparison: a new object reloads the image even if its content is
        // equal, while the same object only refreshes without a reload.
        if (eventInfo != event.currentEvent) {
            eventInfo = event.currentEvent;
            // updateImage refreshes the notification and widgets itself once the art is loaded.
            compositeDisposable.add(updateImage());
        } else {
            updateNotificationAndWidget(true);
        }
    }

    public void clear() {
        // Disposes every subscription, including a pending image load; CompositeDisposable.clear
        // leaves the container usable, so the setUp methods can be called again.
        compositeDisposable.clear();
    }
    //  endregion

    //  region Update notification

    private void updateNotificationAndWidget(boolean shouldPlayMediaSession) {

        // Metadata is always written, even when shouldPlayMediaSession is false.
        updateMediaSessionMetaData();
        if (shouldPlayMediaSession) {
            // An IllegalStateException from posting the state or notification is printed and
            // swallowed, so the widgets below still update.
            try {
                updateMediaSession();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        // Widgets update on every path, whatever the flag.
        updateWidgets(status);

    }


    private void updateMediaSession() {
        // Status -1 gives STOPPED at speed 0, 0 gives BUFFERING at speed 0, and 1 gives PLAYING at
        // speed 1; the position is always -1.
        if (status == -1) {
            playbackState.setState(PlaybackStateCompat.STATE_STOPPED, -1, 0.0f);
            playbackState.setActions(566);
            mediaSession.setPlaybackState(playbackState.build());
        } else if (status == 0) {
            playbackState.setState(PlaybackStateCompat.STATE_BUFFERING, -1, 0.0f);
            playbackState.setActions(563);
            mediaSession.setPlaybackState(playbackState.build());
        } else {
            playbackState.setState(PlaybackStateCompat.STATE_PLAYING, -1, 1.0f);
            playbackState.setActions(563);
            mediaSession.setPlaybackState(playbackState.build());
        }

        // Posted after the playback state so both show the same status.
        updateNotification();

    }

    private void updateNotification() {
        // While the flag is set, the notification is cancelled instead of posted, and the flag is
        // reset so the next update posts again.
        if (mShouldClearNotificationOnPowerOff) {
            removeNotification();
            mShouldClearNotificationOnPowerOff = false;
        } else {
            if (eventInfo != null) {
                mNotificationManager.notify(notificationID, buildPlayerNotification(status).build());
            }
        }
    }

    private NotificationCompat.Builder buildPlayerNotification(int status) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = notification21(status);
        } else {
            builder = under21Notification(status);
        }

        // Caches one built copy for getNotification; the caller builds the returned builder again
        // for notify.
        notification = builder.build();
        return builder;

    }

    //  endregion


//  region  Under Lolliop notification

    private NotificationCompat.Builder under21Notification(int status) {
        // RemoteViews record every set call as an action, so fresh instances on each build keep
        // old actions from piling up.
        mNotificationTemplate = new RemoteViews(context.getPackageName(), R.layout.notification_template_base);
        mExpandedView = new RemoteViews(context.getPackageName(), R.layout.notification_big);

        // Text goes through checkForNullString; the artist falls back to the call letters exactly
        // as in the session metadata.
        initExpandedLayout(checkForNullString(eventInfo.title),
                checkForNullString(!(eventInfo.artist == null || eventInfo.artist.length() == 0) ? eventInfo.artist : eventInfo.stationInfo.callLetters == null ? " " : eventInfo.stationInfo.callLetters),
                checkForNullString(eventInfo.album),
                albumArt
        );
        initCollapsedLayout(checkForNullString(eventInfo.title),
                checkForNullString(!(eventInfo.artist == null || eventInfo.artist.length() == 0) ? eventInfo.artist : eventInfo.stationInfo.callLetters == null ? " " : eventInfo.stationInfo.callLetters),
                albumArt
        );

        // These must run after the new RemoteViews are created, because they write click intents
        // and icons into them.
        initPlaybackActions();
        initExpandedPlaybackActions();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelID);
        // Ongoing only while not stopped, so a stopped notification can be swiped away, which
        // fires deleteIntent.
        builder.setSmallIcon(R.drawable.status_icon)
                .setContentIntent(getPendingIntent())
                .setLargeIcon(albumArt)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCustomBigContentView(mExpandedView)
                .setOngoing(status != -1)
                .setShowWhen(false)
                .setDeleteIntent(deleteIntent())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContent(mNotificationTemplate);
        return builder;
    }

    private void initCollapsedLayout(final String track, final String artist, final Bitmap cover) {
        mNotificationTemplate.setTextViewText(R.id.notification_base_track_name, checkForNullString(track));
        mNotificationTemplate.setTextViewText(R.id.notification_base_artist_name, checkForNullString(artist));
        mNotificationTemplate.setImageViewBitmap(R.id.notification_base_album_art, cover);

    }

    private void initExpandedLayout(final String track, final String artist, final String album,
                                    final Bitmap cover) {
        mExpandedView.setTextViewText(R.id.notification_expanded_base_track_name, checkForNullString(track));
        mExpandedView.setTextViewText(R.id.notification_expanded_base_album_name, checkForNullString(album));
        mExpandedView.setTextViewText(R.id.notification_expanded_base_artist_name, checkForNullString(artist));

        // A null cover shows the default drawable in the expanded view; the collapsed view gets
        // the null bitmap as is.
        if (cover == null) {
            mExpandedView.setImageViewResource(R.id.notification_expanded_base_album_cover, R.drawable.default_450);
        } else {
            mExpandedView.setImageViewBitmap(R.id.notification_expanded_base_album_cover, cover);
        }
    }

    private void initExpandedPlaybackActions() {
        // While playing, the play button sends stop; otherwise, including while buffering, it
        // sends play.
        if (getStatusIcon(status) == R.drawable.btn_playback_stop) {
            mExpandedView.setOnClickPendingIntent(R.id.notification_expanded_base_play, stopPendingIntent());
        } else {
            mExpandedView.setOnClickPendingIntent(R.id.notification_expanded_base_play, playPendingIntent());
        }
        mExpandedView.setOnClickPendingIntent(R.id.notification_expanded_base_next, nextPendingIntent());
        mExpandedView.setOnClickPendingIntent(R.id.notification_expanded_base_previous, prevPendingIntent());

        // The collapse button also sends the stop broadcast.
        mExpandedView.setOnClickPendingIntent(R.id.notification_expanded_base_collapse, stopPendingIntent());

        // Same icon choice as getStatusIcon: play when stopped, stop when playing, transition when
        // buffering.
        if (status == -1) {
            mExpandedView.setImageViewResource(R.id.notification_expanded_base_play, R.drawable.btn_playback_play);
        } else if (status == 1) {
            mExpandedView.setImageViewResource(R.id.notification_expanded_base_play, R.drawable.btn_playback_stop);
        } else {
            mExpandedView.setImageViewResource(R.id.notification_expanded_base_play, R.drawable.btn_playback_transition);
        }
    }

    private void initPlaybackActions() {
        // Mirrors initExpandedPlaybackActions for the collapsed template.
        if (getStatusIcon(status) == R.drawable.btn_playback_stop) {
            mNotificationTemplate.setOnClickPendingIntent(R.id.notification_base_play, stopPendingIntent());
        } else {
            mNotificationTemplate.setOnClickPendingIntent(R.id.notification_base_play, playPendingIntent());
        }
        mNotificationTemplate.setOnClickPendingIntent(R.id.notification_base_next, nextPendingIntent());
        mNotificationTemplate.setOnClickPendingIntent(R.id.notification_base_previous, prevPendingIntent());

        mNotificationTemplate.setOnClickPendingIntent(R.id.notification_base_collapse, stopPendingIntent());
        if (status == -1) {
            mNotificationTemplate.setImageViewResource(R.id.notification_base_play, R.drawable.btn_playback_play);
        } else if (status == 1) {
            mNotificationTemplate.setImageViewResource(R.id.notification_base_play, R.drawable.btn_playback_stop);
        } else {
            mNotificationTemplate.setImageViewResource(R.id.notification_base_play, R.drawable.btn_playback_transition);
        }
    }
    // endregion

    //  region Above lolliop notification

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private NotificationCompat.Builder notification21(int status) {
        // The actions are added in the order previous, play, next, so compact-view indices 0, 1
        // and 2 show all three.
        NotificationCompat.Action previous = new NotificationCompat.Action.Builder(R.drawable
                .btn_playback_previous_small, "",
                prevPendingIntent()).build();
        NotificationCompat.Action next = new NotificationCompat.Action.Builder(R.drawable.btn_playback_next_small, "",
                nextPendingIntent()).build();

        NotificationCompat.Action play;
        if (getStatusIcon(status) == R.drawable.btn_playback_stop) {
            play = new NotificationCompat.Action.Builder(getStatusIcon(status), "", stopPendingIntent()).build();
        } else {
            play = new NotificationCompat.Action.Builder(getStatusIcon(status), "", playPendingIntent()).build();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelID);
        builder.setSmallIcon(R.drawable.status_icon)
                .setContentTitle("" + checkForNullString(eventInfo.title))
                .setContentText("" + checkForNullString(!(eventInfo.artist == null || eventInfo.artist.length() == 0) ? eventInfo.artist : eventInfo.stationInfo.callLetters == null ? " " : eventInfo.stationInfo.callLetters) + "")
                .setContentIntent(getPendingIntent())
                .setOngoing(status != -1)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setLargeIcon(albumArt)
                .setAutoCancel(true)
                .setDeleteIntent(deleteIntent())
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken())
                        .setShowCancelButton(true)
                        .setShowActionsInCompactView(0, 1, 2)
                        .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
                )
                .addAction(previous).addAction(play).addAction(next);
        return builder;
    }

    //  endregion
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createChannel(Context context, String channelID, String channelName, String deccription) {

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id of the channel.
        String CHANNEL_ID = channelID;

        // The user-visible name of the channel.
        CharSequence name = channelName;

        // The user-visible description of the channel.
        String description = deccription;

        // Low importance makes the channel silent; badges are off and the lockscreen shows full
        // content.
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

        // Configure the notification channel.
        mChannel.setDescription(description);

        mChannel.setShowBadge(false);


        mChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);


        // Throws NullPointerException at once if the system service is unavailable.
        Objects.requireNonNull(notificationManager).createNotificationChannel(mChannel);
    }

    //  region pending Intents

    private PendingIntent getPendingIntent() {
        Intent intent = AppUsageProperties.isTablet ? new Intent(context, StationsActivity.class) : new Intent(context, StationsActivity.class);
        // Opens StationsActivity with request code 0.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private PendingIntent nextPendingIntent() {
        Intent next = RadioAdapterIntentBuilder.notificationNextIntent(context);
        // Request codes 0 to 3 keep the next, previous, play and stop broadcasts apart as separate
        // PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        return PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent prevPendingIntent() {
        Intent prev = RadioAdapterIntentBuilder.notificationPrevIntent(context);
        return PendingIntent.getBroadcast(context, 1, prev, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent playPendingIntent() {
        Intent play = RadioAdapterIntentBuilder.notificationPlayIntent(context);
        return PendingIntent.getBroadcast(context, 2, play, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent stopPendingIntent() {
        Intent stop = RadioAdapterIntentBuilder.notificationStopIntent(context);
        return PendingIntent.getBroadcast(context, 3, stop, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent deleteIntent() {
        // The STOP_SERVICE extra goes to the radio adapter service when the notification is
        // dismissed; FLAG_CANCEL_CURRENT replaces any earlier delete intent.
        Intent delete = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        delete.putExtra("STOP_SERVICE", true);
        return PendingIntent.getService(context, 10, delete, PendingIntent.FLAG_CANCEL_CURRENT);
    }


    //  endregion

    private void removeNotification() {
        mNotificationManager.cancel(notificationID);
    }

    private boolean emptyEvent(NextRadioEventInfo eventInfo) {
        // An event counts as empty when it is null or has neither artist nor title; an event with
        // only an album is still empty.
        return eventInfo == null || (eventInfo.artist == null && eventInfo.title == null);
    }

    void updateNotificationMetaData(final Boolean shouldPlayMediaSession) {
        // For an empty event, something happens only when stopped with the clear flag set: the
        // notification is cancelled, the widgets show their start layout, and the flag is reset.
        if (emptyEvent(eventInfo)) {
            if (status == -1 && mShouldClearNotificationOnPowerOff) {
                removeNotification();
                showStartLayoutForWidget();
                mShouldClearNotificationOnPowerOff = false;
            }
        } else {
            updateNotificationAndWidget(shouldPlayMediaSession);
        }
    }

    //  region Update widgets

    private void updateWidgets(int status) {
        // Each widget size gets the same event, art and status, plus its own index.
        widget2RowsSmall.notifyChange(context, eventInfo, albumArt, status, 0);
        widget2Rows.notifyChange(context, eventInfo, albumArt, status, 1);
        widget2RowsLarge.notifyChange(context, eventInfo, albumArt, status, 2);
    }

    public void showStartLayoutForWidget() {
        // Resets all three widgets and also cancels the notification.
        widget2RowsSmall.showStartLayout(context, 0);
        widget2Rows.showStartLayout(context, 1);
        widget2RowsLarge.showStartLayout(context, 2);
        removeNotification();
    }
    //  endregion

    //  region load image

    private Disposable updateImage() {
        // loadImage runs on an io thread and the refresh runs on the main thread; on error,
        // albumArt is cleared and no refresh follows.
        return Completable.fromAction(() -> loadImage(eventInfo)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> updateNotificationAndWidget(true), throwable -> {
                    throwable.printStackTrace();
                    albumArt = null;
                });
    }

    /**
     * Synchronized so overlapping loads do not interleave their use of the wrapper,
     * previousImageUrl and albumArt.
     */
    private synchronized void loadImage(final NextRadioEventInfo eventInfo) {
        // Returns if the event passed in is no longer the current one.
        if (eventInfo != this.eventInfo) return;
        final ActionPayload payloadInfo = new ActionPayload(eventInfo.trackingID, eventInfo.teID, "", eventInfo.UFIDIdentifier, eventInfo.stationInfo.publicStationID);
        payloadInfo.setTrackingDetails(eventInfo.title, 1, false, 4);
        payloadInfo.setStreamingReportTypes(eventInfo.stationInfo.getListeningType(), eventInfo.stationInfo.getMarket(), eventInfo.getItemType());

        // Candidate images are given in order: event hi-res, event, station hi-res, station, then
        // a fixed drawable reference. The wrapper decides which one getCurrentImageToLoad reports.
        getGlideImageWrapper()
                .setUpTracking(payloadInfo)
                .addImageURL(eventInfo.imageURLHiRes)
                .addImageURL(eventInfo.imageURL)
                .addImageURL(eventInfo.stationInfo.imageURLHiRes)
                .addImageURL(eventInfo.stationInfo.imageURL)
                .addImageURL("drawable://2131230908");
        // Decodes only when the chosen image changed or no art is held; for example, two songs
        // sharing one station logo keep the existing bitmap.
        if (previousImageUrl == null || !previousImageUrl.equals(glideImageWrapper.getCurrentImageToLoad()) || albumArt == null) {
            albumArt = glideImageWrapper.loadImageSync();
        }

        previousImageUrl = glideImageWrapper.getCurrentImageToLoad();

    }
    //  endregion

    //  region Helpers

    private String checkForNullString(String value) {
        // Both null and the literal text "null" become an empty string.
        return value == null || value.equals("null") ? "" : value;
    }

    /**
     * Maps status 1 to the stop icon, -1 to the play icon, and anything else to the transition
     * icon; callers compare against the stop icon to choose the click intent.
     */
    private int getStatusIcon(int state) {
        if (state == 1) {
            return R.drawable.btn_playback_stop;
        } else if (state == -1) {
            return R.drawable.btn_playback_play;
        } else {
            return R.drawable.btn_playback_transition;
        }
    }
    //  endregion
}
