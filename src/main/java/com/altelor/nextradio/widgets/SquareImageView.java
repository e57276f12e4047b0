package com.altelor.nextradio.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.altelor.nextradio.R;

/**
 * Square Image View
 */
public class SquareImageView extends AppCompatImageView {

    /**
     * Holds one of the match_shortest, match_height or match_width integer resources. It defaults
     * to match_shortest.
     */
    public int sideSelection;
    private int width;
    private int height;


    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SquareImageView, defStyleAttr, 0);

        try {
            // Index 0 is the first attribute declared in the SquareImageView styleable.
            sideSelection = a.getInteger(0, getResources().
                    getInteger(R.integer.match_shortest));

        } finally {
            // The TypedArray is recycled in finally, so it is released even if a read throws.
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Make the view have a width equal to its height, but use the shorter
        // of the two if they're not equal.
        width = View.MeasureSpec.getSize(widthMeasureSpec);
        height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Now we choose the smaller dimension and use it for both width and height to make it a
        // square
        if (width < height) {
            // Only the larger side's spec is replaced with an EXACTLY spec. Equal sizes leave both
            // specs as given.
            int size = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = size;
        } else if (height < width) {
            int size = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            widthMeasureSpec = size;
        }


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //apply the configured side matching on top of the square measurement
        updateForMatchingSides();

    }

    /**
     * Updates the measurements of this view, based off of the what
     * it was set to match
     */
    private void updateForMatchingSides() {
        int shortestKey = getResources().getInteger(R.integer.match_shortest);

        //return if set to shortest
        if (sideSelection == shortestKey) {
            // With shortest matching, the square from onMeasure is the final size.
            return;
        }

        // width and height hold the sizes this measure pass was given (set in onMeasure)
        if (width == height) {
            return;
        }

        //the match height settings
        int matchHeightKey = getResources().getInteger(R.integer.match_height);
        //match width settings
        int matchWidthKey = getResources().getInteger(R.integer.match_width);
        //based off the chosen key
        if (sideSelection == matchHeightKey) {
            matchHeight();
        } else if (sideSelection == matchWidthKey) {
            matchWidth();
        }
    }

    /**
     * Makes the view match the specified height
     */
    private void matchHeight() {
        // This overrides the square size that super.onMeasure just set.
        setMeasuredDimension(height, height);
    }

    /**
     * Makes the view match the specified width
     */
    private void matchWidth() {
        setMeasuredDimension(width, width);

    }

}
