package com.altelor.sdk.androidSDK.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altelor.nextradio.R;

/***********************************************************************************************************************
 *
 * feedback action list view adapter
 */
public class FeedBackEventAdapter extends ArrayAdapter<String> {
    private String[] feedBackTypes;
    private Context mContext;

    /**
     * Constructor for FeedBackEventAdapter.
     *
     * @param context     {@link Context}
     * @param resourceID  {@link Integer}
     * @param feedBackEventTypes {@link String[]}
     */
    public FeedBackEventAdapter(Context context, int resourceID, String[] feedBackEventTypes) {
        // Rows come from feedBackTypes, not from the ArrayAdapter's own list, so getCount and
        // getView read that array directly.
        super(context, resourceID);
        this.mContext = context;
        this.feedBackTypes = feedBackEventTypes;

    }

    /**
     * Returns number of elements of FeedBackEventAdapter
     *
     * @return Integer
     */
    @Override
    public int getCount() {
        return this.feedBackTypes.length;
    }

    /**
     * Returns 0 for every position
     *
     * @return long
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; use the position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.feedback_action_row, null);
        }

        TextView actionLabel = convertView.findViewById(R.id.lblActionItem);
        // Each entry must be comma-separated with the label second, e.g. "key,Label" shows
        // "Label"; an entry without a comma throws.
        String[] result = feedBackTypes[position].split(",");
        actionLabel.setText(result[1]);

        return convertView;
    }
}
