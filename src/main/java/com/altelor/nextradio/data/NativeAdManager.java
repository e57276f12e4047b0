package com.altelor.nextradio.data;

import android.content.Context;

/**
 * Makes the app's native ads (Facebook Audience Network) for the list and grid placements; the
 * application holds one.
 */
public class NativeAdManager {

    private final Context context;

    public NativeAdManager(Context context) {
        this.context = context;
    }

    public Advertisement createGridAd() {
        return Advertisement.createGridAd(context);
    }

    public Advertisement createListAd() {
        return Advertisement.createListAd(context);
    }
}
