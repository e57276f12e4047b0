/*
 * Feeds a now-playing detail screen from the radio event stream and passes call-to-action work to
 * a CTAPresenter. It also tracks whether the standard view or the extras view is shown. setup
 * builds the CTAPresenter and fills art, list, extras button and an optional Google Play card from
 * the event's additional content. setupRadioEventSubscription must be called by the owner, after
 * setup or initCTAPresenter, because each event is handed to ctaPresenter as well as setModel. The
 * two click handlers flip onUpperScreen, which decides whether the Google Play card may show.
 */
package com.altelor.nextradio.presenters;

import com.altelor.core.objects.AdditionalContent;
import com.altelor.core.objects.CTA;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.views.NowPlayingDetailView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class NowPlayingDetailPresenter extends BasePresenter<NowPlayingDetailView, NextRadioEventInfo> {
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private CTAPresenter ctaPresenter;

    /**
     * True on the standard (upper) view and false on the extras view; the Google Play card is
     * shown only while it is true.
     */
    private boolean onUpperScreen = true;
    /**
     * Cached in setup; googlePlayCardCheck reads this field, not the data passed to it.
     */
    private List<AdditionalContent> additionalContent;

    /**
     * The constructor does not call this; ctaPresenter must already exist, since each event calls
     * ctaPresenter.setEventInfo.
     */
    public void setupRadioEventSubscription(){

        compositeDisposable.add(
            NextRadioSDKWrapperProvider.getInstance().getRadioEventObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(event -> {
                        return event.currentEvent != null;
                    })
                    .map(s -> s.currentEvent)
                    .subscribe(info -> {
                        setModel(info);
                        ctaPresenter.setEventInfo(info);
                    })
        );
    }

    @Override
    void setup(NowPlayingDetailView view, NextRadioEventInfo data) {
        // A fresh CTAPresenter on every setup, made first because googlePlayCardCheck can use it
        // through setUpOverlayCTA.
        ctaPresenter = new CTAPresenter(view, data);
        view.setEventInfo(data);
        // Stored before googlePlayCardCheck runs, since that check reads the field.
        additionalContent = data.getAdditionalContent();
        googlePlayCardCheck(view, data);
        view.setList(additionalContent);
        view.setArtUrl(data.imageURLHiRes);
        view.setExtraCtaBarArtUrl(data.imageURLHiRes);
        view.setBlurredArtUrl(data.imageURLHiRes);
        setDisplayExtrasVisibility(data);
        ctaPresenter.setupCtas();
    }

    private void googlePlayCardCheck(NowPlayingDetailView view, NextRadioEventInfo data) {
        AdditionalContent googlePlayHeader = displayGooglePlayOverlay(additionalContent);
        if (googlePlayHeader != null && onUpperScreen) {
            view.displayGooglePlayCard(data, googlePlayHeader);
        }
        else{
            view.hideGooglePlayCard();
        }
    }

    /**
     * Returns the first entry with a non-null type that isAGooglePlayCard, after its CTA is
     * rewired; a null or empty list, or no match, gives null. For [null, other card, Play card A,
     * Play card B] it returns A.
     */
    private AdditionalContent displayGooglePlayOverlay(List<AdditionalContent> additionalContentList){
        if(additionalContentList != null && !additionalContentList.isEmpty()){
            for (AdditionalContent content : additionalContentList) {
                if (content != null && content.getType() != null){
                    if(content.isAGooglePlayCard()){
                        return setUpOverlayCTA(content);
                    }
                }
            }
        }
        return null;
    }

    private void setDisplayExtrasVisibility(NextRadioEventInfo info) {
        // The extras button shows only when the event has at least one additional content entry.
        if (info != null && info.getAdditionalContent().size() > 0) {
            getView().displayDisplayExtrasButton();
        }
        else{
            getView().hideExtrasButton();
        }
    }

    /**
     * The first CTA's action is rebuilt by ctaPresenter from the CTA and the card id; a card with
     * no first CTA comes back unchanged.
     */
    private AdditionalContent setUpOverlayCTA(AdditionalContent googlePlayHeaderCard) {
        CTA googlePlayCta = googlePlayHeaderCard.getFirstCta();

        if (googlePlayCta != null) {
            googlePlayCta.setAction(ctaPresenter.getEventActionFromCta(googlePlayCta, googlePlayHeaderCard.getId()));
            googlePlayHeaderCard.setFirstCta(googlePlayCta);
        }
        return googlePlayHeaderCard;
    }

    public void respondToAction(CTA call, int action){
        ctaPresenter.respondToAction(call, action);
    }

    //Overlay/upper player
    public void onHideExtraClicked() {
        // The flag is set before the check so the card can reappear when returning to the standard
        // view.
        onUpperScreen = true;
        googlePlayCardCheck(getView(), getModel());
        getView().animateToStandardView();
    }

    //Content screen/lower player
    public void onDisplayExtraClicked() {
        // The card is hidden directly, since the check would not show it with the flag false.
        onUpperScreen = false;
        getView().hideGooglePlayCard();
        getView().animateToExtraView();
    }

    public void onCtaOverflowButtonClicked() {
        if(ctaPresenter != null){
            ctaPresenter.onCtaOverflowButtonClicked();
        }
    }

    public void updateLikeEvent() {
        if(ctaPresenter!=null) {
            ctaPresenter.updateLikeEvent();
        }
    }


    @Override
    public void teardown() {
        compositeDisposable.clear();
        if(ctaPresenter != null){
            ctaPresenter.clear();
        }
    }

    public void onLikeClicked(boolean isLike) {
        if(ctaPresenter!=null) {
            // The like state is set before updateLikeEvent so the event sees the new value.
            ctaPresenter.updateLikeCTA(isLike);
            updateLikeEvent();
        }
    }

    public void onSlideInFinish() {
        getView().displayAlbumArt();
        setDisplayExtrasVisibility(getModel());

    }

    public void onSlideOutStart() {
        getView().hideAlbumArt();
        getView().hideExtrasButton();
    }

    /**
     * Builds ctaPresenter from the current view and model without calling setupCtas, so
     * setupRadioEventSubscription can run before setup.
     */
    public void initCTAPresenter() {
        ctaPresenter = new CTAPresenter(getView(), getModel());
    }
}
