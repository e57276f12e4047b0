package com.altelor.nextradio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.altelor.nextradio.data.ListElement;

/**
 * Holder of one list row; bind keeps the row's element in item. Clicks go to the whole row unless
 * a subclass sends them to one of its views.
 */
public class BaseViewHolder<T extends ListElement> extends RecyclerView.ViewHolder {
    public T item;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(T item) {
        this.item = item;
    }

    public int getHolderPosition() {
        return getAdapterPosition();
    }

    /**
     * A holder that listens to its own row (set in its constructor, as CtaViewHolder and
     * SearchViewHolder do) keeps that listener; the adapter's is set on rows without one.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        if (!itemView.hasOnClickListeners()) {
            itemView.setOnClickListener(listener);
        }
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
    }
}
