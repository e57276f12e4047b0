/*
 * Loads an image into an ImageView from an ordered list of candidate URLs, moving on when one is
 * null, empty or fails. Callers chain addImageURL, withProgressView and onFailed, then call
 * display for an asynchronous Universal Image Loader load or loadImageSync for a blocking one.
 * fallbackIndex is shared by both paths, by the inner listener and by the impression check. A
 * successful load may post an NRImpression on the application bus.
 */
package com.altelor.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.altelor.core.objects.ActionPayload;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.ottos.NRImpression;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ImageLoadingWrapper {

	private final ImageView mView;
	private final ArrayList<String> mFallbacks;
	private View mProgressView;
	private ILoadingListener mListener;
	private boolean mHasDisplayed;

	/**
	 * Position in mFallbacks being tried; display resets it to 0, loadImageSync does not.
	 */
	private int fallbackIndex;

	private final int mStationID;
	private final String mTrackingID;
	private final int mTrackingContextID;
	private final String mDebugTrackingString;
	/**
	 * Highest index whose successful load counts as an impression; 0 tracks only the first entry.
	 */
	private final int mMaxTrackingFallback;

	private boolean stopLiveGuideVisualRecording;

	ActionPayload mPayload;
	
	static final String TAG = "ImageLoadingWrapper";

	/**
	 * No tracking ID here, so no impression is ever posted and the null mPayload is never read.
	 */
	public ImageLoadingWrapper(ImageView view) {
		this.mView = view;
		mFallbacks = new ArrayList<String>();
		mTrackingID = null;
		mMaxTrackingFallback = 0;
		mTrackingContextID = 0;
		mDebugTrackingString = null;
		mStationID = 0;
	}

	public ImageLoadingWrapper(ImageView view, String trackingID,
			int stationID, int maxTrackingFallback, int trackingContextID,
			String debugTrackingString, ActionPayload payload, boolean stopRecord) {
		this.mView = view;
		mFallbacks = new ArrayList<String>();
		mTrackingID = trackingID;
		mMaxTrackingFallback = maxTrackingFallback;
		mTrackingContextID = trackingContextID;
		mDebugTrackingString = debugTrackingString;
		mStationID = stationID;
		mPayload = payload;
		stopLiveGuideVisualRecording = stopRecord;
	}

	public boolean hasDisplayed() {
		return mHasDisplayed;
	}

	/**
	 * Needs at least one URL, as get(0) runs first. Leading null or empty entries are skipped:
	 * [empty, null, u] loads u at index 2; if none is usable the failure listener runs.
	 * mHasDisplayed means a load started, not that it succeeded.
	 */
	public void display(DisplayImageOptions options) {
		fallbackIndex = 0;
		String imageToLoad = mFallbacks.get(fallbackIndex);
		while ((imageToLoad == null || imageToLoad.equals(""))
				&& fallbackIndex + 1 < mFallbacks.size()) {
			fallbackIndex++;
			imageToLoad = mFallbacks.get(fallbackIndex);
		}
		if (imageToLoad == null || imageToLoad.length() == 0) {
			if (mListener != null) {
				mListener.loadingFailed();
			}
		} else {
			ImageLoader.getInstance().displayImage(imageToLoad, mView,
					options, new ImageLoadingListenerWrapper());

			mHasDisplayed = true;
		}
	}

	public ImageLoadingWrapper addImageURL(String imageURL) {
		mFallbacks.add(imageURL);
		return this;
	}

	public ImageLoadingWrapper withProgressView(View progressView) {
		mProgressView = progressView;
		return this;
	}

	public ImageLoadingWrapper onFailed(ILoadingListener listener) {
		mListener = listener;
		return this;
	}

	public View getImageView() {
		return mView;
	}

	/**
	 * Blocking load with NextRadioApplication.imageOptions. A null bitmap advances the index and
	 * recurses, so [a, b] with a failing returns b's bitmap, or null once the list runs out; an
	 * empty last entry is still passed to the loader.
	 */
	public Bitmap loadImageSync() {
		if (fallbackIndex >= mFallbacks.size()) {
			return null;
		}
		String imageToLoad = mFallbacks.get(fallbackIndex);
		while ((imageToLoad == null || imageToLoad.equals(""))
				&& fallbackIndex < mFallbacks.size() - 1) {
			fallbackIndex++;
			imageToLoad = mFallbacks.get(fallbackIndex);
		}

		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageToLoad,
				NextRadioApplication.imageOptions);
		if (bitmap == null) {
			fallbackIndex++;
			if (fallbackIndex >= mFallbacks.size()) {
				return null;
			} else {
				return loadImageSync();
			}
		} else {
			tryTriggerImpression();
		}

		return bitmap;
	}

	/**
	 * gather all the data we need and post to the Bus for handling and
	 * recording
	 */
	private void tryTriggerImpression() {
		// Posts only when recording isn't stopped, the tracking ID is set and not "0", and the
		// image came from an index at most mMaxTrackingFallback; mPayload must then be non-null.
		// The wrapper is registered on the bus just for this post.
		if (!stopLiveGuideVisualRecording && mTrackingID != null
				&& !mTrackingID.equals("0")
				&& fallbackIndex <= mMaxTrackingFallback) {
			NextRadioApplication
					.registerWithBus(ImageLoadingWrapper.this);
			NextRadioApplication
					.postToBus(
							this,
							new NRImpression() {
								{
									this.trackingContext = mTrackingContextID;
									this.trackingID = mTrackingID;
									this.debugDescription = mDebugTrackingString;
									this.stationID = mStationID;
									this.cardTrackingID = mPayload.mCardTrackingID;
									this.teID = mPayload.mTEID;
								}
							});
			NextRadioApplication
					.unregisterWithBus(ImageLoadingWrapper.this);
		}
	}

	public interface ILoadingListener {
		void loadingFailed();
	}

	public class ImageLoadingListenerWrapper implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			if (mProgressView != null) {
				mProgressView.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// Starting from null makes the loop always step past the failed entry: [a, empty, b]
			// with a failing retries b; if b fails too, the failure listener runs and the progress
			// view hides.
			String imageToLoad = null;
			while ((imageToLoad == null || imageToLoad.equals(""))
					&& fallbackIndex + 1 < mFallbacks.size()) {
				fallbackIndex++;
				imageToLoad = mFallbacks.get(fallbackIndex);
			}
			if (imageToLoad == null || imageToLoad.length() <= 0) {
				if (mListener != null) {
					mListener.loadingFailed();
				}
				if (mProgressView != null) {
					mProgressView.setVisibility(View.GONE);
				}
			} else {
				// Retries reuse this listener, chaining further fallbacks, but with
				// NextRadioApplication.imageOptions rather than display's options.
				ImageLoader.getInstance().displayImage(imageToLoad,
						(ImageView) view, NextRadioApplication.imageOptions,
						this);
			}

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			tryTriggerImpression();
			if (mProgressView != null) {
				mProgressView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			if (mProgressView != null) {
				mProgressView.setVisibility(View.GONE);
			}
		}
	}
}
