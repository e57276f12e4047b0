/*
 * Package-private base that exposes the navigation menu and now-playing container to
 * NavigationViewContract.View.
 */
package com.altelor.nextradio.views;

import android.support.design.widget.NavigationView;
import android.widget.RelativeLayout;

interface NavigationBaseView {
    NavigationView getAppNavigationMenu();

    RelativeLayout getAppNowPlayingContainer();
}
