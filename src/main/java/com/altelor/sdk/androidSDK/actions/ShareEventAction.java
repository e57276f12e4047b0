/*
 * Shares the event through the system chooser: a text built from the title, artist and station,
 * plus the high-resolution art as an image stream when it can be saved. perform picks the path. On
 * the art path the bitmap is loaded on an io thread, saved through NRUtils, and share is called on
 * the main thread; any failure there falls back to the text alone. The storage permission request
 * goes through a static callback that a screen registers and clears.
 */
package com.altelor.sdk.androidSDK.actions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.GlideApp;
import com.altelor.nextradio.R;
import com.altelor.sdk.androidSDK.interfaces.IStorageRequestPermission;
import com.altelor.utils.NRUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * Shares what is playing: a text with the title, artist and station, and the event's art when
 * storage access is granted. Without that access the screen that set itself as callback is asked
 * for it, and the text is shared alone.
 */
public class ShareEventAction extends BaseEventAction {

    /**
     * Static, so every instance shares it. The screen set last is the one asked, and it stays
     * referenced until disableCallBack.
     */
    private static IStorageRequestPermission callBack;

    public ShareEventAction(NextRadioEventInfo event, ActionPayload payload, Map<String, String> params) {
        super("share", text(R.string.action_share), ReportingTracker.ACTION_SHARE, event, payload, params);
    }

    public static void setCallBack(IStorageRequestPermission permissionCallBack) {
        callBack = permissionCallBack;
    }

    public static void disableCallBack() {
        callBack = null;
    }

    @Override
    protected void perform(final Context context, int sourceId) {
        final String imageUrl = event.getHdImageUrl();
        boolean storageGranted = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (imageUrl == null || imageUrl.isEmpty() || !storageGranted) {
            // The request does not wait for an answer. The text is shared at once, and the art
            // comes only with a later share after access is granted.
            if (!storageGranted && callBack != null) {
                callBack.onExternalStoragePermissionRequired();
            }
            share(context, null);
            return;
        }
        // The art is loaded and saved off the main thread; a failure shares the text alone.
        Single.fromCallable(() -> {
            // submit().get() blocks until the bitmap is loaded, which is why this runs on the io
            // scheduler; a load failure throws into the error branch below.
            Bitmap art = GlideApp.with(context).asBitmap().load(imageUrl).submit().get();
            // The saved image is keyed by the station's public id, or "0" for an event with no
            // station.
            String uri = NRUtils.getImageUri(context, art, String.valueOf(event.stationInfo != null ? event.stationInfo.publicStationID : 0));
            // RxJava 2 rejects a null from fromCallable, so a missing uri travels as "" and is
            // turned back into null in the subscriber.
            return uri != null ? uri : "";
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri -> share(context, uri.isEmpty() ? null : uri), e -> share(context, null));
    }

    private void share(Context context, String imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, event.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareText());
        if (imageUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        } else {
            intent.setType("text/plain");
        }
        // When the context is the application, BaseEventAction.startActivity adds
        // FLAG_ACTIVITY_NEW_TASK to the chooser intent.
        startActivity(context, Intent.createChooser(intent, text(R.string.share_via)));
    }

    private String shareText() {
        String station = event.stationInfo != null ? event.stationInfo.UITitle() : "";
        String artist = event.getArtistName();
        // A null or empty artist picks the two-argument template (title, station). Otherwise the
        // three arguments go in as title, artist, station, with station "" when the event has
        // none.
        if (artist == null || artist.isEmpty()) {
            return String.format(text(R.string.share_text_no_artist), event.getTitle(), station);
        }
        return String.format(text(R.string.share_text), event.getTitle(), artist, station);
    }
}
