/*
 * Wraps each StationInfo in a StationElement and shows it in a grid cell. setList replaces the
 * contents, and bindListItem casts both the element and the holder, relying on
 * createItemViewHolder having built a BaseStationsGridViewHolder. The two lookups walk the whole
 * element list but inspect only list-item rows, skipping any other view type.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.BaseStationsGridViewHolder;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.StationElement;

import java.util.List;

public class BaseStationGridAdapter extends BaseListAdapter<StationInfo> {

    public BaseStationGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.list_item_station_grid_favorite, parent, false);
        return new BaseStationsGridViewHolder(view);
    }

    @Override
    protected void bindListItem(BaseViewHolder holder, int position) {
        // Relies on being called only for list-item positions, since any other element type would
        // fail this cast.
        StationElement item = (StationElement) getItem(position);
        ((BaseStationsGridViewHolder) holder).bind(item);
    }

    public void setList(List<StationInfo> list) {
        // Clearing first makes this a full replacement, and the single notifyDataSetChanged after
        // the loop refreshes every row at once.
        clear();
        for (StationInfo event : list) {
            addItem(event);
        }
        notifyDataSetChanged();
    }

    private void addItem(StationInfo station) {
        StationElement element = new StationElement(station);
        super.addElement(element);
    }

    /**
     * The returned index counts every element, not just stations; with elements [A(id 5), B(id
     * 7)], asking for 7 returns 1, and an unknown ID returns -1.
     */
    public int getUpdatedItemPosition(int publicStationID){
        List<ListElement> list = this.getList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getViewType() == ListElement.VIEWTYPE_LISTITEM) {
                StationElement element = (StationElement) list.get(i);
                if(element.station.publicStationID == publicStationID){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Yields only 0 or 1: the loop stops at the first favorited station, so three stations with
     * the second favorited give 1.
     */
    public int getStationFavCount() {
        List<ListElement> list = this.getList();
        int count = 0;
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getViewType() == ListElement.VIEWTYPE_LISTITEM) {
                StationElement element = (StationElement) list.get(i);
                flag = element.station.isFavorited;
                if (flag){
                    count = 1;
                    break;
                }
            }
        }
        return count;
    }
}
