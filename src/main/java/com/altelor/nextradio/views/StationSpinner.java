/*
 * A Spinner subclass marked for AndroidAnnotations that holds two sets of item-position constants
 * and forwards its constructors to Spinner.
 */
package com.altelor.nextradio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.altelor.nextradio.adapters.StationsSpinnerAdapter;

import org.androidannotations.annotations.EView;

@EView
public class StationSpinner extends Spinner {
    public static final int ITEM_MY_FAVORITES = 0;
    public static final int ITEM_ON_AIR_NOW = 1;
    public static final int ITEM_RECENTLY_PLAYED = 2;
    /**
     * This second set reuses positions 0 to 2 of the first set, so a position value alone does not
     * tell which set it belongs to.
     */
    public static final int ITEM_BOOKMARKS = 0;
    public static final int ITEM_HISTORY = 1;
    public static final int ITEM_GENRE_LIST = 2;
    public static final int ITEM_FREQUENCY_LIST = 3;
    StationsSpinnerAdapter adapter = null;
    Context mContext = null;

    public StationSpinner(Context context) {
        super(context);
        // Only this constructor stores the context; the other two leave mContext null.
        mContext = context;
    }

    public StationSpinner(Context context, int mode) {
        super(context, mode);
    }

    public StationSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
