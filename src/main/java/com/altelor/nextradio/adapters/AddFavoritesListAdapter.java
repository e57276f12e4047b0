/*
 * Holds a station list whose item rows use the favorite-station layout and which starts with one
 * add-favorite footer element. The base adapter calls the two factory methods to build the holder
 * for each row type.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.AddToFavoriteFooterViewHolder;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.adapters.viewholders.FavoriteViewHolder;
import com.altelor.nextradio.data.ListElement;

public class AddFavoritesListAdapter extends BaseStationListAdapter {

    public AddFavoritesListAdapter(Context context) {
        super(context);
        // The footer is added right after the base constructor, so a new adapter already holds the
        // add-favorite row before any stations arrive.
        addFooter();
    }

    public void addFooter() {
        addFooter(createFooter());
    }

    // view type 3 is the footer type
    private ListElement createFooter() {
        return new ListElement(ListElement.VIEWTYPE_FOOTER);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the row take the parent's layout
        // params while the list attaches the view itself.
        View view = getLayoutInflater().inflate(R.layout.list_item_station_favorite, parent, false);
        return new FavoriteViewHolder(view);
    }

    @Override
    protected BaseViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.list_footer_add_favorite, parent, false);
        return new AddToFavoriteFooterViewHolder(view);
    }
}
