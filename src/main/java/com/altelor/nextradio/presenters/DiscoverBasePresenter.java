/*
 * Base presenter that holds one attached view of type T, and subclasses render station lists
 * through updateView. Init results set the shared static initialization flag in
 * NextRadioSDKWrapperProvider.
 */
package com.altelor.nextradio.presenters;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.ottos.NRInitCompleted;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public abstract class DiscoverBasePresenter<T> {

    //keep the lifecycle of the observable attached to the presenter, based on a screen
    private CompositeDisposable disposables = new CompositeDisposable();

    //keep a reference to the active onboarding view
    private T discoverView;

    public void attachOnBoardingView(T discoverView) {
        this.discoverView = discoverView;
    }


    public T getView() {
        return discoverView;
    }

    /**
     * Drops the view reference, so getView returns null until a view is attached again.
     */
    public void detachViews() {
        this.discoverView = null;
    }

    public void initIsCompleted(NRInitCompleted ini) {

        // Any other status code leaves the flag unchanged.
        if(ini.statusCode == NRInitCompleted.STATUS_CODE_REGISTER_FAILED){
            NextRadioSDKWrapperProvider.mHasInitialized = false;
        }
        else if(ini.statusCode == NRInitCompleted.STATUS_CODE_SUCCESS){
            NextRadioSDKWrapperProvider.mHasInitialized = true;
        }

    }

    public abstract void updateView(ArrayList<StationInfo> stationsList);

    /**
     * CompositeDisposable.clear disposes the subscriptions it holds but leaves the container
     * usable for new ones.
     */
    public void clear() {
        disposables.clear();
    }

}
