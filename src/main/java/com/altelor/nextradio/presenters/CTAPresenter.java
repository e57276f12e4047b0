/*
 * Fills and handles the call-to-action area for one event. setupCtas picks one of three layouts;
 * displayCtas attaches an action to each CTA and binds the first two to buttons; the overflow
 * button shows the default CTAs followed by the rest. Like and dislike choices are stored per
 * tracking ID (1 liked, 2 disliked), and updateLikeEvent reads them back to restore the buttons.
 * The eventInfo field is shared by every method and can be replaced with setEventInfo, and Rx
 * subscriptions are collected so clear() can release them.
 */
package com.altelor.nextradio.presenters;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.CTA;
import com.altelor.core.objects.EventAction;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.views.CTAView;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.AppUsageProperties;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class CTAPresenter {
    private CTAView view;
    private NextRadioEventInfo eventInfo;
    private final CompositeDisposable disposables = new CompositeDisposable();

    CTAPresenter(CTAView view, NextRadioEventInfo eventInfo) {
        this.view = view;
        this.eventInfo = eventInfo;
    }

    public void setEventInfo(NextRadioEventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    void updateLikeCTA(boolean isLike) {
        // Uses the event's tracking ID when it is non-empty, otherwise the station's public ID as
        // text, so that choices are still keyed for events without a tracking ID.
        String trackingID = isValidTrackingID() ? eventInfo.trackingID : String.valueOf(eventInfo.stationInfo.publicStationID);

        if (trackingID == null) return;

        EventAction action;
        if (isLike) {
            action = NextRadioAndroid.getInstance().getLikeAction(eventInfo);
            // The choice is saved before the action starts, with 1 for like and 2 for dislike, the
            // same values updateLikeEvent checks.
            saveEventId(trackingID, 1);
        } else {
            action = NextRadioAndroid.getInstance().getDislikeAction(eventInfo);
            saveEventId(trackingID, 2);
        }

        if (action != null) {
            // Starts with value 1, the same value the CTA buttons pass to respondToAction.
            action.start(1);
            String itemType = eventInfo != null ? String.valueOf(eventInfo.getItemType()) : "";
            AnalyticHelper.getInstance().recordCtaAction(itemType, action.getType());
        }
    }

    private void saveEventId(String trackingID, int value) {
        AppPreferences.getInstance().saveLikedEventTrackId(trackingID, value);
    }

    private boolean isValidTrackingID() {
        return eventInfo != null && eventInfo.trackingID != null && !eventInfo.trackingID.equalsIgnoreCase("");
    }

    public void clear(){
        disposables.clear();
    }

    void setupCtas() {

        // Events with no data hide likes, extra CTAs and the additional info view (passing true);
        // events without CTAs show only like and dislike; events with CTAs show the CTA bar and
        // hide likes.
        if (eventInfo.isNoData()) {
            view.hideLikeAndDislikeView();
            view.hideCTASMoreViews();
            view.hideAdditionInfoView(true);
            return;
        }

        if (!eventInfo.hasCtas()) {
            view.hideAdditionInfoView(false);
            view.hideCTASMoreViews();
            view.displayLikeButton();
            view.displayDislikeButton();
            return;
        }
        view.hideAdditionInfoView(false);
        displayCtas(eventInfo.getCtas());
        view.hideLikeAndDislikeView();
    }

    private void displayCtas(List<CTA> ctas) {
        // Every CTA gets its action built before any button is bound, so respondToAction finds it
        // set when a button is clicked.
        for (CTA cta : ctas) {
            EventAction action = getEventActionFromCta(cta, null);
            cta.setAction(action);
        }

        // Reads the first CTA without a size check, so the list must not be empty here.
        final CTA cta1 = ctas.get(0);
        view.displayCtaBar();
        // On Amazon devices, phone and SMS CTAs have their button hidden, but its text and click
        // action are still set below.
        if (blockCallOptionForAmazonDevice(cta1))
            view.hideFirstCtaButton();
        view.setFirstCtaText(cta1.getTitle());
        view.setFirstCtaAction(() -> respondToAction(cta1, 1));
        // With a single CTA, the second button is hidden and setup stops.
        if (ctas.size() < 2) {
            view.hideSecondCtaButton();
            return;
        }

        final CTA cta2 = ctas.get(1);
        view.displaySecondCtaButton();
        if (blockCallOptionForAmazonDevice(cta2))
            view.hideSecondCtaButton();
        view.setSecondCtaText(cta2.getTitle());
        view.setSecondCtaAction(() -> respondToAction(cta2, 1));
    }

    private boolean blockCallOptionForAmazonDevice(CTA cta) {
        // The device check comes first, so action types are compared only on Amazon devices.
        return (AppUsageProperties.getInstance().isAmazonDevice() && (cta.getActionType().equals("phone") || cta.getActionType().equals("sms")));
    }

    EventAction getEventActionFromCta(CTA cta, String url) {
        // Builds the payload from the event's IDs, the station ID and an optional URL (null from
        // displayCtas), then adds the listening type, market and item type before the SDK maps the
        // CTA's action type and params to an action.
        ActionPayload payload = new ActionPayload(eventInfo.trackingID, eventInfo.teID, url, eventInfo.UFIDIdentifier, eventInfo.stationInfo.publicStationID);
        payload.setStreamingReportTypes(eventInfo.stationInfo.getListeningType(), eventInfo.stationInfo.getMarket(), eventInfo.getItemType());
        return NextRadioAndroid.getInstance().getEventActionFromMap(eventInfo, cta.getActionType(), payload, cta.getParams());
    }

    void respondToAction(CTA cta, int value) {
        // CTAs without an action do nothing on click, and no analytics are recorded for them.
        if (cta.getAction() != null) {
            cta.getAction().start(value);
            AnalyticHelper.getInstance().recordCtaAction(cta.getActionType(), cta.getAction().getType());
        }
    }

    void onCtaOverflowButtonClicked() {

        List<CTA> ctas = eventInfo.getCtas();
        // The first two event CTAs are already on the bar, so only those from index 2 on are
        // appended after the defaults; for example, 5 CTAs add indices 2, 3 and 4.
        boolean hasEventCtas = ctas.size() > 0;
        boolean hasCtaMoreThanTwo = ctas.size() > 2;
        List<CTA> defaultCtas = NextRadioAndroid.getInstance().getDefaultEventCtas(eventInfo, hasEventCtas, false);
        if (hasCtaMoreThanTwo) {
            List<CTA> eventCtas = ctas.subList(2, ctas.size());
            defaultCtas.addAll(eventCtas);
        }

        view.displayCtaBottomSheet(eventInfo, defaultCtas);
    }

    void updateLikeEvent() {
        // Skips the lookup when there is no event or no like track ID.
        if (eventInfo == null || eventInfo.getEventLikeTrackID() == null) return;
        disposables.add(NextRadioAndroid.getInstance().getSavedEvent(eventInfo.UFIDIdentifier)
                .subscribe(isSaved -> {

                    // Button state comes from the preference that updateLikeCTA writes under the
                    // same key: 1 marks liked, 2 marks disliked, and any other value resets both
                    // buttons.
                    String trackingID = isValidTrackingID()? eventInfo.trackingID : String.valueOf(eventInfo.stationInfo.publicStationID);
                    // 1 = liked, 2 = disliked
                    if (trackingID != null && AppPreferences.getInstance().getLikedEventTrackId(trackingID) == 1)
                        view.updateLikeButtonClicked();
                    else  if (trackingID != null && AppPreferences.getInstance().getLikedEventTrackId(trackingID) == 2)
                    view.updateDisLikeButton();
                    else
                        view.updateBothButtons();
                }, Throwable::printStackTrace));
    }
}
