// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.ExtractorMediaSource, which the served
// ExoPlayer 2.14.2 no longer has: a media source that wraps 2.14.2's ProgressiveMediaSource for the same
// uri, data source factory and extractors, and hands every call on to it.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

public final class ExtractorMediaSource extends CompositeMediaSource<Void> {

    /** 2.8's load error listener; the handler and listener given to the constructor may be null. */
    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final ProgressiveMediaSource progressiveMediaSource;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        progressiveMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(uri));
        if (eventHandler != null && eventListener != null) {
            addEventListener(eventHandler, new MediaSourceEventListener() {
                @Override
                public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                                        LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                                        IOException error, boolean wasCanceled) {
                    eventListener.onLoadError(error);
                }
            });
        }
    }

    @Override
    public MediaItem getMediaItem() {
        return progressiveMediaSource.getMediaItem();
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        super.prepareSourceInternal(mediaTransferListener);
        prepareChildSource(null, progressiveMediaSource);
    }

    @Override
    protected void onChildSourceInfoRefreshed(Void id, MediaSource mediaSource, Timeline timeline) {
        refreshSourceInfo(timeline);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return progressiveMediaSource.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        progressiveMediaSource.releasePeriod(mediaPeriod);
    }
}
