/*
 * A LinearLayout subclass that adds no behaviour; its three constructors only forward to the
 * matching LinearLayout constructors.
 */
package com.altelor.nextradio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RadioGuide extends LinearLayout {

    public RadioGuide(Context context) {
        super(context);
    }

    public RadioGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioGuide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
