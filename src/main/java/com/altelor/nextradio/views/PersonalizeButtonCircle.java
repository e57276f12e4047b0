/*
 * Custom view that paints a filled white circle on every draw, using a paint whose color is set
 * once in the constructor.
 */
package com.altelor.nextradio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PersonalizeButtonCircle extends View {

    ImageView imageView;
    private Paint paint = new Paint();

    public PersonalizeButtonCircle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Center and radius are fixed pixel values, not scaled to the view's size, so the circle
        // spans 0 to 200 px on both axes; only the part inside the view's bounds shows.
        canvas.drawCircle(100f, 100f, 100f, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement is left to the default, so the view's size comes from its layout parameters
        // rather than from the circle.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
