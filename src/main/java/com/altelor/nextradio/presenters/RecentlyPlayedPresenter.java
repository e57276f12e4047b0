/*
 * Shows the recently played list for the station of the current radio event, and shows a CTA
 * bottom sheet when an item is tapped. The constructor starts the event subscription and teardown
 * disposes it. Each event with station info starts an SDK fetch of that station's list, and the
 * list becomes the model. An item tap fetches CTA data for that item's event, attaches the item's
 * station, builds default CTAs and passes both to the view.
 */
package com.altelor.nextradio.presenters;

import android.annotation.SuppressLint;

import com.altelor.core.objects.CTA;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.ottos.NRRecentlyPlayed;
import com.altelor.nextradio.views.RecentlyPlayedView;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class RecentlyPlayedPresenter extends BasePresenter<RecentlyPlayedView, List<NextRadioEventInfo>> {
    private static final String TAG = "RecentlyPlayedPresenter";
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public RecentlyPlayedPresenter() {
        setupRadioEventSubscription();
    }

    /**
     * Only the final setModel is moved to the main thread; filtering and switchMap run on whatever
     * thread the event stream emits on.
     */
    private void setupRadioEventSubscription() {
        // Each event with station info starts a fetch. switchMap drops an earlier fetch when a new
        // event arrives, so only the latest response sets the model. Only available results get through. An error
        // is printed and ends the subscription.
        compositeDisposable.add(
            NextRadioSDKWrapperProvider.getInstance().getRadioEventObservable()
                    .filter(recentlyPlayedEventWrapper ->
                            recentlyPlayedEventWrapper != null
                                    && recentlyPlayedEventWrapper.currentEvent != null
                                    && recentlyPlayedEventWrapper.currentEvent.stationInfo != null)
                    .map(recentlyPlayedEventWrapper ->
                            recentlyPlayedEventWrapper.currentEvent.stationInfo)
                    .switchMap(this::getRecentlyPlayedList)
                    .filter(NRRecentlyPlayed::isAvailable)
                    .map(nrRecentlyPlayed -> nrRecentlyPlayed.recentlyPlayed)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setModel, Throwable::printStackTrace)
        );
    }

    /**
     * One observable per station; switchMap disposes the previous one when the next station
     * arrives.
     */
    private Observable<NRRecentlyPlayed> getRecentlyPlayedList(StationInfo stationInfo) {
        return NextRadioSDKWrapperProvider.getInstance().getRecentlyPlayedList(stationInfo);
    }

    @Override
    void setup(RecentlyPlayedView view, List<NextRadioEventInfo> data) {
        view.setList(data);
    }

    @Override
    public void teardown() {
        compositeDisposable.clear();
    }

    @SuppressLint("CheckResult")
    public void onItemClicked(NextRadioEventInfo info) {
        // This subscription is not added to compositeDisposable, so teardown does not dispose it;
        // it runs until the fetch completes or errors, and errors are printed.
        NextRadioAndroid.getInstance().getRecentEventCtaData(info.UFIDIdentifier)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventInfo -> {
                    // The clicked item's stationInfo is copied onto the fetched event before
                    // default CTAs are built from it.
                    eventInfo.stationInfo = info.stationInfo;
                    List<CTA> ctas = NextRadioAndroid.getInstance().getDefaultEventCtas(eventInfo, true, true);
                    getView().displayCtaBottomSheet(eventInfo, ctas);
                }, Throwable::printStackTrace);
    }
}
