/*
 * Navigation contract. The presenter, attached and detached through IBasePresenter, handles menu
 * item selection, fragment display, deep links and media search intents. The view it drives places
 * fragments into containers, updates menu icons, and handles now-playing bar, share, speaker and
 * search actions.
 */
package com.altelor.nextradio.views;

import android.content.Intent;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

public interface NavigationViewContract {

    interface View extends NavigationBaseView {
        void setCurrentFragmentId(int id);

        void showBasicTuner();

        void updateNavigationIcons(MenuItem menuItem);

        void updateStations();

        void openShareEvent(Intent intent);

        void toggleSpeaker();

        void generateFragment(Fragment fragment, int containerId, String tag);

        void onNowPlayingBarClick();

        void performSearchButtonClick();
    }

    interface Presenter extends IBasePresenter<View> {

        void setNavMenuItemIcon(MenuItem item, boolean isChecked);

        void setNavView(NavigationView navView);

        void setPreviousItemSelected(int itemId);

        @RequiresApi(api = 23)
        void navigate(int cFragmentId, MenuItem item);

        void openMediaSearchEvent(Intent intent);

        void openDeepLinkPage(String urlToOpen);

        void displayFragment(int itemId);
    }
}
