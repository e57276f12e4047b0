// Stand-in for Facebook Audience Network 4.x's com.facebook.ads.AdListener (see Ad.java for why).
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
