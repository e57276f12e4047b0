/*
 * Binds the action array to list rows, inflating feedback_action_row itself and reusing recycled
 * rows.
 */
package com.altelor.sdk.androidSDK.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altelor.core.objects.EventAction;
import com.altelor.nextradio.R;

/**
 * Lists an event's actions in the actions dialog, one feedback_action_row per action showing its
 * description.
 */
public class EventActionArrayAdapter extends ArrayAdapter<EventAction> {

    /**
     * resourceID goes only to ArrayAdapter; the overridden getView never uses it.
     */
    public EventActionArrayAdapter(Activity context, int resourceID, EventAction[] actions) {
        super(context, resourceID, actions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its view and only gets the new label.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.feedback_action_row, parent, false);
        }
        TextView actionLabel = convertView.findViewById(R.id.lblActionItem);
        // The label is the action's description, the string each BaseEventAction subclass passes
        // to its constructor.
        actionLabel.setText(getItem(position).getActionDescription());
        return convertView;
    }
}
