/*
 * An AppCompatImageView whose vertical measured size is derived from its measured width and the
 * drawable's intrinsic aspect ratio; without a drawable it keeps the size the superclass measured.
 */
package com.altelor.nextradio.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RectangleImageView extends AppCompatImageView {



    public RectangleImageView(final Context context) {
        super(context);
    }

    public RectangleImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleImageView(final Context context, final AttributeSet attrs,
                              final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Drawable imageDrawable = getDrawable();

        if (imageDrawable == null) {
            return;
        }

        int imageWidth = imageDrawable.getIntrinsicWidth();
        int imageHeight = imageDrawable.getIntrinsicHeight();

        // Float division keeps the fraction; for example, a 200x100 drawable gives a ratio of 0.5.
        float imageRatio = (imageHeight / ( (float) imageWidth ) );

        int height = (int) Math.ceil(((float) getMeasuredWidth()) * imageRatio);
        // Continuing the example with a 400 px measured width, height is ceil(400 * 0.5) = 200 and
        // width is 400 - 200 / 2 = 300, so the view measures 400x300 and only its vertical size
        // changes.
        int width = getMeasuredWidth() - height / 2;

        setMeasuredDimension(getMeasuredWidth(),
                width);
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        super.onDraw(canvas);
    }
}
