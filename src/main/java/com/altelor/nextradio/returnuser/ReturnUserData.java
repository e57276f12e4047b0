/*
 * Holds the title, description and image resource ids for each intro page. Declaration order is
 * page order, because the fragment indexes values() by pager position.
 */
package com.altelor.nextradio.returnuser;

import com.altelor.nextradio.R;

public enum ReturnUserData {


    /**
     * These two constants match the adapter's fixed count of 2.
     */
    TWO(R.string.whats_new_with_live_guide, R.string.live_guide_now_display, R.drawable.return_user_live_guide),
    THREE(R.string.explore_more, R.string.search_or_browse, R.drawable.return_user_search);

    private int mTitleResId;
    private int mDescResId;
    private int mDrawableResId;

    ReturnUserData(int titleResId, int descResId, int drawableResId) {
        mTitleResId = titleResId;
        mDescResId = descResId;
        mDrawableResId = drawableResId;
    }

    public int getTitleResId(){
        return mTitleResId;
    }

    public int getDesResId(){
        return mDescResId;
    }

    public int getDrawableResId(){
        return mDrawableResId;
    }
}
