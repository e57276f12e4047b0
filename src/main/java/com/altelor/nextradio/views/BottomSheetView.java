/*
 * Show, hide and list-adapter calls shared by the view and presenter of a bottom sheet.
 */
package com.altelor.nextradio.views;

import android.support.v7.widget.RecyclerView;

public interface BottomSheetView {
    void displayBottomSheet();
    void hideBottomSheet();
    void setBottomSheetAdapter(RecyclerView.Adapter adapter);
}
