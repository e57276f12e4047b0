/*
 * Shows a flat list of genre names in a RecyclerView. Each string is wrapped in a GenreElement at
 * bind time and handed to a GenreViewHolder, which fills one inflated list_item_select_genre row.
 * Taps on a row's clickable view go to an optional AdapterView.OnItemClickListener. The backing
 * list is held by reference and swapped as a whole through setList.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.data.GenreElement;

import java.util.ArrayList;
import java.util.List;

public class GenresListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setList is called.
     */
    private List<String> list = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    private AdapterView.OnItemClickListener onItemClickListener;

    public GenresListAdapter(Context context) {
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clear the list, from which the adapter does all the work.
     */
    public void clear() {
        // Only empties the list; no change notification is sent, so rows already shown stay until
        // the adapter is next notified.
        list.clear();
    }

    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow a genre when the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.list_item_select_genre, parent, false);
        return new GenreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder genreViewHolder, int position) {
        String genre = getItem(position);
        genreViewHolder.bind(new GenreElement(genre));
    }

    public List<String> getList() {
        // Returns the live list, not a copy; changing it alters the adapter's data without any
        // notification.
        return list;
    }

    private int getPositionFor(String genre) {
        return list.indexOf(genre);
    }

    /**
     * Replace the current list with the new one and refresh all the views.
     */
    public void setList(List<String> list) {
        // The caller's list is stored, not copied, so the caller's later changes to it show up in
        // the adapter.
        this.list = list;
        notifyDataSetChanged();
    }

    private class GenreViewHolder extends BaseViewHolder<GenreElement> {
        private final TextView genreName;
        private final View clickableView;

        private GenreViewHolder(View view) {
            super(view);
            genreName = (TextView) view.findViewById(R.id.txtGenreName);
            clickableView = view.findViewById(R.id.clickableView);
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition is read at tap time and is RecyclerView.NO_POSITION
                        // while the row is being removed.
                        int pos = getAdapterPosition();
                        // The parent argument is null, and getItemId() here is the ViewHolder's
                        // own no-argument method, not the adapter's position-based getItemId(int).
                        onItemClickListener.onItemClick(null, v, pos, getItemId());
                    }
                }
            });
        }

        @Override
        public void bind(GenreElement item) {
            super.bind(item);
            this.genreName.setText(item.genre);
        }
    }
}
