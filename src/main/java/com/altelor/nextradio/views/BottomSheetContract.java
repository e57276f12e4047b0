/*
 * Pairs a bottom-sheet view, which exposes its background, sheet layout and RecyclerView, with a
 * presenter that sets the sheet up. Both share the show, hide and adapter calls of
 * BottomSheetView.
 */
package com.altelor.nextradio.views;

import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

public interface BottomSheetContract {

    interface View extends BottomSheetView{
        android.view.View getBottomSheetBackground();
        RelativeLayout getBottomSheet();
        RecyclerView getRecycleView();
    }

    interface Presenter extends BottomSheetView{
        void setupBottomSheet();
    }
}
