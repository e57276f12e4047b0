package com.altelor.nextradio.widgets;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lays out the first child at the top, centred horizontally, and the second child below it,
 * spanning the content width. Measuring is left to FrameLayout. Both children are measured again
 * during layout.
 */
public class TwoViewLayout extends FrameLayout {

    private int contentWidth;
    private int contentHeight;
    private int contentLeft;
    private int contentTop;
    private int bottomMinHeight;
    private View topView;
    private View bottomView;
    private int topViewBottom;

    public TwoViewLayout(Context context) {
        super(context);
    }

    public TwoViewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoViewLayout(Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TwoViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        //make sure there are no more than two
        checkValidity();

        //find the views
        findViews();

        //make measurements
        makeBaseMeasurements();

        //layout the top view first
        layoutTopView();

        //layout the bottom
        layoutBottomView();

    }

    private void checkValidity() {
        // More than two children throws here. With fewer than two, bottomView is null and
        // makeBaseMeasurements fails, so exactly two children are expected.
        if (getChildCount() > 2) {
            throw new IllegalStateException("TwoViewLayout cannot contain more than two views");
        }
    }


    private void findViews() {
        topView = getChildAt(0);
        bottomView = getChildAt(1);
    }


    /**
     * Creates the basic measurements for the layout
     */
    private void makeBaseMeasurements() {
        // The cast requires MarginLayoutParams. FrameLayout.LayoutParams is a subclass, so default
        // children satisfy it.
        MarginLayoutParams layoutParams = (MarginLayoutParams) bottomView.getLayoutParams();

        int paddedWidth = getMeasuredWidth() - getPaddingRight();
        int paddedHeight = getMeasuredHeight() - getPaddingBottom();

        contentLeft = getPaddingLeft();
        contentTop = getPaddingTop();
        // A measured width of 400 with 16 padding on each side gives contentWidth 368.
        contentWidth = paddedWidth - contentLeft;
        contentHeight = paddedHeight - contentTop;

        // The space reserved for the bottom view includes its vertical margins.
        bottomMinHeight = bottomView.getMinimumHeight()
                + layoutParams.bottomMargin + layoutParams.topMargin;
    }

    /**
     * Layout the top view so the height will never encroach that of the
     * minimum height set for the bottom
     */
    private void layoutTopView() {

        int topWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
        // The top view's height is capped so bottomMinHeight stays free. Content height 600 with
        // 150 reserved allows at most 450.
        int topHeightMeasureSpec = MeasureSpec.makeMeasureSpec(contentHeight-bottomMinHeight, MeasureSpec.AT_MOST);

        topView.measure(topWidthMeasureSpec, topHeightMeasureSpec);
        final int topMeasuredWidth = topView.getMeasuredWidth();
        final int topMeasuredHeight = topView.getMeasuredHeight();

        //layout the top from the top of this view to the height of the top view
        final int offsetX = (contentWidth-topMeasuredWidth)/2;
        topView.layout(contentLeft + offsetX, contentTop, contentLeft +
                topMeasuredWidth + offsetX, contentTop + topMeasuredHeight);

        //set the bottom of the topView
        topViewBottom = contentTop + topMeasuredHeight;

    }

    /**
     * Will layout the remaining space with the bottom view
     */
    private void layoutBottomView() {
        //the embedded params of the bottom view
        final MarginLayoutParams layoutParams =
                (MarginLayoutParams) bottomView.getLayoutParams();

        //set the embedded params
        int silderLeft = layoutParams.leftMargin;
        int sliderRight = layoutParams.rightMargin;
        int sliderTop = layoutParams.topMargin;
        int sliderBottom = layoutParams.bottomMargin;

        //Measure the remaining space under the top view
        int bottomWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                contentWidth - (sliderRight + silderLeft), MeasureSpec.EXACTLY);
        // The available height runs from topViewBottom to the bottom of the content area, less the
        // vertical margins. Content 600 with no top padding, topViewBottom 466 and margins 8 + 8
        // allow at most 118.
        int bottomHeightSpec = MeasureSpec.makeMeasureSpec(
                contentTop + contentHeight-topViewBottom - (sliderBottom + sliderTop), MeasureSpec.AT_MOST);

        bottomView.measure(bottomWidthMeasureSpec, bottomHeightSpec);
        int bottomViewMeasuredWidth = bottomView.getMeasuredWidth();
        int bottomViewMeasuredHeight = bottomView.getMeasuredHeight();

        //layout the bottom view under the top view
        bottomView.layout(contentLeft + silderLeft, topViewBottom + sliderTop,
                contentLeft + bottomViewMeasuredWidth + silderLeft,
                topViewBottom + sliderTop + bottomViewMeasuredHeight);

    }
}
