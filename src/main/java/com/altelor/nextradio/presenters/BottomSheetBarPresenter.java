/*
 * Drives a bottom sheet that holds a list: it sets up the list's layout manager and adapter, and
 * ties the sheet's states and drag to a background view's alpha and visibility. setupBottomSheet
 * creates the BottomSheetBehavior, so it must run before displayBottomSheet or
 * isBottomSheetOpened, which use the behavior without a null check; hideBottomSheet is the only
 * one that tolerates being called earlier. The view comes in through the constructor and is kept
 * in the inherited view field, which the sheet callback reads on every state change and slide.
 */
package com.altelor.nextradio.presenters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.altelor.nextradio.animation.FadeInAnimator;
import com.altelor.nextradio.views.BottomSheetContract;

public class BottomSheetBarPresenter extends StationsBasePresenter<BottomSheetContract.View> implements BottomSheetContract.Presenter {
    private BottomSheetBehavior<RelativeLayout> bottomSheetBehavior;
    private Context context;

    public BottomSheetBarPresenter(BottomSheetContract.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void setBottomSheetAdapter(RecyclerView.Adapter adapter) {
        view.getRecycleView().setAdapter(adapter);
    }

    @Override
    public void displayBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Expands the sheet and fades the background in; while the sheet moves, onSlide then sets
        // the background's alpha from the slide offset.
        new FadeInAnimator().setView(view.getBottomSheetBackground()).start();

    }

    @Override
    public void hideBottomSheet() {
        if (bottomSheetBehavior != null) {
            // Returns early when the sheet is already hidden, so the state is not set again.
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) return;
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override
    public void setupBottomSheet() {
        //initialize recycle and layoutManager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        view.getRecycleView().setLayoutManager(layoutManager);

        //initialize bottomSheet
        bottomSheetBehavior = BottomSheetBehavior.from(view.getBottomSheet());
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        // Settling makes the background fully transparent; later onSlide calls
                        // raise the alpha again.
                        if (view != null && view.getBottomSheetBackground() != null)
                            view.getBottomSheetBackground().setAlpha(0f);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        // Once hidden, the background is set to GONE so it takes no space in the
                        // layout.
                        if (view != null && view.getBottomSheetBackground() != null)
                            view.getBottomSheetBackground().setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // BottomSheetBehavior reports slideOffset as -1 when hidden and 0 when collapsed,
                // so adding 1 maps that range to alpha 0 to 1; for example, halfway between hidden
                // and collapsed gives -0.5, which becomes 0.5.
                if (view != null && view.getBottomSheetBackground() != null)
                    view.getBottomSheetBackground().setAlpha(slideOffset + 1);
            }
        });
        // Starts the sheet hidden as soon as the behavior exists.
        hideBottomSheet();
    }

    public boolean isBottomSheetOpened() {
        // The behavior is only set in setupBottomSheet, so calling this first throws.
        return bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }
}
