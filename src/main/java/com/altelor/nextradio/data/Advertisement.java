/*
 * Wraps a Facebook Audience Network NativeAd for a list or grid placement. It exposes the ad's
 * title, call to action, cover image and AdChoices link, and registers a view for clicks.
 * Instances come only from the package-level factories, whose constructor may attach SDK
 * callbacks. Those callbacks pass a loaded ad to the connected AdLoadListener and an error to the
 * AdFailedListener. Callers connect a listener, call load once, and use reload to swap in a fresh
 * NativeAd. Load results are also shared across all instances through the static
 * AppUsageProperties.loadFBad flag.
 */
package com.altelor.nextradio.data;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.altelor.nextradio.listeners.AdFailedListener;
import com.altelor.nextradio.listeners.AdLoadListener;
import com.altelor.utils.AppUsageProperties;

public class Advertisement {
    private static final String TAG = Advertisement.class.getSimpleName();

    private static final String LIST_ID = "YOUR_FB_LIST_PLACEMENT_ID";
    private static final String GRID_ID = "YOUR_FB_GRID_PLACEMENT_ID";
    private final Context context;
    private final String advertisementId;
    private NativeAd nativeAd;
    private AdLoadListener loadListener;
    private boolean hasBegunLoading = false;
    private AdFailedListener failedListener;

    private Advertisement(Context context, String advertisementId, NativeAd nativeAd) {
        this.context = context;
        this.advertisementId = advertisementId;
        this.nativeAd = nativeAd;

        setAdListener();
    }

    static Advertisement createListAd(Context context) {
        return createAd(context, LIST_ID);
    }

    static Advertisement createGridAd(Context context) {
        return createAd(context, GRID_ID);
    }

    private static Advertisement createAd(Context context, String id) {
        NativeAd ad = new NativeAd(context, id);
        return new Advertisement(context, id, ad);
    }

    /**
     * Only one load listener is held, so a new call replaces the previous one. If the ad already
     * loaded before this call, the listener is notified at once rather than waiting for a callback
     * that has already fired.
     */
    public void connectLoadListener(AdLoadListener loadListener) {
        this.loadListener = loadListener;

        if (nativeAd.isAdLoaded()) {
            this.loadListener.onAdLoad(this);
        }
    }

    /**
     * Clears the listener only when it matches the current one, so a view detaching late does not
     * drop a newer view's listener.
     */
    public void disconnectLoadListener(AdLoadListener listener) {
        if (this.loadListener == listener) {
            this.loadListener = null;
        }
    }

    private void setAdListener() {
        // The SDK listener is attached to a newly created ad only while the shared loadFBad flag is
        // true. Any ad that loads clears the flag, so ads created after that get no callbacks until
        // some ad reports an error. A reloaded ad always gets the listener.
        if (!AppUsageProperties.loadFBad && !hasBegunLoading) return;

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Setting the shared flag here lets the next ad created by either factory attach
                // its callbacks again.
                AppUsageProperties.loadFBad = true;
                if(adError != null) {
                    Log.d(TAG, "getErrorMessage: "+ adError.getErrorMessage());
                    Log.d(TAG, "getErrorCode: "+ adError.getErrorCode());
                }

                if (failedListener == null) {
                    return;
                }

                failedListener.onAdFailed(Advertisement.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AppUsageProperties.loadFBad = false;

                if (loadListener == null) {
                    return;
                }

                loadListener.onAdLoad(Advertisement.this);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });
    }

    /**
     * Every getter reads from the current nativeAd, which reload replaces, so values reflect
     * whichever ad was most recently loaded.
     */
    public String getCoverImageUrl() {
        return nativeAd.getAdCoverImage().getUrl();
    }

    public String getTitle() {
        return nativeAd.getAdTitle();
    }

    public String getCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    public void setClickListener(View view) {
        nativeAd.registerViewForInteraction(view);
    }

    /**
     * The flag is set before setAdListener so the new ad attaches callbacks whatever the shared
     * flag says. A view registered through setClickListener was bound to the destroyed ad and must
     * be registered again.
     */
    public void reload() {
        hasBegunLoading = true;

        nativeAd.destroy();
        nativeAd.unregisterView();

        nativeAd = new NativeAd(context, advertisementId);
        setAdListener();

        nativeAd.loadAd();
    }

    /**
     * The guard makes repeated calls no-ops, so only the first call, or reload, starts a request.
     */
    public void load() {
        if (hasBegunLoading) {
            return;
        }
        hasBegunLoading = true;

        nativeAd.loadAd();
    }

    public void setLoadFailedListener(AdFailedListener failedListener) {
        this.failedListener = failedListener;
    }

    public boolean hasBegunLoading() {
        return hasBegunLoading;
    }

    public String getSponsorLink() {
        return nativeAd.getAdChoicesLinkUrl();
    }
}
