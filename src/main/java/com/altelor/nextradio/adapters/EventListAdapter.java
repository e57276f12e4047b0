/*
 * Shows NextRadioEventInfo objects as EventElement rows. setList rebuilds the list and then puts a
 * padding element at the front, so the first data row is always empty space, drawn by the base
 * class's padding holder.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.adapters.viewholders.EventViewHolder;
import com.altelor.nextradio.data.EventElement;
import com.altelor.nextradio.data.ListElement;

import java.util.List;

/**
 * This list adapter is used to display the nextradio events listed on an Event entry.
 */
public class EventListAdapter extends BaseListAdapter<NextRadioEventInfo> {

    private static final int LIST_OFFSET = 1;
    private static final int NATIVE_AD_OFFSET = 25;
    private static final int NATIVE_AD_POSITION = 2;

    private final static String TAG = "EventListAdapter";

    public EventListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = getLayoutInflater().inflate(R.layout.list_item_event, parent, false);
        return new EventViewHolder(itemView);
    }

    @Override
    protected void bindListItem(BaseViewHolder holder, int position) {
        EventElement item = (EventElement) getItem(position);
        ((EventViewHolder) holder).bind(item);
    }

    /**
     * The padding is inserted at index 0 after the loop. With 3 events the data list holds 4
     * elements: padding at 0 and events at 1–3. Data is never empty, so even an empty event list
     * gives one padding row.
     */
    public void setList(List<NextRadioEventInfo> list) {

        clear();
        for (NextRadioEventInfo item : list) {
            addItem(item);
        }

        // add padding element
        getList().add(0, new ListElement(ListElement.VIEWTYPE_PADDING));

        notifyDataSetChanged();
    }

    /**
     * Adds directly to the data list and skips addElement.
     */
    private void addItem(NextRadioEventInfo event) {
        EventElement element = new EventElement(event);
        getList().add(element);
    }

}
