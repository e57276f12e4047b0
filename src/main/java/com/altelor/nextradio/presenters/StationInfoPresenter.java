/*
 * Shows the station of the current radio event together with that event and the station's
 * additional content. Each event carrying station info stores the event in eventInfo and makes the
 * station the model. setup then attaches the stored event to the station and fills the header,
 * event info and list.
 */
package com.altelor.nextradio.presenters;

import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.data.StationEventHeaderElement;
import com.altelor.nextradio.views.StationInfoView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class StationInfoPresenter extends BasePresenter<StationInfoView, StationInfo> {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Written in the map step just before setModel, so setup sees the event from the same
     * emission.
     */
    private NextRadioEventInfo eventInfo;

    public StationInfoPresenter() {
        setupRadioEventSubscription();
    }

    private void setupRadioEventSubscription() {
        Disposable disposable = NextRadioSDKWrapperProvider.getInstance().getRadioEventObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(event ->
                        event.currentEvent != null
                                && event.currentEvent.stationInfo != null
                ).map(nrEventWrapper -> {
                    // This side effect runs on the main thread, because observeOn comes before
                    // map.
                    this.eventInfo = nrEventWrapper.currentEvent;
                    return nrEventWrapper.currentEvent.stationInfo;
                }).subscribe(this::setModel);

        compositeDisposable.add(disposable);
    }

    @Override
    void setup(StationInfoView view, StationInfo data) {
        // With null data the header is still built, from null, and the list is left untouched.
        if (data!=null) {
            data.setCurrentEvent(eventInfo);
        }
        view.setListHeader(new StationEventHeaderElement(data));
        view.setEventInfo(eventInfo);

        // The list is replaced only when the station has additional content; otherwise the view
        // keeps its earlier list.
        if (data!=null && data.getAdditionalContent()!=null) {
            view.setList(data.getAdditionalContent());
        }
    }
    @Override
    public void teardown() {
        compositeDisposable.clear();
    }

}
