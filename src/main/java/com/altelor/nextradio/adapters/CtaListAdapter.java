/*
 * Shows CTA rows for a single event, under one header built from that event's title and artist.
 * setCurrentEvent must come before setList, because each CtaElement captures the event that is
 * current when it is created. The count includes the header even when there are no CTAs.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.core.objects.CTA;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.adapters.viewholders.CtaViewHolder;
import com.altelor.nextradio.adapters.viewholders.HeaderViewHolder;
import com.altelor.nextradio.data.CtaElement;

import java.util.List;

public class CtaListAdapter extends BaseListAdapter<CTA> {

    /**
     * Captured by every CtaElement that addItem creates; it stays null until setCurrentEvent is
     * given a non-null event.
     */
    private NextRadioEventInfo currentEvent;

    public CtaListAdapter(Context context) {
        super(context);
    }

    /**
     * The base count would return 0 for an empty list, which would hide the event header too.
     */
    @Override
    public int getItemCount() {
        return getHeaders().size() + getList().size() + getFooters().size();
    }

    @Override
    protected BaseViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View itemView = getLayoutInflater().inflate(R.layout.list_header_cta, parent, false);
        return new HeaderViewHolder(itemView);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = getLayoutInflater().inflate(R.layout.list_item_cta, parent, false);
        return new CtaViewHolder(itemView);
    }

    @Override
    protected void bindListItem(BaseViewHolder holder, int position) {
        CtaElement item = (CtaElement) getItem(position);
        ((CtaViewHolder) holder).bind(item);
    }

    public void setList(List<CTA> list) {
        clear();

        // A null or empty list leaves the data cleared and returns before notifyDataSetChanged is
        // called.
        if (list == null || list.size() <= 0) return;

        for (CTA item:list) {
            addItem(item);
        }

        notifyDataSetChanged();
    }

    /**
     * A null event is ignored and keeps the previous event and header. Otherwise the single header
     * is replaced with "title - artist".
     */
    public void setCurrentEvent(NextRadioEventInfo nextRadioEventInfo) {
        if (nextRadioEventInfo == null) return;

        currentEvent = nextRadioEventInfo;
        clearHeaders();
        addHeader(nextRadioEventInfo.getTitle() + " - " + nextRadioEventInfo.getArtistName());


    }

    /**
     * Adds directly to the data list and skips addElement.
     */
    private void addItem(CTA cta) {
        CtaElement element = new CtaElement(cta, currentEvent);
        getList().add(element);
    }


}
