/*
 * Drives the call-to-action buttons for one event. setupCtas shows either up to two CTA buttons,
 * each bound to an action built from the event, or the like and dislike buttons. Any CTAs beyond
 * the first two go into a bottom sheet along with the default actions. Liking or disliking stores
 * code 1 or 2 per track ID in preferences and starts the action; updateLikeEvent reads that code
 * back to set the button states. Subscriptions are collected so that clear() can cancel them.
 */
package com.altelor.nextradio.data;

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

    public CTAPresenter(CTAView view, NextRadioEventInfo eventInfo) {
        this.view = view;
        this.eventInfo = eventInfo;
    }

    public void setEventInfo(NextRadioEventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    public void updateLikeCTA(boolean isLike) {
        EventAction eventAction = null;
        // The key is the tracking ID, or the public station ID when the tracking ID is null or
        // empty. eventInfo and its stationInfo must be non-null, because the fallback dereferences
        // them.
        String trackID = isValidTrackingID() ? eventInfo.trackingID : String.valueOf(eventInfo.stationInfo.publicStationID);

        if (trackID != null) {
            // 1 = liked, 2 = disliked
            if (isLike) {
                eventAction = NextRadioAndroid.getInstance().getLikeAction(eventInfo);
                saveEventId(trackID, 1);
            } else {
                eventAction = NextRadioAndroid.getInstance().getDislikeAction(eventInfo);
                saveEventId(trackID, 2);
            }

            if (eventAction != null) {
                // Uses the same code 1 that the CTA buttons pass to respondToAction.
                eventAction.start(1);

                String itemType = eventInfo != null ? String.valueOf(eventInfo.getItemType()) : "";
                AnalyticHelper.getInstance().recordCtaAction(itemType, eventAction.getType());
            }
        }
    }

    private void saveEventId(String trackID, int actionCode) {
        AppPreferences.getInstance().saveLikedEventTrackId(trackID, actionCode);
    }

    /**
     * Comparing with equalsIgnoreCase("") is the same as an emptiness check.
     */
    private boolean isValidTrackingID() {
        return eventInfo != null && eventInfo.trackingID != null && !eventInfo.trackingID.equalsIgnoreCase("");
    }

    public void clear() {
        // Cancels the pending saved-event subscriptions. The container stays usable afterwards.
        disposables.clear();
    }

    public void setupCtas() {
        // eventInfo must be set before this call.
        if (eventInfo.hasCtas()) {
            displayCtas(eventInfo.getCtas());
            view.hideLikeAndDislikeView();
        }else {
            view.hideCTASMoreViews();
            view.displayLikeButton();
            view.displayDislikeButton();
        }
    }

    private void displayCtas(List<CTA> ctas) {
        // Each CTA gets its action, with a null context ID, before any button is shown.
        for (CTA cta : ctas) {
            cta.setAction(getEventActionFromCta(cta, null));
        }

        // Assumes at least one CTA; setupCtas calls this only when hasCtas is true.
        CTA cta1 = ctas.get(0);
        view.displayCtaBar();

        // The button is hidden, but its text and action are still set below.
        if (blockCallOptionForAmazonDevice(cta1))
            view.hideFirstCtaButton();


        view.setFirstCtaText(cta1.getTitle());
        view.setFirstCtaAction(() -> respondToAction(cta1, 1));

        if (ctas.size() < 2) {
            view.hideSecondCtaButton();
        } else {
            CTA cta2 = ctas.get(1);
            view.displaySecondCtaButton();

            if (blockCallOptionForAmazonDevice(cta2))
                view.hideSecondCtaButton();

            view.setSecondCtaText(cta2.getTitle());
            view.setSecondCtaAction(() -> respondToAction(cta2, 1));
        }
    }

    private boolean blockCallOptionForAmazonDevice(CTA cta) {
        // Phone and SMS actions are blocked only on Amazon devices.
        return AppUsageProperties.getInstance().isAmazonDevice() && (cta.getActionType().equals("phone") || cta.getActionType().equals("sms"));
    }

    public EventAction getEventActionFromCta(CTA cta, String contextId) {
        // The payload carries the event's tracking, teID, UFID and station identifiers, plus the
        // caller's context ID and the streaming report types.
        ActionPayload payload = new ActionPayload(eventInfo.trackingID, eventInfo.teID, contextId, eventInfo.UFIDIdentifier, eventInfo.stationInfo.publicStationID);
        payload.setStreamingReportTypes(eventInfo.stationInfo.getListeningType(), eventInfo.stationInfo.getMarket(), eventInfo.getItemType());

        EventAction eventAction = NextRadioAndroid.getInstance().getEventActionFromMap(eventInfo, cta.getActionType(), payload, cta.getParams());

        return eventAction;
    }

    public void respondToAction(CTA cta, int actionType) {
        if (cta.getAction() != null) {
            cta.getAction().start(actionType);
            AnalyticHelper.getInstance().recordCtaAction(cta.getActionType(), cta.getAction().getType());
        }
    }

    /**
     * With 4 CTAs, hasCtas is true and the sheet holds the defaults plus the CTAs at index 2 and
     * 3. With 2 CTAs it holds the defaults only. With 0 CTAs the defaults are requested with
     * hasCtas set to false.
     */
    public void onCtaOverflowButtonClicked() {
        List<CTA> eventCtas = eventInfo.getCtas();

        boolean hasCtas = eventCtas.size() > 0;
        boolean hasCtaOverflow = eventCtas.size() > 2;

        List<CTA> actions = NextRadioAndroid.getInstance().getDefaultEventCtas(eventInfo, hasCtas, false);
        if (hasCtaOverflow) {
            actions.addAll(eventCtas.subList(2, eventCtas.size()));
        }

        view.displayCtaBottomSheet(eventInfo, actions);
    }

    public void updateLikeEvent() {
        if (eventInfo != null && eventInfo.getEventLikeTrackID() != null) {
            // The saved-event result itself is not read; its arrival only triggers a lookup of the
            // stored like code, and errors are just printed.
            disposables.add(NextRadioAndroid.getInstance().getSavedEvent(eventInfo.UFIDIdentifier)
                    .subscribe(savedEvents -> {
                        String trackID = isValidTrackingID() ? eventInfo.trackingID : String.valueOf(eventInfo.stationInfo.publicStationID);
                        // A stored code of 1 marks the like button, 2 marks the dislike button,
                        // and any other value resets both buttons.
                        if (trackID != null && AppPreferences.getInstance().getLikedEventTrackId(trackID) == 1) {
                            view.updateLikeButtonClicked();
                        } else if (trackID != null && AppPreferences.getInstance().getLikedEventTrackId(trackID) == 2) {
                            view.updateDisLikeButton();
                        } else {
                            view.updateBothButtons();
                        }
                    }, Throwable::printStackTrace));
        }
    }
}
