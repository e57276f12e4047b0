/*
 * Live guide list screen. A presenter fills the list with ListElement items or removes single
 * items, and switches between the list, empty and progress states. It also syncs the local and
 * live filter checks, toggles the side navigation bar, and raises location dialogs or the location
 * permission request.
 */
package com.altelor.nextradio.views;

import com.altelor.nextradio.data.ListElement;

import java.util.List;

public interface ILiveGuideView {

    void displayAndHideProgressLayout(boolean shouldDisplay, boolean shouldHide);

    void showDataLoadingDialog();

    void removeItem(ListElement listElement);

    void setListElements(List<ListElement> listElements);

    boolean isNetworkConnectionAvail();

    void updateFilter(boolean isLocalStationChecked, boolean isLiveStationsChecked);

    void displayRecycleView();

    void displayEmptyList();

    void toggleRightSideNavigationBar();

    void displayLocationDialog(boolean shouldFinish);

    void displayLocationPromptDialog();

    void requestForLocationPermission();
}
