/*
 * Fragment base for pager pages, each of which supplies a title.
 */
package com.altelor.nextradio.fragments;

public abstract class PagerFragment extends BaseFragment {

    public abstract String getTitle();
}
