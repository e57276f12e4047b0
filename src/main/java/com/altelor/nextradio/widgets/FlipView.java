package com.altelor.nextradio.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A tile of GridFlipViewLayout: showNext fades from one child to the next.
 */
public class FlipView extends ViewFlipper {

    public FlipView(Context context) {
        super(context);
        init(context);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
    }
}
