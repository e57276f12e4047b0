/*
 * Extends OnBoardingView with the personalization screen's calls: switching the artist, local
 * station and genre buttons between selected and unselected states, pushing ListElement lists into
 * each tab's fragment, choosing the tab index, and showing or hiding the progress bar, main list,
 * error and permission layouts.
 */
package com.altelor.nextradio.views;

import com.altelor.nextradio.data.ListElement;

import java.util.List;

public interface PersonalizeView extends OnBoardingView {
    void artistButtonUnSelectedState();

    void artistButtonSelectedState();

    void localStationButtonSelectedState();

    void localStationButtonUnSelectedState();

    void genreButtonUnSelectedState();

    void genreButtonSelectedState();

    void updateArtistFragment(List<ListElement> elements);

    void updateLocalStationFragment(List<ListElement> elements);

    void updateGenreFragment(List<ListElement> elements);

    void setTabIndex(int tabIndex);

    void hideProgressBar();

    void showProgressBar(int tabIndex);

    void hideMainRecyclerView();

    void showMainRecylcerView();

    void showErrorLayout();

    void showPermissionLayout();

    void hidePremissionLayout();
}
