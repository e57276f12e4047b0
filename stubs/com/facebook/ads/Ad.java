// Stand-in for Facebook Audience Network 4.x's com.facebook.ads.Ad. The served audience-network-sdk 5.1.0
// has another API (no cover image url, no title, other listener), so the 4.x members the app calls stand
// here instead.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
