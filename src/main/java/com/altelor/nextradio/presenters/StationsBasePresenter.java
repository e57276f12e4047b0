package com.altelor.nextradio.presenters;

import com.altelor.nextradio.views.IBasePresenter;

/**
 * Holds the view of a stations-screen presenter; subclasses set it in their constructor.
 */
public abstract class StationsBasePresenter<V> implements IBasePresenter<V> {
    protected V view;

    @Override
    public void onViewActive(V view) {
        this.view = view;
    }

    @Override
    public void onViewInactive() {
        this.view = null;
    }
}
