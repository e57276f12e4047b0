/*
 * Draws the parent row of an expandable filter list: a category name and an arrow, both hidden
 * when the category says no arrow should show. setExpanded fixes the arrow's resting rotation at
 * 180 degrees when expanded and 0 when collapsed. onExpansionToggled plays a 200 ms turn that ends
 * on that resting angle.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.altelor.nextradio.R;
import com.altelor.nextradio.data.FilterCategories;

/**
 * ViewHolder class for Filter categories.
 */

public class FiltersViewHolder extends ParentViewHolder {

    private static final String TAG =  FiltersViewHolder.class.getSimpleName();

    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;

    private TextView mFiltersTextView;
    private ImageView mArrowExpandImageView;

    public FiltersViewHolder(@NonNull View itemView) {
        super(itemView);
        mFiltersTextView = itemView.findViewById(R.id.filter_cat_name);
        mArrowExpandImageView = itemView.findViewById(R.id.arrow_expand_imageview);
    }

    public void bind(@NonNull FilterCategories filterCategories) {

        // Both views are made visible again here because a recycled holder may have had them
        // hidden by an earlier bind.
        if (filterCategories.isShouldShowArrow()) {
            mFiltersTextView.setText(filterCategories.getName());
            mFiltersTextView.setVisibility(View.VISIBLE);
            mArrowExpandImageView.setVisibility(View.VISIBLE);
        } else {
            mFiltersTextView.setVisibility(View.GONE);
            mArrowExpandImageView.setVisibility(View.GONE);
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (expanded) {
            mArrowExpandImageView.setRotation(ROTATED_POSITION);
        } else {
            mArrowExpandImageView.setRotation(INITIAL_POSITION);
        }
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);

        RotateAnimation rotateAnimation;
        // Both animations run from a start offset to 0, and setFillAfter keeps that final 0
        // offset, so the arrow comes to rest on the rotation set by setExpanded. Starting at +180
        // or -180 only picks the direction of the turn, and the 0.5/0.5 self-relative pivot turns
        // the arrow about its centre.
        if (expanded) { // rotate counterclockwise
            rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else { // rotate clockwise
            rotateAnimation = new RotateAnimation(-1 * ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }

        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        mArrowExpandImageView.startAnimation(rotateAnimation);
    }

}
