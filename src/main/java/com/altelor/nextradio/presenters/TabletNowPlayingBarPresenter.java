/*
 * Extends the now-playing bar for tablets with like, dislike and overflow CTA handling through a
 * CTAPresenter. The inherited constructor starts the parent's subscriptions, and this class then
 * adds its own radio event subscription. That subscription sets the model and passes each event to
 * ctaPresenter once setup has created it. Its setup fills title, subtitle and art, then rebuilds
 * the CTAs and pushes the like state.
 */
package com.altelor.nextradio.presenters;

import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.views.NowPlayingBarView;
import com.altelor.nextradio.views.TabletNowPlayingBarView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class TabletNowPlayingBarPresenter extends NowPlayingBarPresenter {

    private CTAPresenter ctaPresenter;

    /**
     * A field separate from the parent's compositeDisposable of the same name; this class's
     * subscription and teardown use only this one.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    public TabletNowPlayingBarPresenter() {
        // super() runs the parent's private setupRadioEventSubscription, which this class's public
        // method does not override; the next line adds a second subscription, so setModel runs
        // twice per event.
        super();
        setupRadioEventSubscription();
    }

    public void setupRadioEventSubscription() {
        compositeDisposable.add(
            NextRadioSDKWrapperProvider.getInstance().getRadioEventObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(event -> event.currentEvent != null )
                    .map(event -> event.currentEvent)
                    .subscribe(nextRadioEventInfo -> {
                        setModel(nextRadioEventInfo);
                        // ctaPresenter is made in setup, so events before the first setup skip it.
                        if (ctaPresenter != null) {
                            ctaPresenter.setEventInfo(nextRadioEventInfo);
                        }
                    })
        );
    }

    @Override
    void setup(NowPlayingBarView nowPlayingBarView, NextRadioEventInfo nextRadioEventInfo) {
        TabletNowPlayingBarView view = (TabletNowPlayingBarView)nowPlayingBarView;
        nowPlayingBarView.setTitle(nextRadioEventInfo.getTitle());
        nowPlayingBarView.setSubtitle(nextRadioEventInfo.getSubtitle());
        getView().setArtImageUrl(nextRadioEventInfo.getHdImageUrl(), nextRadioEventInfo.getStationImageUrl());

        // A new CTAPresenter on every setup, built from getModel().
        ctaPresenter = new CTAPresenter(view, getModel());
        ctaPresenter.setupCtas();

        updatedCtaActions();
    }

    @Override
    public void teardown() {
        // Exceptions while clearing are printed, not thrown, so teardown always returns normally.
        try {
            compositeDisposable.clear();
            if (ctaPresenter != null) {
                ctaPresenter.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires setup to have created ctaPresenter; the like state is set before the event is
     * updated.
     */
    public void onLikeClicked() {
        ctaPresenter.updateLikeCTA(true);
        ctaPresenter.updateLikeEvent();
    }

    public void onDislikeClicked() {
        ctaPresenter.updateLikeCTA(false);
        ctaPresenter.updateLikeEvent();
    }

    public void updatedCtaActions() {
        // Does nothing before the first setup.
        if(ctaPresenter!=null) {
            ctaPresenter.updateLikeEvent();
        }
    }

    public void onCtaOverflowButtonClicked() {
        ctaPresenter.onCtaOverflowButtonClicked();
    }
}
