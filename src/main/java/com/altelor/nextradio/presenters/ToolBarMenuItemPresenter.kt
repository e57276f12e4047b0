/*
 * Keeps the toolbar menu's search and filter items, which setUpMenu takes from the Menu it is
 * given, and changes their visibility, expansion and checked state, along with the visibility of
 * the sort group. setUpMenu must run first. Until it does, every method that goes through the
 * nullable fields or `menu` has no effect. Search is forced hidden whenever NextRadioAndroid
 * reports selectedOtherAsCountry, in both updatePhoneSearchMenu and displaySearchMenu. Which sort
 * option is checked depends on two AppPreferences values.
 */
package com.altelor.nextradio.presenters

import android.app.Activity
import android.content.Context
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.altelor.nextradio.R
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.AppPreferences
import com.altelor.utils.AppUsageProperties

open class ToolBarMenuItemPresenter {

    private var searchMenuItem: MenuItem? = null
    private var filterMenuItem: MenuItem? = null
    private var menu: Menu? = null
    /**
     * Read from AppUsageProperties on every access, so it is never cached here.
     */
    val isTablet: Boolean
        get() = AppUsageProperties.isTablet

    /**
     * The cast is not null-safe, so callers need setUpMenu to have run and the search item to
     * carry a SearchView action view; otherwise it throws.
     */
    fun getSearchView(): SearchView = searchMenuItem?.actionView as SearchView

    fun getSearchMenuItem(): MenuItem? = searchMenuItem

    /**
     * `menu` has to be stored before the lookups below, because getMenuItem reads it; calling this
     * again replaces both cached items.
     */
    fun setUpMenu(menu: Menu) {
        this.menu = menu
        filterMenuItem = getMenuItem(R.id.action_filter)
        searchMenuItem = getMenuItem(R.id.action_search)

        // The sort checkmark is reapplied every time a menu is set up.
        setToolBarMenuItemSelectable()
    }

    fun setSearchMenuItemVisibility(isEnabled: Boolean) {
        searchMenuItem?.isVisible = isEnabled
    }

    fun updatePhoneSearchMenu(enableSearch: Boolean, isDrawerOpen: Boolean) {
        // Tablets skip all of the phone-specific visibility rules below.
        if (isTablet) {
            return
        }
        // When enableSearch is false, this step leaves visibility alone, but the country check
        // below can still hide search.
        if (enableSearch) {
            // Looks the item up in `menu` again rather than using the cached field; search shows
            // only while the drawer is closed.
            getMenuItem(R.id.action_search)?.isVisible = !isDrawerOpen
        }

        // Runs last, so it wins: with enableSearch true and the drawer closed, search is first
        // made visible and then hidden here.
        if (NextRadioAndroid.getInstance().selectedOtherAsCountry()) {
            getMenuItem(R.id.action_search)?.isVisible = false
        }
    }

    /**
     * Returns null before setUpMenu or for an id the menu lacks; callers use safe calls, so such
     * items are skipped.
     */
    private fun getMenuItem(menuId: Int): MenuItem? {
        return menu?.findItem(menuId)
    }

    fun setToolBarMenuItemSelectable() {
        // Frequency sort is checked only when the SORT_LIVE_GUIDE flag is set and SORT_HEADER
        // equals the string form of isLocalFmStation; any other combination checks genre sort.
        if (AppPreferences.getInstance().getValueWithKey(AppPreferences.SORT_LIVE_GUIDE) &&
            AppPreferences.getInstance().getStrValueWithKey(AppPreferences.SORT_HEADER) == AppUsageProperties.isLocalFmStation.toString()) {
            getMenuItem(R.id.action_sort_freq)?.isCheckable = true
            getMenuItem(R.id.action_sort_freq)?.isChecked = true
        } else {
            getMenuItem(R.id.action_sort_genre)?.isCheckable = true
            getMenuItem(R.id.action_sort_genre)?.isChecked = true
        }
    }

    fun removeSearchViewFocus(context: Activity) {
        //to remove searchview focus
        if (searchMenuItem != null) {
            // The null check covers only the menu item; getSearchView still needs a SearchView
            // action view.
            val currentSearchView = getSearchView()
            if (currentSearchView.isFocusable) {
                currentSearchView.clearFocus()
            }
        }
        //to hide the soft keyboard
        val view = context.currentFocus
        if (view != null) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun setFilterEnable(value: Boolean) {
        filterMenuItem?.isVisible = value
    }

    /**
     * The country override takes precedence over `value`, so search stays hidden even when true is
     * passed.
     */
    fun displaySearchMenu(value: Boolean) {
        if (NextRadioAndroid.getInstance().selectedOtherAsCountry()) {
            searchMenuItem?.isVisible = false
        } else {
            searchMenuItem?.isVisible = value
        }
    }

    fun performSearchButtonClick() {
        // Made visible before expanding, so the expanded action view appears even if search was
        // hidden.
        searchMenuItem?.isVisible = true
        searchMenuItem?.expandActionView()
    }

    fun closeSearchExpandView() {
        // Hides search and collapses its action view.
        searchMenuItem?.isVisible = false
        searchMenuItem?.collapseActionView()
    }

    /**
     * displayOnlySearch, displayFilterAndSort and hideAllMenuItems each set all three controls
     * (search, filter and the sort group by id), so one call fully sets the toolbar state.
     */
    fun displayOnlySearch() {
        searchMenuItem?.isVisible = true
        filterMenuItem?.isVisible = false
        menu?.setGroupVisible(R.id.sort_group, false)
    }

    fun displayFilterAndSort() {
        searchMenuItem?.isVisible = false
        filterMenuItem?.isVisible = true
        menu?.setGroupVisible(R.id.sort_group, true)
    }

    fun hideAllMenuItems() {
        searchMenuItem?.isVisible = false
        filterMenuItem?.isVisible = false
        menu?.setGroupVisible(R.id.sort_group, false)
    }
}
