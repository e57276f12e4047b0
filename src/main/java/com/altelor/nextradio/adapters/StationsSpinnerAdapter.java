package com.altelor.nextradio.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The item labels of a StationSpinner (favourites, on air now, recently played; or bookmarks,
 * history, genre list, frequency list), each shown as a plain spinner row.
 */
public class StationsSpinnerAdapter extends ArrayAdapter<String> {

    public StationsSpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
