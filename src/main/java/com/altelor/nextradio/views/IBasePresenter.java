/*
 * Presenter lifecycle for a view of type V: the view is passed in when it becomes active, and the
 * presenter is told when it goes inactive.
 */
package com.altelor.nextradio.views;

public interface IBasePresenter<V> {
    void onViewActive(V view);
    void onViewInactive();
}
