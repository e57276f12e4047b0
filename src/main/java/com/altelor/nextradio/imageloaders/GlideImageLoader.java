/*
 * Starts Glide loads into ImageViews through the app context in several fixed styles, and fetches
 * bitmaps synchronously with a one-entry cache. A blur load is decoded at 100x100 and transformed
 * with BlurTransformation. The CIRCLE type loads at 200x200, and a plain load uses the optional
 * override size and a shared RequestListener. The package-private setters for the override size
 * and the listener affect every later plain load.
 */
package com.altelor.nextradio.imageloaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.altelor.nextradio.GlideApp;
import com.altelor.nextradio.R;
import com.altelor.nextradio.imageloaders.transformation.BlurTransformation;

public class GlideImageLoader {

    private Context mContext;
    /**
     * Together with bitMapImage it forms a single-entry cache; it is set only after a fetch
     * succeeds.
     */
    private String previousUrl;
    /**
     * Integer rather than int, so null can mean no override has been set.
     */
    private Integer overrideWidth;
    private Integer overrideHeight;
    /**
     * It is attached only to plain loads and to bitmap loads with the flag set; blur and CIRCLE
     * loads never report to it.
     */
    private RequestListener onFinishLoadingListener;
    private Bitmap bitMapImage;

    public GlideImageLoader(Context mContext) {
        // The application context is kept, so requests follow the application lifecycle and no
        // Activity is held.
        this.mContext = mContext.getApplicationContext();
    }

    public void display(ImageView mImageView, String mCurrentImageToLoad, boolean isBlurable) {
        if (isBlurable) {
            setUpBlurImage(mCurrentImageToLoad, mImageView);
        } else {
            setUpNormalImage(mCurrentImageToLoad, mImageView);
        }
    }

    /**
     * BLUR and NOBLUR delegate to the boolean overload, and CIRCLE has its own fixed-size load.
     */
    public void display(ImageView mImageView, String mCurrentImageToLoad, GlideTypes type) {
        switch (type) {
            case BLUR:
                display(mImageView, mCurrentImageToLoad, true);
                break;
            case NOBLUR:
                display(mImageView, mCurrentImageToLoad, false);
                break;
            case CIRCLE:
                setUpCircleImage(mCurrentImageToLoad, mImageView);
                break;
        }
    }

    void displayBitmap(ImageView mImageView, String mCurrentImageToLoad, boolean isBlurable) {
        setUpBitmapImage(mCurrentImageToLoad, mImageView, isBlurable);
    }

    /**
     * The image is decoded at 100x100 before BlurTransformation is applied.
     */
    private void setUpBlurImage(String url, ImageView mImageView) {
        GlideApp.with(mContext)
                .load(url)
                .override(100, 100)
                .transform(new BlurTransformation(mContext, 5))
                .into(mImageView);
    }

    private void setUpCircleImage(String url, ImageView mImageView) {
        GlideApp.with(mContext)
                .load(url)
                .override(200, 200)
                .into(mImageView);
    }

    private void setUpNormalImage(String url, ImageView mImageView) {
        // The override applies only when both sizes have been set through setOverrideDimensions,
        // and once set it stays in effect for all later plain loads.
        if (overrideHeight != null && overrideWidth != null) {
            GlideApp.with(mContext)
                    .load(url)
                    .override(overrideWidth, overrideHeight)
                    .listener(onFinishLoadingListener)
                    .into(mImageView);
        } else {
            GlideApp.with(mContext)
                    .load(url)
                    .listener(onFinishLoadingListener)
                    .into(mImageView);
        }
    }

    void setOverrideDimensions(int overrideWidth, int overrideHeight) {
        this.overrideWidth = overrideWidth;
        this.overrideHeight = overrideHeight;
    }

    /**
     * This call blocks the calling thread until Glide's future returns. It returns null on any
     * exception, including a null url, which throws at the contains check.
     */
    public Bitmap getBitMapImageView(String url) {
        try {
            // Asking again for the last URL that succeeded returns the cached bitmap without
            // loading anything.
            if (previousUrl != null && previousUrl.equals(url)) {
                return bitMapImage;
            }
            // A URL containing "drawable:/" loads the bundled default_450 drawable instead of the
            // URL; both paths decode at 150x150.
            if (url.contains("drawable:/")) {
                this.bitMapImage = GlideApp.with(mContext)
                        .asBitmap()
                        .load(R.drawable.default_450)
                        .submit(150, 150)
                        .get();
                previousUrl = url;
            } else {
                this.bitMapImage = GlideApp.with(mContext)
                        .asBitmap()
                        .load(url)
                        .submit(150, 150)
                        .get();
                previousUrl = url;
            }
            return bitMapImage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The flag only decides whether the finish listener is attached; no blur is applied on this
     * path.
     */
    private void setUpBitmapImage(String url, ImageView mImageView, boolean isBlurable) {
        if (isBlurable) {
            GlideApp.with(mContext)
                    .asBitmap()
                    .load(url)
                    .listener(onFinishLoadingListener)
                    .into(mImageView);
        } else {
            GlideApp.with(mContext)
                    .asBitmap()
                    .load(url)
                    .into(mImageView);
        }

    }

    void setOnFinisImageLoadingListener(RequestListener onFinishLoadingListener) {
        this.onFinishLoadingListener = onFinishLoadingListener;
    }
}
