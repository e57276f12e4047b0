package com.altelor.sdk.androidSDK.data;

import android.graphics.Bitmap;

/**
 * Callbacks from the image downloader; only onBitmapReady carries a result.
 */
public interface IImageDownloadCallback {

	/** called by downloader when the bitmap is ready */
	public void onBitmapReady(Bitmap band);
	public void onDownloadingFromInternet();
	public void onError();
}
