package com.altelor.nextradio.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.altelor.nextradio.R;

public class SquareRelativeView extends RelativeLayout {
    private final float bottomSpacing;

    public SquareRelativeView(Context context) {
        this (context, null);

    }

    public SquareRelativeView(Context context, AttributeSet attrs){
        this (context, attrs, 0);

    }

    public SquareRelativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SquareRelativeView, defStyle, 0);

        try {
            // The bottom spacing is read in pixels and defaults to 0.
            bottomSpacing = a.getDimension(0, 0f);

        } finally {
            a.recycle();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        // Height is the measured width plus bottomSpacing, keeping the parent's height mode. Width
        // 300 with spacing 24 gives 324. A first pass measures the width for this spec, so
        // getMeasuredWidth below is current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() + bottomSpacing), heightMode));
    }
}
