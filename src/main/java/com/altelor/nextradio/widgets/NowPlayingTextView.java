/*
 * A LinearLayout that inflates the nowplayingindicator layout and adds it as its child, but only
 * when built with just a Context; the XML constructors add no child.
 */
package com.altelor.nextradio.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.altelor.nextradio.R;

public class NowPlayingTextView extends LinearLayout {

    public NowPlayingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NowPlayingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NowPlayingTextView(Context context) {
        super(context);

        View view = inflate(context, R.layout.nowplayingindicator, null);
        addView(view);
    }
}
