/*
 * A SearchView that turns its own UI events into event objects posted through
 * NextRadioApplication.postToBus. Other parts of the app can react to these events without holding
 * the view. Every constructor calls setup, which installs the listeners. A click on the search
 * button posts an opened event, and detaching from the window posts a closed event. Each text
 * change or submit posts an event that carries the query text.
 */
package com.altelor.nextradio.views;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.View;

import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.ottos.NRSearchClosedEvent;
import com.altelor.nextradio.ottos.NRSearchOpenedEvent;
import com.altelor.nextradio.ottos.NRSearchTextChangeEvent;
import com.altelor.nextradio.ottos.NRSearchTextSubmittedEvent;

public class OttoSearchView extends SearchView {
    public OttoSearchView(Context context) {
        super(context);
        setup();
    }

    public OttoSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public OttoSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setupStatusChangeListeners();
        setupTextChangeListeners();
    }

    private void setupStatusChangeListeners() {
        setOnSearchClickListener(new OnClickListener() {
            public void onClick(View v) {
                NRSearchOpenedEvent event = new NRSearchOpenedEvent();
                // Here this refers to the anonymous click listener, not the search view, so the
                // listener is passed as the event source.
                NextRadioApplication.postToBus(this, event);
            }
        });

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View v) {
            }

            // Closing is signalled by detaching from the window, so the event also fires when the
            // enclosing screen removes the view.
            public void onViewDetachedFromWindow(View v) {
                NRSearchClosedEvent event = new NRSearchClosedEvent();
                NextRadioApplication.postToBus(this, event);
            }
        });
    }

    private void setupTextChangeListeners() {
        setOnQueryTextListener(new OnQueryTextListener() {

            public boolean onQueryTextSubmit(String query) {
                NRSearchTextSubmittedEvent event = new NRSearchTextSubmittedEvent(query);
                NextRadioApplication.postToBus(this, event);
                // Returning false leaves the SearchView's default submit handling in place after
                // the event is posted.
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                NRSearchTextChangeEvent event = new NRSearchTextChangeEvent(newText);
                NextRadioApplication.postToBus(this, event);
                return false;
            }
        });
    }
}
