/*
 * Turns a list of AdditionalContent into rows, one AdditionalContentElement per entry, placed
 * after any header rows in the shared header/data/footer layout of BaseListAdapter. setList
 * rebuilds the data rows, drops entries whose isAGooglePlayCard() is true, and stamps each new
 * element with the event and update flag it was given. Header rows use a station-event header
 * layout, and the reporting source id from the constructor goes into every item view holder.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.core.objects.AdditionalContent;
import com.altelor.core.objects.Card;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.AdditionalContentViewHolder;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.adapters.viewholders.StationEventHeaderViewHolder;
import com.altelor.nextradio.data.AdditionalContentElement;
import com.altelor.nextradio.data.StationEventHeaderElement;

import java.util.List;

/**
 * This list adapter is used to display the additional content listed on an Event entry.
 */
public class AdditionalContentListAdapter extends BaseListAdapter<Card> {

    /**
     * Fixed at construction and handed to every AdditionalContentViewHolder that
     * createItemViewHolder builds.
     */
    private int reportingSourceId;

    public AdditionalContentListAdapter(Context context, int reportingSourceId) {
        super(context);
        this.reportingSourceId = reportingSourceId;
    }

    /**
     * The base count returns 0 whenever the data list is empty, which would also hide the header.
     * Summing all three lists keeps the header on screen with no content; for example, 1 header
     * and 0 items gives 1 row.
     */
    @Override
    public int getItemCount() {
        return getHeaders().size() + getList().size() + getFooters().size();
    }

    @Override
    protected BaseViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View itemView = getLayoutInflater().inflate(R.layout.list_header_station_info, parent, false);
        return new StationEventHeaderViewHolder(itemView);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = getLayoutInflater().inflate(R.layout.list_item_additional_content, parent, false);
        return new AdditionalContentViewHolder(v, reportingSourceId);
    }

    @Override
    protected void bindListItem(BaseViewHolder holder, int position) {
        AdditionalContentElement item = (AdditionalContentElement) getItem(position);
        ((AdditionalContentViewHolder) holder).bind(item);
    }

    /**
     * Header rows here must hold StationEventHeaderElement objects, or this cast fails when the
     * row is bound.
     */
    @Override
    protected void bindHeader(BaseViewHolder holder, int position) {
        StationEventHeaderElement item = (StationEventHeaderElement) getItem(position);
        ((StationEventHeaderViewHolder) holder).bind(item);
    }

    /**
     * Only the data list is cleared, so headers added earlier stay. The same update flag and
     * eventInfo go into every element built, and a single notifyDataSetChanged after the loop
     * redraws the whole list.
     */
    public void setList(List<AdditionalContent> list, boolean update, NextRadioEventInfo eventInfo) {

        clear();

        for (AdditionalContent item : list) {
            if (item.isAGooglePlayCard()) {
                // Google Play cards are not shown in this list
                continue;
            }

            addItem(item, update, eventInfo);
        }

        notifyDataSetChanged();
    }

    private void addItem(AdditionalContent additionalContent, boolean update, NextRadioEventInfo eventInfo) {
        AdditionalContentElement element = new AdditionalContentElement(additionalContent);
        element.eventInfo = eventInfo;
        element.update = update;
        // With no additional CTAs the count keeps whatever default AdditionalContentElement gives
        // it.
        if (additionalContent.getAdditionalCtas() != null) {
            element.availableCtaActionsCount = additionalContent.getAdditionalCtas().size();
        }
        getList().add(element);
    }
}
