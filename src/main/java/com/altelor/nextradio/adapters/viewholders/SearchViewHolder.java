/*
 * A search result row that runs in one of two modes, fixed when it is built. In normal search
 * mode, a tap plays the station and reports the search, and an overflow popup menu offers play and
 * favorite actions. In onboarding mode the menu and FM icon are hidden, taps go to
 * onPersonalizeElementClicked, and favorited stations show the favorite layout. Station actions
 * work on the bound element's StationInfo, and genre elements are skipped by these actions. The
 * holder sends outside work through two optional callbacks: ReportSearchItem for reporting and
 * OnSearchItemClicked for closing the keyboard.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.data.PersonalizeElement;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.NRUtils;

public class SearchViewHolder extends PersonalizeElementViewHolder implements PopupMenu.OnMenuItemClickListener{

    private View menu;
    private boolean isFromOnBoarding = false;
    private View popUpView;


    /**
     * This is optional; while it is null, reportSearch does nothing.
     */
    private ReportSearchItem reportSearchItem;

    public void setSearchItemClicked(OnSearchItemClicked searchItemClicked) {
        this.searchItemClicked = searchItemClicked;
    }

    private ImageView fmIndicatorIcon;
    private OnSearchItemClicked searchItemClicked;

    public interface OnSearchItemClicked{
        void closeKeyboard();
    }

    /**
     * onBoardingSearch is stored once here and decides the click behavior, the menu's visibility
     * and how bindStation lays out the row.
     */
    public SearchViewHolder(final View itemView, final boolean onBoardingSearch) {
        super(itemView);
        titleTextView = (TextView) itemView.findViewById(R.id.search_title);
        subTitleTextView = (TextView) itemView.findViewById(R.id.search_city);
        stationCategoryTextView = (TextView) itemView.findViewById(R.id.search_genre);
        gridImage = (ImageView) itemView.findViewById(R.id.search_station_logo);
        heart_image = (ImageView) itemView.findViewById(R.id.heart_image_view);
        fmIndicatorIcon = (ImageView) itemView.findViewById(R.id.fmIndicatorIcon);
        favLayout = (RelativeLayout) itemView.findViewById(R.id.fav_layout);
        popUpView = itemView.findViewById(R.id.search_popUp_View);
        menu = itemView.findViewById(R.id.search_menu_button);

        isFromOnBoarding = onBoardingSearch;
        if (isFromOnBoarding) {
            menu.setVisibility(View.INVISIBLE);
            fmIndicatorIcon.setVisibility(View.GONE);
        }

        // The lambda reads the inherited item field when it runs, so it acts on whatever element
        // is bound at tap time.
        itemView.setOnClickListener(v -> {
                        if (!isFromOnBoarding) {
                            playStation();
                            reportSearch(item);
                        } else {
                            onPersonalizeElementClicked();
                        }
                    }
        );

        menu.setOnClickListener(v -> openMenu());
    }

    public void setReportSearchItem(ReportSearchItem reportSearchItem) {
        this.reportSearchItem = reportSearchItem;
    }

    /**
     * Reporting needs a station element and a registered callback; genre elements and missing
     * callbacks are ignored.
     */
    private void reportSearch(final PersonalizeElement element) {
        if (element != null && element.stationInfo != null && reportSearchItem != null ) {
            reportSearchItem.reportSearchString(element.stationInfo.publicStationID);
        }
    }

    /**
     * Only station elements can be played; a genre element does nothing here. After the radio
     * starts, the soft keyboard of the current activity is hidden.
     */
    private void playStation() {
        if (item.stationInfo != null) {
            UserState.getInstance().updateListenSource(13);
            UserState.getInstance().startRadio(item.stationInfo, true);
            NRUtils.hideSoftKeyboard(NextRadioApplication.getInstance().getCurrentActivity());
        }
    }

    /**
     * In onboarding mode the menu never opens. Otherwise the favorite flag comes from stationInfo
     * when present, and from genreArtists when it is not.
     */
    private void openMenu() {
        if( !isFromOnBoarding) {
            if (item.stationInfo != null) {
                setFavorteStatusForMenu(item.stationInfo.isFavorited);
            } else {
                setFavorteStatusForMenu(item.genreArtists.isFavorited());
            }
        }
    }

    private void setFavorteStatusForMenu(boolean isFavorited) {
        // The menu resource follows the current state; for example, a favorited station inflates
        // list_item_search_favorited.
        final int r = (isFavorited) ?
                R.menu.list_item_search_favorited :
                R.menu.list_item_search_unfavorited;

        final PopupMenu popup = new PopupMenu(itemView.getContext(), popUpView, Gravity.START);
        final MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(r, popup.getMenu());
        // This holder handles the menu's clicks through onMenuItemClick.
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_play:
                playStation();
                break;
            case R.id.action_unfavorite:
                removeFromFavorites();
                break;
            case R.id.action_favorite:
                addToFavorites();
                break;
            default :
                // Ids this holder does not know about return false, so the click is reported as
                // unhandled.
                handled = false;
                break;
        }
        return handled;
    }

    private void addToFavorites() {
        if (item.stationInfo != null) {
            item.stationInfo.isFavorited = true;
            // isFavoritedFromSearch is set to true for both adding and removing a favorite.
            item.stationInfo.isFavoritedFromSearch = true;
            NextRadioAndroid.getInstance().updateFavoriteStatus(item.stationInfo, true);
            reportSearch(item);
        }
    }

    private void removeFromFavorites() {
        if (item.stationInfo != null) {
            item.stationInfo.isFavorited = false;
            item.stationInfo.isFavoritedFromSearch = true;
            NextRadioAndroid.getInstance().updateFavoriteStatus(item.stationInfo, false);
            reportSearch(item);
        }
    }

    @Override
    public void dismissKeyboard() {
        // Without a registered callback this method does nothing.
        if (searchItemClicked != null) {
            searchItemClicked.closeKeyboard();
        }
    }

    @Override
    public void bindElements(PersonalizeElement personalizeElement) {
        if (personalizeElement.stationInfo != null) {
            bindStation(personalizeElement.stationInfo, isFromOnBoarding);
        }
        else {
            bindGenreElements(personalizeElement);
        }
    }

    private void bindGenreElements(PersonalizeElement personalizeElement) {

    }

    private void bindStation(final StationInfo stationInfo, final boolean fromAddToFavorite) {
        if (!fromAddToFavorite) {
            menu.setVisibility(View.VISIBLE);
            // isInCar is true when headphones are plugged in or the station has a stream type, and
            // then the FM indicator is hidden.
            boolean isInCar = NextRadioApplication.getInstance().isHeadphonesPluggedIn() || stationInfo.getStreamType() != null;
            fmIndicatorIcon.setVisibility(isInCar ? View.GONE : View.VISIBLE);
        }

        // A favorited station with a negative publicStationID shows only its frequency. Its
        // subtitle is the call letters, or a single space when there are none.
        if (stationInfo.isFavorited && stationInfo.publicStationID < 0) {
            titleTextView.setText(stationInfo.frequencyMHz());
            subTitleTextView.setText(stationInfo.callLetters != null ? stationInfo.callLetters : " ");
        } else {
            titleTextView.setText(stationInfo.frequencyAndCallLetters());
            subTitleTextView.setText(stationInfo.city);
        }

        stationCategoryTextView.setText(stationInfo.genre);
        displayImageView(stationInfo.imageURLHiRes);

        // The favorite layout is shown only for favorited stations in onboarding mode; otherwise
        // it is hidden so a recycled row doesn't keep an old state.
        if (stationInfo.isFavorited && fromAddToFavorite) {
            favLayout.setVisibility(View.VISIBLE);
        }
        else {
            favLayout.setVisibility(View.GONE);

        }
    }

    public interface ReportSearchItem {
        public void reportSearchString(final int publicStationId);
    }
}
