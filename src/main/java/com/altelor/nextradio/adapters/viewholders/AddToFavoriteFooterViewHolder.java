/*
 * Footer row holding a single add button; click listeners given to this holder are attached to
 * that button.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.view.View;
import android.widget.Button;

import com.altelor.nextradio.R;
import com.altelor.nextradio.data.ListElement;

public class AddToFavoriteFooterViewHolder extends BaseViewHolder<ListElement> {

    private final Button button;

    public AddToFavoriteFooterViewHolder(View itemView) {
        super(itemView);
        button = itemView.findViewById(R.id.fab_add);
    }

    /**
     * Routes the listener to the button rather than to the row view.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
