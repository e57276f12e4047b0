/*
 * Now-playing bar driven by a presenter. It takes a title, subtitle and artwork URL with a
 * fallback URL, and switches between the progress view, play button and image. It also controls
 * the marquee and page-animation state, and its context checks report which host screen it sits
 * in.
 */
package com.altelor.nextradio.views;

import com.altelor.core.objects.StationInfo;

public interface NowPlayingBarView {
    void showAirPlanWarning();

    void setSubtitle(String title);

    void setTitle(String title);

    void setArtImageUrl(String imageUrl, String fallbackImgUrl);

    boolean checkInstanceOfContextForNowPlaying();

    boolean checkInstanceOfContextOfStationActivity();

    void displayProgressView();

    void hideProgressView();

    void hidePlayButton();

    void hideImage();

    void displayPlayButton();

    void displayImage();

    void setPlayingImage(int imageResId);

    void showArtImage(int i);

    void updateMarquee(boolean b);

    void setPageAnimationState(float offset);

    void setAnimationImageDimensions(int width, int height);

    void setAnimationImagePosition(int[] position);

    void setListenType(StationInfo currentInfo);
}
