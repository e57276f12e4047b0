/*
 * Tablet now-playing bar that combines the CTA controls with the standard now-playing bar calls.
 */
package com.altelor.nextradio.views;

public interface TabletNowPlayingBarView extends CTAView,NowPlayingBarView {
}
