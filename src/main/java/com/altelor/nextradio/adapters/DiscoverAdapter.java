/*
 * Shows PersonalizeElement rows with a progress-spinner footer used while more items load. The
 * footer only appears while data rows exist, because the inherited count is 0 for an empty data
 * list.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.adapters.viewholders.DiscoverFragmentViewHolder;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.PersonalizeElement;

public class DiscoverAdapter extends BaseListAdapter<PersonalizeElement> {

    public DiscoverAdapter(Context context) {
        super(context);
    }

    /**
     * Adds a spinner footer without notifying the adapter; the base class already builds a holder
     * for this view type.
     */
    public void addFooterForLoading() {
        addFooter(new ListElement(ListElement.VIEWTYPE_PROGRESS_SPINNER));
    }

    /**
     * The position is an index into the data list. Footers, where addFooterForLoading puts the
     * spinner, are not looked at.
     */
    public boolean isProgressBar(int position) {
        ListElement item = getList().get(position);
        return item.getViewType() == ListElement.VIEWTYPE_PROGRESS_SPINNER;
    }

    /**
     * Removes footers without notifying the adapter.
     */
    public void removeFooters() {
        clearFooters();
        super.clearFooters();
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = getLayoutInflater().inflate(R.layout.personalize_view_holder, parent, false);
        return new DiscoverFragmentViewHolder(itemView);
    }

    @Override
    protected void bindListItem(BaseViewHolder holder, int position) {
        PersonalizeElement item = (PersonalizeElement) getItem(position);
        ((DiscoverFragmentViewHolder) holder).bind(item);
    }

}
