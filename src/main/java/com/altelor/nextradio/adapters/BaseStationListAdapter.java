/*
 * Shows StationInfo objects as StationElement rows and marks the one whose frequency equals the
 * currently playing frequency. Elements added one at a time are checked against that frequency as
 * they are added. setCurrentlyPlayingFrequency moves the mark by clearing the old element and
 * flagging the new one, then redraws each changed row.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.BaseStationsViewHolder;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.StationElement;

import java.util.List;

/**
 * The base behavior of a station list adapter
 */
public class BaseStationListAdapter extends BaseListAdapter<StationInfo> {

    private static final int NO_STATION = -1;
    /**
     * Starts at NO_STATION (−1), meaning no station is marked.
     */
    private int currentlyPlayingFrequency = NO_STATION;

    public BaseStationListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = getLayoutInflater().inflate(R.layout.list_item_station_favorite, parent, false);
        return new BaseStationsViewHolder(itemView);
    }

    @Override
    protected void bindListItem(BaseViewHolder holder, int position) {
        StationElement item = (StationElement) getItem(position);
        ((BaseStationsViewHolder) holder).bind(item);
    }

    public void setList(List<StationInfo> list) {
        clear();
        for (StationInfo item : list) {
            addItem(item);
        }
        notifyDataSetChanged();
    }

    /**
     * The flag is set here through the constructor, and super.addElement reaches the base method
     * directly. The check in this class's addElement override does not run for this path.
     */
    void addItem(StationInfo station) {
        if (station.getFrequencyHz() == currentlyPlayingFrequency) {
            super.addElement(new StationElement(station, true));
        } else {
            super.addElement(new StationElement(station));
        }
    }

    /**
     * The indexed insert never sets the currently-playing flag, even when the frequency matches.
     */
    public void addItem(StationInfo station, int position) {
        super.addElement(position, new StationElement(station));
    }

    /**
     * Only elements of the plain list-item type are checked. The element is already in the list
     * before the cast, so a wrong type is still stored when the IllegalArgumentException is
     * thrown.
     */
    @Override
    public void addElement(ListElement item) {
        super.addElement(item);

        if (item.getViewType() != ListElement.VIEWTYPE_LISTITEM) return;

        try {
            StationElement stationElement = (StationElement) item;
            if (stationElement.station != null && stationElement.station.getFrequencyHz() == currentlyPlayingFrequency) {
                ((StationElement) item).isCurrentlyPlaying = true;
            }
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException("List item elements in StationListAdapter must be StationElements");
        }
    }

    /**
     * The old mark must be cleared while currentlyPlayingFrequency still holds the old value,
     * because the lookup in removeCurrentlyPlayingStation uses that field.
     */
    public void setCurrentlyPlayingFrequency(int frequency) {
        removeCurrentlyPlayingStation();

        currentlyPlayingFrequency = frequency;

        StationElement station = getStationAtCurrentFrequency();
        if(station != null) {
            station.isCurrentlyPlaying = true;
            notifyItemChanged(getPositionFor(station));
        }
    }

    private StationElement getStationAtCurrentFrequency() {
        for (ListElement item : getList()) {

            if (!(item instanceof StationElement)) continue;

            StationElement stationElement = (StationElement) item;

            if (stationElement.station != null && stationElement.station.getFrequencyHz() == currentlyPlayingFrequency)
                return stationElement;
        }

        return null;
    }

    /**
     * The first element matching the current frequency is unmarked and redrawn. The field is reset
     * to NO_STATION only when such an element is found; otherwise the old frequency stays.
     */
    public void removeCurrentlyPlayingStation() {
        if (currentlyPlayingFrequency == NO_STATION) return;

        StationElement stationElement = getStationAtCurrentFrequency();
        if (stationElement != null) {
            stationElement.isCurrentlyPlaying = false;
            notifyItemChanged(getPositionFor(stationElement));
            currentlyPlayingFrequency = NO_STATION;
        }
    }
}
