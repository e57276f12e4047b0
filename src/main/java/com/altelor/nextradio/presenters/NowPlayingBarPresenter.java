/*
 * Drives a now-playing bar: it keeps the model in step with the current radio event and switches
 * between a play/pause button and a progress spinner from playback-status events. The constructor
 * starts both subscriptions at once and holds them in compositeDisposable until teardown clears
 * them. Status action 4 sets isTRANSITIONING, and actions 1, 2 and 3 clear it. onButtonClick reads
 * that flag to ignore taps mid-transition. Otherwise the click starts the radio or a stream, stops
 * the stream, or posts an NRRadioAction with code 2 to the bus, depending on airplane mode and
 * what is on.
 */
package com.altelor.nextradio.presenters;

import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.ottos.NRRadioAction;
import com.altelor.nextradio.views.NowPlayingBarView;
import com.altelor.nextradio.widgetnotifications.RadioPlaybackStatus;
import com.altelor.utils.AppUsageProperties;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class NowPlayingBarPresenter extends BasePresenter<NowPlayingBarView, NextRadioEventInfo> {

    /**
     * Holds the event subscription and the status subscription made in the constructor; teardown
     * clears both at once.
     */
    public CompositeDisposable compositeDisposable;

    /**
     * Set by action 4 and cleared by actions 1, 2 or 3; while it is true, onButtonClick returns
     * without starting or stopping anything.
     */
    private boolean isTRANSITIONING;

    public NowPlayingBarPresenter() {
        compositeDisposable = new CompositeDisposable();
        isTRANSITIONING = false;
        setupRadioEventSubscription();
        onRadioStatusChanged();
    }

    /**
     * Updates the model with every current event emitted by the radio event stream.
     */
    private void setupRadioEventSubscription() {

        // Events with no currentEvent are dropped, and setModel runs on the main thread for each
        // remaining currentEvent.
        Disposable disposable =
            NextRadioSDKWrapperProvider.getInstance().getRadioEventObservable()

                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(event -> event.currentEvent != null )
                    .map(event -> event.currentEvent)
                    .subscribe(this::setModel);

        compositeDisposable.add(disposable);
    }

    @Override
    void setup(NowPlayingBarView nowPlayingBarView, NextRadioEventInfo nextRadioEventInfo) {
        // Hides the spinner first, so a new event always shows the bar's content rather than a
        // leftover loading state.
        nowPlayingBarView.hideProgressView();
        nowPlayingBarView.setListenType(nextRadioEventInfo.stationInfo);
        nowPlayingBarView.setTitle(nextRadioEventInfo.getTitle());
        nowPlayingBarView.setSubtitle(nextRadioEventInfo.getSubtitle());
        getView().setArtImageUrl(nextRadioEventInfo.getHdImageUrl(), nextRadioEventInfo.getStationImageUrl());
    }

    private void onRadioStatusChanged() {
        // serialize lets the relay be fed from several threads, and debounce keeps only a status
        // that no newer one follows within 500 ms: statuses at 0, 200 and 400 ms yield just the
        // 400 ms one, delivered near 900 ms.
        Disposable disposable = RadioPlaybackStatus.getInstance().subscribeToRelay()
                .serialize()
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(radioPlaybackStatus -> {
                    // Each status that gets through goes to the SDK wrapper first, then updates
                    // the button.
                    NextRadioSDKWrapperProvider.getWrapperInstance().radioAction(radioPlaybackStatus);
                    respondToRadioAction(radioPlaybackStatus.action);
                });

        compositeDisposable.add(disposable);
    }

    /**
     * Action 4 sets the flag and shows the pause image with the spinner; 1 or 3 clear it and show
     * pause on the button; 2 clears it and shows play; any other value changes nothing.
     */
    private void respondToRadioAction(int action) {
        switch (action) {
            case 1:
            case 3:
                isTRANSITIONING = false;
                displayPlayButton();
                getView().setPlayingImage(R.drawable.ic_pause);
                break;
            case 2:
                isTRANSITIONING = false;
                displayPlayButton();
                getView().setPlayingImage(R.drawable.ic_play);
                break;
            case 4:
                isTRANSITIONING = true;
                getView().setPlayingImage(R.drawable.ic_pause);
                displayProgressView();
                break;
        }
    }

    private void displayPlayButton(){
        getView().displayPlayButton();
        getView().hideProgressView();
    }

    /**
     * The airplane check comes first: airplane mode on with streaming mode on and a streamable
     * station passes, but airplane mode on with isStreamable false shows the warning and returns.
     */
    public void onButtonClick(boolean mAirplaneModeOn, boolean isStreamable) {
        if(mAirplaneModeOn && !(UserState.getInstance().inStreamingMode && isStreamable)){
            getView().showAirPlanWarning();
            return;
        }
        if(isTRANSITIONING) {
            return;
        }

        // The spinner replaces the button only when headphones are reported plugged in; otherwise
        // the button stays as it is.
        if(AppUsageProperties.getInstance().isHeadphonesPluggedIn()){
            displayProgressView();
        }

        // With neither FM radio nor stream on, the tap starts playback; otherwise it stops
        // whatever is on.
        if (!NextRadioSDKWrapperProvider.mRadioIsOn && !NextRadioSDKWrapperProvider.mStreamIsOn) {
            StationInfo theInfo = getStationInfo();
            // From the station activity, listen source 1 is recorded and animation runs except on
            // tablets; from now playing, there is no animation; any other context starts nothing.
            if(getView().checkInstanceOfContextOfStationActivity()){
                UserState.getInstance().updateListenSource(1);
                startRadio(theInfo, !AppUsageProperties.isTablet);
            }

            else if (getView().checkInstanceOfContextForNowPlaying()) {
                startRadio(theInfo, false);
            }
        } else {
            if (UserState.getInstance().inStreamingMode) {
                UserState.getInstance().stopStream();
            } else {
                NextRadioApplication.postToBus(this, new NRRadioAction(2));
            }
        }
    }

    private void startRadio(StationInfo stationInfo, boolean animation) {
        // A value of 1 sends the station to streaming-only playback and ignores the animation
        // flag.
        if (UserState.isplayingFmStation == 1) {
            UserState.getInstance().startStreamingOnlyRadio(stationInfo);
        } else {
            UserState.getInstance().startRadio(stationInfo, animation, true);
        }
    }

    /**
     * Uses the station from AppUsageProperties, falls back to the model's stationInfo if that is
     * null, and returns null when both are missing; a NullPointerException leads to one more
     * AppUsageProperties lookup.
     */
    private StationInfo getStationInfo() {
        StationInfo si = null;
        try {
            si = AppUsageProperties.getInstance().getStationInfo();
            if (si == null) {
                if (getModel() != null) {
                    si = getModel().stationInfo;
                }
            }
        } catch (NullPointerException e) {
            si = AppUsageProperties.getInstance().getStationInfo();
        }
        return si;
    }

    private void displayProgressView() {
        getView().hidePlayButton();
        getView().displayProgressView();
    }

    @Override
    public void teardown() {
        // Disposing the subscriptions stops further setModel and view calls from the streams.
        this.compositeDisposable.clear();
        NextRadioApplication.unregisterWithBus(this);
    }
}
