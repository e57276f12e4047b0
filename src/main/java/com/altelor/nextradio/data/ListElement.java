/*
 * Base row for a recycler list: each element carries an int view type fixed at construction, which
 * subclasses choose from the VIEWTYPE constants.
 */
package com.altelor.nextradio.data;

/**
 * Base class of a UI list recycler view item
 */
public class ListElement {
    public static final int VIEWTYPE_HEADER = 1;
    public static final int VIEWTYPE_SUBHEADER = 2;
    public static final int VIEWTYPE_LISTITEM = 5;
    public static final int VIEWTYPE_FOOTER = 3;
    public static final int VIEWTYPE_AD = 4;
    public static final int VIEWTYPE_PROGRESS_SPINNER = 6;
    public static final int VIEWTYPE_SUBHEADER_ONBOARDING = 8;
    public static final int VIEWTYPE_PADDING = 9;
    public static final int VIEWTYPE_LIST_ITEM_WITH_NO_BLUR = 10;
    public static final int VIEWTYPE_LIST_ITEM_WITH_BT = 11;
    public static final int VIEWTYPE_LIST_ITEM_FAV_LIST = 12;

    public static final int VIEWTYPE_FIRST_CUSTOM = 100;

    private int viewType;

    // Constructor
    public ListElement(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Relies on equals, which is identity here unless a subclass overrides it, so any other
     * instance counts as an update and only the same object does not.
     */
    public boolean isUpdateFrom(ListElement other) {
        return !this.equals(other);
    }

}
