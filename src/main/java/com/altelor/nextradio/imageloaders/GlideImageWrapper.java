/*
 * Wraps GlideImageLoader with an ordered list of image URLs and registers itself as Glide's
 * RequestListener. The usual chain is to construct it, call setUpTracking, add URLs with
 * addImageURL, and then call display or loadImageSync. Each of those picks the first non-blank
 * URL. When a listened load fails, onLoadFailed reloads the first non-blank URL after index 0 on
 * the main thread, up to twice. After that, or when no such URL exists, the ILoadingListener is
 * told. Successful loads post an NRImpression to the app bus when the payload from setUpTracking
 * allows it.
 */
package com.altelor.nextradio.imageloaders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.altelor.core.objects.ActionPayload;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.ottos.NRImpression;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class GlideImageWrapper implements RequestListener {
    static final String TAG = "GlideImageWrapper";
    private GlideImageLoader imageLoader;
    private ImageView mImageView;
    private ImageView mGridSmallImageView;
    private ArrayList<String> mFallbacks;


    private ILoadingListener mListener;

    private int mTrackingContextID;
    private String mTrackingID;
    private String mDebugTrackingString;

    private String imageToLoad;
    private int loadBitmapCount;

    private int maxReloads = 0;
    private int mStationID;
    private int mMaxTrackingFallback;
    private boolean stopLiveGuideVisualRecording;
    private ActionPayload mPayload;
    private boolean isBluerEffectEnables;

    public GlideImageWrapper(Context mContext) {
        if (imageLoader == null) {
            this.imageLoader = new GlideImageLoader(mContext);
            setUpImageLoader(imageLoader);
        }
    }


    private void setUpImageLoader(GlideImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        // The wrapper receives onLoadFailed and onResourceReady for every load the loader starts
        // with its listener.
        this.imageLoader.setOnFinisImageLoadingListener(this); //set the listener
        // A null payload only creates the empty URL list and leaves tracking unset.
        setUpTracking(null);
    }

    /**
     * Each call replaces the URL list with an empty one and drops URLs added earlier, so it must
     * come before addImageURL. A null payload returns after that reset and leaves the tracking
     * fields unchanged.
     */
    public GlideImageWrapper setUpTracking(ActionPayload payload) {
        mFallbacks = new ArrayList<>();

        if (payload == null) {
            return this;
        }

        mTrackingID = payload.mTrackingID;
        mMaxTrackingFallback = payload.mMaxTrackingFallback;
        mTrackingContextID = payload.mSourceId;
        mDebugTrackingString = payload.mDebugDescription;
        mStationID = payload.mStationID;
        this.mPayload = payload;
        stopLiveGuideVisualRecording = payload.mStopVisualRecording;
        return this;
    }

    /**
     * This only remembers the small grid view; it is loaded later, in loadFailedImage, with the
     * fallback URL.
     */
    public GlideImageWrapper display(ImageView mGridSmallImageView) {
        if (mGridSmallImageView != null) {
            this.mGridSmallImageView = mGridSmallImageView;
        }
        return this;
    }

    public GlideImageWrapper display(ImageView mImageView, boolean isBlurable) {
        this.isBluerEffectEnables = isBlurable;
        if (mImageView != null) {
            this.mImageView = mImageView;
        }
        // At least one URL must be added first, since index 0 is read directly. For example, with
        // [null, "", "b"] the walk goes to index 1 (""), then index 2, and loads "b". If every
        // entry is blank, the last entry is passed as it is.
        String mCurrentImageToLoad = mFallbacks.get(0);
        int mIndex = 0;
        while (mCurrentImageToLoad == null || mCurrentImageToLoad.equals("")) {
            if (mIndex < (mFallbacks.size() - 1)) {
                mIndex = updateFallbackIndex(mIndex);
                mCurrentImageToLoad = mFallbacks.get(mIndex);
            } else {
                break;
            }
        }
        imageLoader.display(this.mImageView, mCurrentImageToLoad, isBlurable);
        return this;
    }

    /**
     * The blur flag is left untouched here, so a later failover reuses the flag from an earlier
     * call.
     */
    public GlideImageWrapper display(ImageView mImageView, GlideTypes types) {
        if (mImageView != null) {
            this.mImageView = mImageView;
        }
        String mCurrentImageToLoad = mFallbacks.get(0);
        int mIndex = 0;
        while (mCurrentImageToLoad == null || mCurrentImageToLoad.equals("")) {
            if (mIndex < (mFallbacks.size() - 1)) {
                mIndex = updateFallbackIndex(mIndex);
                mCurrentImageToLoad = mFallbacks.get(mIndex);
            } else {
                break;
            }
        }
        imageLoader.display(this.mImageView, mCurrentImageToLoad, types);
        return this;
    }

    /**
     * The blur flag is cleared so any failover reload is unblurred. The given URL is loaded
     * directly, and the URL list is not consulted.
     */
    public GlideImageWrapper displayUsingBitMap(ImageView mImageView, String mCurrentImageToLoad, boolean isBlurable) {
        isBluerEffectEnables = false;
        if (mImageView != null) {
            this.mImageView = mImageView;
        }
        imageLoader.displayBitmap(this.mImageView, mCurrentImageToLoad, isBlurable);
        return this;
    }

    /**
     * The given URL bypasses the list, but a failover started from this load still draws from the
     * list.
     */
    public GlideImageWrapper display(ImageView mImageView, String url, boolean isBlurable) {
        this.isBluerEffectEnables = isBlurable;
        if (mImageView != null) {
            this.mImageView = mImageView;
        }
        imageLoader.display(this.mImageView, url, isBlurable);
        return this;
    }


    public GlideImageWrapper setImageView(ImageView mImageView) {
        this.mImageView = mImageView;
        return this;
    }

    public ImageView getImageView() {
        return this.mImageView;
    }


    /**
     * Notified when the reload limit is reached or when no non-blank fallback URL exists.
     */
    public GlideImageWrapper onFailed(ILoadingListener loadingListener) {
        this.mListener = loadingListener;
        return this;
    }

    /**
     * List order sets the priority; the first entry is the primary image.
     */
    public GlideImageWrapper addImageURL(String url) {
        mFallbacks.add(url);
        return this;
    }


    public GlideImageWrapper setOverrideDimensions(int width, int height) {
        imageLoader.setOverrideDimensions(width, height);
        return this;
    }


    /**
     * Blocking load. A null bitmap is retried with each later non-blank URL in the list.
     * loadBitmapCount is never reset, so at most six retries happen over this wrapper's life.
     */
    public Bitmap loadImageSync() {
        // Example with ["a", "b"]: "a" returns null, the loop moves to index 1, the count becomes
        // 1, and "b" is fetched. Because the loop starts again at index 1, the URL already tried
        // is requested a second time when entry 0 was blank.
        Bitmap bitmap = imageLoader.getBitMapImageView(getCurrentImageToLoad());
        int mIndex = 0;
        while (bitmap == null && mIndex < (mFallbacks.size() - 1) && loadBitmapCount <= 5) {
            mIndex = updateFallbackIndex(mIndex);
            String mNextImageToLoad = mFallbacks.get(mIndex);
            if (mNextImageToLoad != null && !mNextImageToLoad.equals("")) {
                loadBitmapCount++;
                bitmap = imageLoader.getBitMapImageView(mNextImageToLoad);
            }
        }
        // The impression is always posted at fallback level 0, whichever URL produced the bitmap.
        if (bitmap != null) {
            tryTriggerImpression(0);
        }
        return bitmap;
    }

    /**
     * Returns null or "" when every entry is blank, and throws when the list is empty.
     */
    public String getCurrentImageToLoad() {
        String mCurrentImageToLoad = mFallbacks.get(0);
        int mIndex = 0;
        while (mCurrentImageToLoad == null || mCurrentImageToLoad.equals("")) {
            if (mIndex < (mFallbacks.size() - 1)) {
                mIndex = updateFallbackIndex(mIndex);
                mCurrentImageToLoad = mFallbacks.get(mIndex);
            } else {
                break;
            }
        }
        return mCurrentImageToLoad;
    }


    /**
     * The index is clamped at the last position; with three URLs, 0 goes to 1, 1 goes to 2, and 2
     * stays 2.
     */
    private int updateFallbackIndex(int mIndex) {
        return mIndex < (mFallbacks.size() - 1) ? mIndex + 1 : mIndex;
    }

    /**
     * mTrackingID is assigned only from a payload, so whenever it is non-null, mPayload is also
     * set for the reads below. Callers pass level 0, so a negative maximum blocks every
     * impression.
     */
    private void tryTriggerImpression(int mFallbackLevel) {
        if (!stopLiveGuideVisualRecording && mTrackingID != null && !mTrackingID.equals("0") && mFallbackLevel <= mMaxTrackingFallback) {
            // The instance initializer copies the tracking fields at the moment the event is
            // posted.
            NextRadioApplication.postToBus(this, new NRImpression() {
                {
                    trackingContext = mTrackingContextID;
                    trackingID = mTrackingID;
                    debugDescription = mDebugTrackingString;
                    stationID = mStationID;
                    cardTrackingID = mPayload.mCardTrackingID;
                    teID = mPayload.mTeID;
                    listenType = mPayload.mListenType;
                    itemType = mPayload.mItemType;
                }
            });
        }
    }


    //Callback for failed loading
    @SuppressLint("CheckResult")
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
        // Resetting this makes each failure search from index 1. With ["a", "b", "c"], a failure
        // picks "b", and a second failure picks "b" again rather than "c".
        imageToLoad = null;
        // At most two reloads happen per wrapper, since maxReloads is never reset. After that,
        // the listener is told and handles the failure; without one Glide's own failure handling
        // takes over.
        if (maxReloads == 2) {
            if (mListener != null) {
                mListener.loadingFailed();
                return true;
            }
            return false;
        }
        int mIndex = 0;
        //If imageToLoad is null or empty we try to find the first alternative
        while ((imageToLoad == null || imageToLoad.equals("")) && (mIndex + 1) < mFallbacks.size()) {
            mIndex = updateFallbackIndex(mIndex);
            imageToLoad = mFallbacks.get(mIndex);
        }
        // The count goes up even when no fallback was found, and in that case loadFailedImage then
        // notifies the listener.
        maxReloads++;
        try {
            // The reload is posted to the main thread, where Glide's into() has to be called,
            // instead of running inside the failure callback.
            Observable.just(imageToLoad)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        loadFailedImage(imageToLoad);
                    }, Throwable::printStackTrace);
            // Returning true tells Glide the failure is handled, so it does not apply its own
            // error handling to the target.
            return true;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return false;
        }
    }

    /**
     * A non-blank URL is loaded into the grid view, if one is set, and into the main view. A blank
     * URL goes to the listener instead.
     */
    private void loadFailedImage(String imageToLoad) {
        if (imageToLoad != null && imageToLoad.length() > 0) {
            if (mGridSmallImageView != null) {
                imageLoader.display(mGridSmallImageView, imageToLoad, false);
            }
            imageLoader.display(mImageView, imageToLoad, isBluerEffectEnables);
        }else if(mListener != null){
            mListener.loadingFailed();
        }
    }

    //Callback for successful loading
    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide put the resource into the target as usual.
        tryTriggerImpression(0);
        return false;
    }

    /**
     * Implemented by callers that handle the final image failure themselves.
     */
    public interface ILoadingListener {
        void loadingFailed();
    }
}
