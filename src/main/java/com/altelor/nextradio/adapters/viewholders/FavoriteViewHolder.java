/*
 * Favorite-station row that relies on the base station holder for binding, sends clicks to its
 * clickable view, and never attaches long-click listeners.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.view.View;

public class FavoriteViewHolder extends BaseStationsViewHolder {

    public FavoriteViewHolder(final View itemView) {
        super(itemView);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickableView.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
    }
}
