/*
 * Shows recently played events as a list and turns row clicks into a stream of events. setList
 * wraps each NextRadioEventInfo in a NextRadioEventElement, and bindListItem casts back to that
 * type to bind the row. A click listener set in the constructor pushes the clicked element's event
 * into a PublishSubject. getOnItemClickObservable exposes that subject, and subscribers receive
 * only clicks that happen after they subscribe.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.adapters.viewholders.RecentlyPlayedViewHolder;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.NextRadioEventElement;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class RecentlyPlayedListAdapter extends BaseListAdapter<NextRadioEventInfo> {

    private PublishSubject<NextRadioEventInfo> itemClickObservable;

    public RecentlyPlayedListAdapter(Context context) {
        super(context);

        // The subject and listener are created during construction, so getOnItemClickObservable
        // returns a non-null observable once the adapter exists.
        createItemClickObservable();
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.list_item_recently_played, parent, false);
        return new RecentlyPlayedViewHolder(view);
    }

    private void createItemClickObservable() {
        itemClickObservable = PublishSubject.create();

        setOnElementClickListener(new BaseListAdapter.OnElementClickListener() {
            @Override
            public void onElementClicked(BaseViewHolder baseViewHolder, ListElement listElement, int index, int elementSpan) {
                try {
                    NextRadioEventElement nextRadioEventElement = (NextRadioEventElement) listElement;
                    // Rows whose element has no event emit nothing. Elements of any other type
                    // reach the catch block and also emit nothing.
                    if (nextRadioEventElement.getEvent() == null) {
                        return;
                    }
                    itemClickObservable.onNext(nextRadioEventElement.getEvent());
                } catch (ClassCastException e) {
                }
            }
        });
    }

    @Override
    protected void bindListItem(BaseViewHolder holder, int position) {
        ListElement item = getItem(position);
        final RecentlyPlayedViewHolder holderToPass = ( RecentlyPlayedViewHolder ) holder;
        
        // The cast relies on setList, which adds only NextRadioEventElement items to the list.
        holderToPass.bind( (NextRadioEventElement) item);
    }

    public void setList(List<NextRadioEventInfo> list) {
        // Items are added without per-item notifications. The single notifyDataSetChanged at the
        // end redraws the whole list once.
        clear();

        for (NextRadioEventInfo nextRadioEventInfo : list) {
            addItem(nextRadioEventInfo);
        }

        notifyDataSetChanged();
    }

    public Observable<NextRadioEventInfo> getOnItemClickObservable() {
        return itemClickObservable;
    }

    private void addItem(NextRadioEventInfo nextRadioEventInfo) {
        NextRadioEventElement element = new NextRadioEventElement(nextRadioEventInfo);
        getList().add(element);
    }
}
