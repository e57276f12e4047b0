/*
 * Routes navigation for the main screen. Drawer choices and deep-link names end in
 * displayFragment, which maps an integer code to a screen, saves the matching menu item in
 * AppPreferences and passes it to the view to refresh icons; media-search intents instead fetch an
 * event and open one of its actions. setNavView must run before the drawer methods: it rebuilds
 * the menu and removes items that the device or country cannot use. The same codes appear in
 * navigate, openDeepLinkPage and displayFragment (for example 1 favorites, 13 local radio, 14
 * streaming, 15 discover), so changing a mapping means changing all three.
 */
package com.altelor.nextradio.presenters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.RequiresApi;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.altelor.core.objects.EventAction;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.fragments.DiscoverViewFragment;
import com.altelor.nextradio.fragments.FavoritesListFragment;
import com.altelor.nextradio.fragments.LiveGuideFragment;
import com.altelor.nextradio.fragments.PrefFragment;
import com.altelor.nextradio.services.RadioAdapterService;
import com.altelor.nextradio.views.NavigationViewContract;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.AppUsageProperties;
import com.altelor.utils.deviceinfo.CountryManager;

import java.util.ArrayList;

public class NavigationViewPresenter extends StationsBasePresenter<NavigationViewContract.View>
        implements NavigationViewContract.Presenter {

    private Context context;
    private NavigationView navView;

    public NavigationViewPresenter(NavigationViewContract.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void openMediaSearchEvent(Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();
        String ufid = intent.getStringExtra("ufid");
        String what = intent.getStringExtra("what");

        if (action == null)
            return;

        // A missing 'what' extra or 'nowplaying' leaves the intent alone; any other value fetches
        // the event by its ufid and opens the matching action.
        if (what == null || what.equals("nowplaying")) {
            return;
        }

        // The event arrives through a callback, and the intent is passed along so its 'what' extra
        // can be emptied once the action is opened.
        NextRadioSDKWrapperProvider.getInstance().getEvent(ufid, eventInfo -> handleRequestEvent(eventInfo, what, intent));

    }

    private void handleRequestEvent(NextRadioEventInfo eventInfo, String what, Intent intent) {
        ArrayList<EventAction> actions = NextRadioSDKWrapperProvider.getInstance().getEventActions(eventInfo);

        if (actions != null) {
            // Marks the source as the widget and sets the buy-this-song flag before opening the
            // action named by 'what'.
            ReportingTracker.FROM_WHERE = "Widget";
            RadioAdapterService.isBuyThisSongSelected = true;
            intent.putExtra("what", "");
            NextRadioAndroid.getInstance().openEventAction(actions, what, 4);
        }
    }

    @Override
    public void openDeepLinkPage(String deepLinkAction) {
        if (deepLinkAction == null) {
            return;
        }

        // Names are compared case-insensitively; Live and home map to code 0, LiveFM to 13,
        // LiveStream to 14, and unknown names do nothing.
        if (deepLinkAction.equalsIgnoreCase("Live") ||
                deepLinkAction.equalsIgnoreCase("home")) {
            displayFragment(0);
        }
        else if (deepLinkAction.equalsIgnoreCase("LiveFM")){
            displayFragment(13);
        }
        else if (deepLinkAction.equalsIgnoreCase("LiveStream")) {
            displayFragment(14);
        }
        else if (deepLinkAction.equalsIgnoreCase("Favorites") ||
                deepLinkAction.equalsIgnoreCase("History")) {
            //mark favorites as current selection
            AppPreferences.getInstance().saveMenuItemId(R.id.nav_favorite);
            // Favorites is saved as the current item first, so setPreviousItemSelected(0), which
            // checks the saved item, highlights it.
            setPreviousItemSelected(0);
            displayFragment(1);
        }
        else if (deepLinkAction.equalsIgnoreCase("RecentlyPlayed")) {
            displayFragment(8);
        }
        else if (deepLinkAction.equalsIgnoreCase("NowPlaying")) {
            //Open the now playing screen only when its bar is visible
            if(view.getAppNowPlayingContainer().getVisibility() == View.VISIBLE)
                view.onNowPlayingBarClick();
        }
    }

    @Override
    public void setNavMenuItemIcon(MenuItem menuItem, boolean isSelected) {
        if (menuItem == null) {
            return;
        }

        // Each known item gets its selected or unselected icon; any other ID keeps its current
        // icon.
        switch (menuItem.getItemId()) {
            case R.id.nav_home:
                if (isSelected)
                    menuItem.setIcon(R.drawable.ic_home_blue);
                else
                    menuItem.setIcon(R.drawable.ic_home_white);
                break;
            case R.id.nav_local_radio:
                if (isSelected)
                    menuItem.setIcon(R.drawable.ic_menu_fm);
                else
                    menuItem.setIcon(R.drawable.ic_menu_fm_white);
                break;
            case R.id.nav_favorite:
                if (isSelected)
                    menuItem.setIcon(R.drawable.ic_favorite_blue);
                else
                    menuItem.setIcon(R.drawable.ic_favorite_white);

                break;
            case R.id.nav_settings:
                if (isSelected)
                    menuItem.setIcon(R.drawable.ic_settings_blue);
                else
                    menuItem.setIcon(R.drawable.ic_settings_white);

                break;
            case R.id.nav_basic_tuner:
                if (isSelected)
                    menuItem.setIcon(R.drawable.ic_basic_tuner);
                else
                    menuItem.setIcon(R.drawable.ic_basic_tuner_white);

                break;
        }
    }

    /**
     * Each drawer item saves itself as the current menu item before its screen is shown, so
     * setPreviousItemSelected can check it again later; the speaker item saves nothing and only
     * toggles output through code 9.
     */
    @RequiresApi(api = 23)
    @Override
    public void navigate(int id, MenuItem menuItem) {
        switch (id) {
            case R.id.nav_home:
                AppPreferences.getInstance().saveMenuItemId(R.id.nav_home);
                displayFragment(0);
                break;
            case R.id.nav_favorite:
                AppPreferences.getInstance().saveMenuItemId(R.id.nav_favorite);
                displayFragment(1);
                break;

            case R.id.nav_settings:
                AppPreferences.getInstance().saveMenuItemId(R.id.nav_settings);
                displayFragment(4);
                break;

            case R.id.nav_local_radio:
                AppPreferences.getInstance().saveMenuItemId(R.id.nav_local_radio);
                displayFragment(13);
                break;

            case R.id.nav_local_stream:
                AppPreferences.getInstance().saveMenuItemId(R.id.nav_local_stream);
                displayFragment(14);
                break;

            case R.id.nav_basic_tuner:
                AppPreferences.getInstance().saveMenuItemId(R.id.nav_basic_tuner);
                displayFragment(3);
                break;

            case R.id.nav_discover:
                AppPreferences.getInstance().saveMenuItemId(R.id.nav_discover);
                displayFragment(15);
                break;

            case R.id.nav_opt_speaker:
                displayFragment(9);
                break;
        }
    }

    @Override
    public void displayFragment(int fragmentName) {
        // menuItem stays null for codes 5 and 9 and for unknown codes, so updateNavigationIcons
        // receives null in those cases.
        MenuItem menuItem = null;
        Menu menu = view.getAppNavigationMenu().getMenu();
        switch (fragmentName) {
            case 0:
                menuItem = menu.findItem(R.id.nav_home);
                AppPreferences.getInstance().saveMenuItemId(R.id.nav_home);
                // Code 0 shows the same live guide as code 13 (tag 13) but also checks the saved
                // item in the drawer again.
                view.generateFragment(LiveGuideFragment.Companion.newInstance(0), 13, context.getString(R.string.stationsactivity_live_view));
                setPreviousItemSelected(0);
                break;
            case 1:
                menuItem = menu.findItem(R.id.nav_favorite);
                // Favorites and settings do not save the menu item here; navigate and
                // openDeepLinkPage save it before calling.
                view.generateFragment(new FavoritesListFragment(), 1, context.getString(R.string.stationsactivity_my_favorites));
                break;

            case 13:
                menuItem = menu.findItem(R.id.nav_local_radio);
                AppPreferences.getInstance().saveMenuItemId(R.id.nav_local_radio);
                // Clears the live-guide update flag before the new live guide is created.
                AppUsageProperties.getInstance().setLiveGuideUpdateFlag(false);
                view.generateFragment(LiveGuideFragment.Companion.newInstance(0), 13, context.getString(R.string.stationsactivity_live_view));
                break;

            // Code 5 only refreshes the stations, with no screen or menu change.
            case 5:
                view.updateStations();
                break;
            case 4:
                menuItem = menu.findItem(R.id.nav_settings);

                view.generateFragment(new PrefFragment(), 4, context.getString(R.string.action_settings));

                break;
            case 3:
                menuItem = menu.findItem(R.id.nav_basic_tuner);
                view.showBasicTuner();
                break;
            case 14:
                menuItem = menu.findItem(R.id.nav_local_stream);
                AppPreferences.getInstance().saveMenuItemId(R.id.nav_local_stream);
                view.generateFragment(LiveGuideFragment.Companion.newInstance(LiveGuideFragment.STREAMING), 14, context.getString(R.string.nav_local_stream));
                break;
            case 15:
                menuItem = menu.findItem(R.id.nav_discover);
                AppPreferences.getInstance().saveMenuItemId(R.id.nav_discover);
                view.generateFragment(new DiscoverViewFragment(), 15, context.getString(R.string.discover_more));
                break;
            case 9:
                // Saves the speaker toggle state as true before the view toggles output.
                AppPreferences.getInstance().saveSpeakerIconToggleState(true);
                view.toggleSpeaker();
                break;
        }
        view.updateNavigationIcons(menuItem);
    }

    @Override
    public void setPreviousItemSelected(int itemId) {
        // Does nothing until setNavView has stored the drawer.
        if (navView == null) return;
        try {
            Menu menu = navView.getMenu();
            // 0 means there is no previous item to uncheck; otherwise that item is unchecked, and
            // then the item saved in AppPreferences is checked.
            if (itemId != 0) {
                MenuItem prevItem = menu.findItem(itemId);
                if (prevItem != null)
                    prevItem.setChecked(false);
            }
            navView.setCheckedItem(AppPreferences.getInstance().getMenuItem());

        } catch (Exception e) {
            // Errors while updating the checked state are printed and ignored, so navigation goes
            // on.
            e.printStackTrace();
        }
    }

    @Override
    public void setNavView(NavigationView navigationView) {
        navView = navigationView;
        // inflateMenu adds items, so the menu is cleared first to avoid duplicates when this is
        // called again.
        navView.getMenu().clear();
        navView.inflateMenu(R.menu.activity_navigation_drawer_data);
        // Local radio is removed on incompatible devices, and local streaming is removed in
        // countries where it is not allowed.
        if (!AppPreferences.getInstance().isDeviceCompatible())
            navView.getMenu().removeItem(R.id.nav_local_radio);
        if (!CountryManager.INSTANCE.isAppAllowedForThisCountry())
            navView.getMenu().removeItem(R.id.nav_local_stream);
    }

    public void setNavigationViewOpaque() {
        // Only tablets change the foreground; alpha 150 out of 255 dims it, and
        // setNavigationViewOpaqueNormal sets 0 to make it fully transparent again.
        if (!AppUsageProperties.isTablet) return;
        Drawable background = navView.getForeground();
        if (background != null) {
            background.setAlpha(150);
        }
    }

    public void setNavigationViewOpaqueNormal() {
        if (!AppUsageProperties.isTablet) return;
        Drawable background = navView.getForeground();
        if (background != null) {
            background.setAlpha(0);
        }
    }

    public void disableNavigationViewScrollbars() {
        if (navView == null) return;
        // The drawer's first child is cast to NavigationMenuView, the scrolling list that holds
        // the menu items.
        NavigationMenuView navMenuView = (NavigationMenuView) navView.getChildAt(0);
        if (navMenuView != null)
            navMenuView.setVerticalScrollBarEnabled(false);

        // Basic tuner is hidden here on incompatible devices rather than removed like local radio.
        if (!AppPreferences.getInstance().isDeviceCompatible())
            navView.getMenu().findItem(R.id.nav_basic_tuner).setVisible(false);
    }

    public void toggleOutputToSpeakerIcon() {
        MenuItem outputToSpeakerMenuItem = navView.getMenu().findItem(R.id.nav_opt_speaker);
        // Unchecks the speaker item, so the saved menu item stays the checked one.
        setPreviousItemSelected(R.id.nav_opt_speaker);
        // Output is toggled only when headphones are plugged in, and the icon then shows the new
        // state read from preferences, blue when the speaker is on; without headphones, tablets
        // show a gray icon with translucent text.
        if (AppUsageProperties.getInstance().isHeadphonesPluggedIn()) {
            UserState.getInstance().toggleSpeaker();
            if (AppPreferences.getInstance().getOutPutSpeakerState()) {
                outputToSpeakerMenuItem.setIcon(R.drawable.ic_output_speaker_blue);
                if (AppUsageProperties.isTablet)
                    setNavigationItemTextColor(outputToSpeakerMenuItem, R.color.blue_5);
            } else {
                if (AppUsageProperties.isTablet) {
                    outputToSpeakerMenuItem.setIcon(R.drawable.ic_output_speaker_white);
                    setNavigationItemTextColor(outputToSpeakerMenuItem, R.color.white);
                } else
                    outputToSpeakerMenuItem.setIcon(R.drawable.ic_output_speaker);
            }
        } else {
            if (AppUsageProperties.isTablet) {
                setNavigationItemTextColor(outputToSpeakerMenuItem, R.color.white_translucent);
                outputToSpeakerMenuItem.setIcon(R.drawable.ic_output_speaker_gray);
            } else
                outputToSpeakerMenuItem.setIcon(R.drawable.ic_output_speaker);
        }
    }

    private void setNavigationItemTextColor(MenuItem menuItem, int resId) {
        try {
            SpannableString s = new SpannableString(menuItem.getTitle());
            // Colors the whole title, from index 0 to its length; any error is printed and the
            // title is left unchanged.
            s.setSpan(new ForegroundColorSpan(NextRadioApplication.getInstance().getResources().getColor(resId)), 0, s.length(), 0);
            menuItem.setTitle(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
