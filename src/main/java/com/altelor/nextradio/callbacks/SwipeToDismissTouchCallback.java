/*
 * Handles swipe-only gestures on list rows. Every drawing, selection and clear step is applied to
 * the foreground view instead of the whole row. The background view is shown only while the
 * foreground is offset, so it appears behind the sliding content. Dragging to reorder is turned
 * off.
 */
package com.altelor.nextradio.callbacks;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Swipes a list row away to either side: only the row's foreground view moves, uncovering its
 * background view (the "removed" look); subclasses say which views those are and act in onSwiped.
 */
public abstract class SwipeToDismissTouchCallback extends ItemTouchHelper.SimpleCallback {

    public SwipeToDismissTouchCallback() {
        // No drag directions are set, and a swipe toward either the start or the end side is
        // accepted.
        super(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    protected abstract View getBackgroundView(RecyclerView.ViewHolder viewHolder);

    protected abstract View getForegroundView(RecyclerView.ViewHolder viewHolder);

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Rows cannot be dragged, so a move is never accepted.
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The holder is null when the gesture ends and the state returns to idle, so there is no
        // view to mark.
        if (viewHolder != null) {
            getDefaultUIUtil().onSelected(getForegroundView(viewHolder));
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // With dX at 0 the background is hidden; any sideways offset, left or right, shows it.
        getBackgroundView(viewHolder).setVisibility(dX != 0 ? View.VISIBLE : View.INVISIBLE);
        // Only the foreground is translated; super is not called, so the row's outer view stays in
        // place.
        getDefaultUIUtil().onDraw(c, recyclerView, getForegroundView(viewHolder), dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDrawOver(c, recyclerView, getForegroundView(viewHolder), dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Resets the foreground after a swipe or a cancel, so a reused row starts at rest.
        getDefaultUIUtil().clearView(getForegroundView(viewHolder));
    }
}
