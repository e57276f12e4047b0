/*
 * Shows one search result (a PersonalizeElement taken from the base holder's item) in a list row
 * and handles taps on it and on its overflow menu. Tapping the row either plays and reports the
 * station or hands off to the base class's onPersonalizeElementClicked, depending on isFrom. The
 * menu button builds a popup whose favourite and unfavourite items update the station's flags and
 * report it. Playing, reporting and closing the keyboard go through two optional callbacks set by
 * the owner; when a callback is not set, that step is skipped without error.
 */
package com.altelor.nextradio.adapters.viewholders

import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import com.altelor.core.objects.StationInfo
import com.altelor.nextradio.NextRadioApplication
import com.altelor.nextradio.R
import com.altelor.nextradio.UserState
import com.altelor.nextradio.activities.SearchActivity
import com.altelor.nextradio.data.PersonalizeElement
import com.altelor.sdk.androidSDK.NextRadioAndroid
import com.altelor.utils.AppUsageProperties
import com.altelor.utils.NRUtils

/**
 * isFrom is checked for the values 0, 1 and 2; each check below compares against these numbers
 * directly.
 */
class SearchViewHolder(itemView: View, private val isFrom: Int) : DiscoverBaseViewHolder(itemView), PopupMenu.OnMenuItemClickListener {

    private val fmIndicatorIcon: ImageView
    private val popUpView: View
    private val menu: View

    /**
     * Both listeners stay null until their setters are called, and every use checks for null
     * first.
     */
    private var searchItemClicked: OnSearchItemClicked? = null
    private var reportSearchItem: ReportSearchItem? = null

    init {
        titleTextView = itemView.findViewById(R.id.search_title)
        subTitleTextView = itemView.findViewById(R.id.search_city)
        stationCategoryTextView = itemView.findViewById(R.id.search_genre)
        gridImage = itemView.findViewById(R.id.search_station_logo)
        heart_image = itemView.findViewById(R.id.heart_image_view)
        favLayout = itemView.findViewById(R.id.fav_layout)
        fmIndicatorIcon = itemView.findViewById(R.id.fmIndicatorIcon)
        popUpView = itemView.findViewById(R.id.search_popUp_View)
        menu = itemView.findViewById(R.id.search_menu_button)

        // With isFrom 0 or 2 a tap plays the station and then reports it; any other value, such as
        // 1, goes to onPersonalizeElementClicked instead.
        itemView.setOnClickListener {
            if (isFrom == 0 || isFrom == 2) {
                playStation()
                reportSearch(item as PersonalizeElement)
            } else {
                onPersonalizeElementClicked()
            }
        }

        menu.setOnClickListener { openMenu() }
    }

    fun setSearchItemClicked(searchItemClicked: OnSearchItemClicked) {
        this.searchItemClicked = searchItemClicked
    }

    fun setReportSearchItem(reportSearchItem: ReportSearchItem) {
        this.reportSearchItem = reportSearchItem
    }

    /**
     * Reports only when the element has station info and a reporter has been registered; otherwise
     * it does nothing.
     */
    private fun reportSearch(element: PersonalizeElement?) {
        if (element?.stationInfo != null && reportSearchItem != null) {
            reportSearchItem!!.reportSearchString(element.stationInfo.publicStationID)
        }
    }

    /**
     * Does nothing without station info. With isFrom 1 or 2 inside a SearchActivity, playback is
     * left to the callback; in every other case the radio is started here with listen source 13
     * and the keyboard is hidden.
     */
    private fun playStation() {
        if ((item as PersonalizeElement).stationInfo != null) {
            if (isFrom == 1 || isFrom == 2) {
                if (itemView.context is SearchActivity) {
                    if (searchItemClicked != null) {
                        searchItemClicked?.playStation((item as PersonalizeElement).stationInfo)
                    }
                } else {
                    UserState.getInstance().updateListenSource(13)
                    UserState.getInstance().startRadio((item as PersonalizeElement).stationInfo, true)
                    NRUtils.hideSoftKeyboard(NextRadioApplication.getInstance().currentActivity)
                }
            } else {
                UserState.getInstance().updateListenSource(13)
                UserState.getInstance().startRadio((item as PersonalizeElement).stationInfo, true)
                NRUtils.hideSoftKeyboard(NextRadioApplication.getInstance().currentActivity)
            }
        }
    }

    /**
     * Station items take their favourite state from stationInfo, and other items take it from
     * genreArtists, so the popup offers the opposite action.
     */
    private fun openMenu() {
        if ((item as PersonalizeElement).stationInfo != null) {
            setFavStatusForMenu((item as PersonalizeElement).stationInfo.isFavorited)
        } else {
            val genreArtists = (item as PersonalizeElement).genreArtists
            setFavStatusForMenu(genreArtists.isFavorited)
        }
    }

    /**
     * A new PopupMenu is built and anchored to popUpView each time it opens, and this holder
     * receives its clicks.
     */
    private fun setFavStatusForMenu(isFavouried: Boolean) {
        val menuId = if (isFavouried)
            R.menu.list_item_search_favorited
        else
            R.menu.list_item_search_unfavorited

        val popupMenu = PopupMenu(itemView.context, popUpView, Gravity.START)
        popupMenu.menuInflater.inflate(menuId, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener(this)
        popupMenu.show()
    }

    /**
     * Returning true marks the click as consumed; unknown ids return false so other handlers can
     * take them.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_favorite -> { addToFavorites(true); return true
            }
            R.id.action_unfavorite -> { addToFavorites(false); return true
            }
            R.id.action_play -> { playStation(); return true
            }
            else -> return false
        }
    }

    /**
     * Only station items can be favourited; for other items the menu action has no effect.
     */
    private fun addToFavorites(shouldFav: Boolean) {
        if ((item as PersonalizeElement).stationInfo != null) {
            favPage(shouldFav)
        }
    }

    /**
     * With isFrom 1 inside a SearchActivity, the click is passed on and the flags are set locally,
     * with no call to updateFavoriteStatus. Every other case sets the flags, reports, and then
     * updates the favourite status through NextRadioAndroid.
     */
    private fun favPage(shouldFav: Boolean) {
        if (isFrom == 1) {
            if (itemView.context is SearchActivity) {
                onPersonalizeElementClicked()
                reportFavSearch(shouldFav)
            } else {
                reportFavSearch(shouldFav)
                NextRadioAndroid.getInstance().updateFavoriteStatus((item as PersonalizeElement).stationInfo, shouldFav)
            }
        } else {
            reportFavSearch(shouldFav)
            NextRadioAndroid.getInstance().updateFavoriteStatus((item as PersonalizeElement).stationInfo, shouldFav)
        }
    }

    /**
     * Changes the shared StationInfo in place, so a later bind shows the new favourite state. The
     * isFavoritedFromSearch flag is set before the report is sent.
     */
    private fun reportFavSearch(isFav: Boolean) {
        (item as PersonalizeElement).stationInfo.isFavorited = isFav
        (item as PersonalizeElement).stationInfo.isFavoritedFromSearch = true
        reportSearch(item as PersonalizeElement)
    }

    override fun dismissKeyboard() {
        if (searchItemClicked != null) {
            searchItemClicked!!.closeKeyboard()
        }
    }

    /**
     * Elements without station info leave the row's views unchanged.
     */
    override fun bindElements(element: PersonalizeElement) {
        if (element.stationInfo != null) {
            bindStation(element.stationInfo)
        }
    }

    private fun bindStation(station: StationInfo) {
        menu.visibility = View.VISIBLE

        // The FM icon shows only when headphones are unplugged and the station has no stream type.
        fmIndicatorIcon.visibility = if (!AppUsageProperties.getInstance().isHeadphonesPluggedIn && station.streamType == null) View.VISIBLE else View.GONE

        // A favourited station with a negative id, for example -1, shows only its frequency as the
        // title and its call letters, or a single space, underneath. Other stations show frequency
        // with call letters, and the city.
        if (station.isFavorited && station.publicStationID < 0) {
            titleTextView.text = station.frequencyMHz()
            subTitleTextView.text = if (station.callLetters != null)
                station.callLetters
            else
                " "
        } else {
            titleTextView.text = station.frequencyAndCallLetters()
            subTitleTextView.text = station.city
        }

        stationCategoryTextView.text = station.genre

        displayImageView(station.imageURLHiRes)

        // The favourite badge needs both a favourited station and isFrom 1.
        if (station.isFavorited && isFrom == 1) {
            favLayout.visibility = View.VISIBLE
        } else {
            favLayout.visibility = View.GONE
        }
    }

    interface OnSearchItemClicked {

        fun closeKeyboard()

        fun playStation(info: StationInfo?)
    }

    interface ReportSearchItem {

        fun reportSearchString(stationID: Int)

    }

}
