/*
 * Renders an AdditionalContentElement as a card with a header, title, body, image, a primary
 * call-to-action and a secondary "more" control. bind fills the text, decides whether the header
 * and primary CTA are shown, configures the secondary control from availableCtaActionsCount, and
 * loads the image with a tracking payload. Extra CTAs are built from the event's additional CTAs,
 * each with an EventAction resolved through NextRadioAndroid. Phone and sms actions are dropped on
 * devices flagged by isAmazonDevice. Clicks start the chosen EventAction with the
 * reportingSourceId given at construction and then record analytics.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.AdditionalContent;
import com.altelor.core.objects.AdditionalCtas;
import com.altelor.core.objects.CTA;
import com.altelor.core.objects.EventAction;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.data.AdditionalContentElement;
import com.altelor.nextradio.imageloaders.GlideImageWrapper;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.ottos.CtaBottomSheetEvent;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppUsageProperties;

import java.util.ArrayList;
import java.util.List;

public class AdditionalContentViewHolder extends BaseViewHolder<AdditionalContentElement> {

    private View divider;
    private TextView header;
    private TextView title;
    private TextView body;
    private TextView cta;
    private ImageView image;
    private TextView moreCtas;
    private int reportingSourceId;
    private CharSequence moreCtasDefaultText;

    public AdditionalContentViewHolder(View itemView, int reportingSourceId) {
        super(itemView);
        this.reportingSourceId = reportingSourceId;
        header = itemView.findViewById(R.id.station_event_header);
        divider = itemView.findViewById(R.id.station_event_divider);
        title = itemView.findViewById(R.id.station_event_title);
        body = itemView.findViewById(R.id.station_event_body);
        cta = itemView.findViewById(R.id.station_event_cta);
        moreCtas = itemView.findViewById(R.id.station_event_more);
        // Keeps the layout's original label, so it can be restored when a row that showed a single
        // second-CTA title is rebound to an element with several CTAs.
        moreCtasDefaultText = moreCtas.getText();
        image = itemView.findViewById(R.id.station_event_image);

        // A null argument makes onCtaClicked use the event's first CTA action. The listener reads
        // the current item at click time, so it follows rebinds.
        cta.setOnClickListener(view -> onCtaClicked(null));
    }

    @Override
    public void bind(AdditionalContentElement newItem) {
        super.bind(newItem);
        // Sets the secondary control's visibility, label and click listener from
        // availableCtaActionsCount; no click happens here.
        moreCtaButtonClicked(newItem);
        AdditionalContent event = newItem.getEvent();
        header.setText(event.getHeader());
        title.setText(event.getTitle());
        body.setText(event.getBody());
        cta.setText(event.getFirstCtaText());
        setCtaVisibility(event);
        setHeaderVisibility(event);
        // Image loading is skipped when no application context is available. The tracking payload
        // is null when the element has no eventInfo.
        Context context = NextRadioApplication.getInstance().getApplicationContext();
        if(context != null) {
            new GlideImageWrapper(context)
                    .setUpTracking(createPayLoad(newItem))
                    .display(image, event.getImageURL(), false);
        }
    }

    private void setCtaVisibility(AdditionalContent newItem) {
        // Hidden with INVISIBLE so the slot keeps its space. The button is also hidden when the
        // first CTA is a blocked phone or sms action.
        if(!newItem.hasCta() || blockCallOptionForAmazonDevice(newItem.getFirstCta())) {
            cta.setVisibility(View.INVISIBLE);
        } else {
            cta.setVisibility(View.VISIBLE);
        }
    }

    private void moreCtaButtonClicked(AdditionalContentElement element) {
        // A count of 0 hides the control. A count of 1 turns it into a second CTA button and
        // returns early, so the bottom-sheet listener below is not attached. Any larger count
        // restores the default label, and a click posts a CtaBottomSheetEvent. For example, with a
        // count of 3 the default text shows and a click posts every unblocked additional CTA.
        if(element.availableCtaActionsCount == 0) {
            moreCtas.setVisibility(View.GONE);
        } else if(element.availableCtaActionsCount == 1) {
            moreCtas.setVisibility(View.VISIBLE);
            setupSecondCta(element);
            return;
        } else {
            moreCtas.setVisibility(View.VISIBLE);
            moreCtas.setText(moreCtasDefaultText);
        }
        moreCtas.setOnClickListener(v -> {
            CtaBottomSheetEvent event = new CtaBottomSheetEvent();
            // The overflow list is built at click time from the element captured when the row was
            // bound.
            event.overflowCtas = getCtaOverFlowList(element.getEvent());
            NextRadioApplication.postToBus(AdditionalContentViewHolder.this, event);
        });
    }

    /**
     * Uses the first CTA of the overflow list as the second button's title and action; if the list
     * is empty, the control is hidden.
     */
    private void setupSecondCta(AdditionalContentElement element) {
        if(element == null || element.getEvent() == null) {
            return;
        }

        List<CTA> ctaList = getCtaOverFlowList(element.getEvent());
        if(ctaList.size() > 0) {
            CTA cta = ctaList.get(0);
            if(blockCallOptionForAmazonDevice(cta)) {
                return;
            }
            moreCtas.setText(cta.getTitle());
            moreCtas.setOnClickListener(view -> {
                onCtaClicked(cta);
            });
        } else {
            moreCtas.setVisibility(View.GONE);
        }
    }

    private List<CTA> getCtaOverFlowList(AdditionalContent event) {
        List<CTA> ctaList = new ArrayList<>();
        if(event != null && !event.getAdditionalCtas().isEmpty()) {
            for (AdditionalCtas additionalCta: event.getAdditionalCtas()) {
                // Each additional CTA is copied into a CTA. Blocked phone and sms entries are
                // skipped before any EventAction is resolved for them.
                CTA cta = new CTA(additionalCta.getTitle(), additionalCta.getActionType(), additionalCta.getParams());
                if(blockCallOptionForAmazonDevice(cta)) {
                    continue;
                }
                // Reads item.eventInfo, the field stored by super.bind, so this relies on bind
                // having stored the item first.
                cta.setAction(getEventActionFromCta(item.eventInfo, cta, event.getId()));
                ctaList.add(cta);
            }
        }

        return ctaList;
    }

    private boolean blockCallOptionForAmazonDevice(CTA cta) {
        // True only when the device is flagged by isAmazonDevice and the action type is exactly
        // "phone" or "sms"; the match is case-sensitive.
        return AppUsageProperties.getInstance().isAmazonDevice() && (cta.getActionType().equals("phone") || cta.getActionType().equals("sms"));
    }

    /**
     * Builds an ActionPayload from the event info's tracking and station fields plus the
     * additional content id. NextRadioAndroid then maps the CTA's action type and params to an
     * EventAction.
     */
    private EventAction getEventActionFromCta(NextRadioEventInfo eventInfo, CTA cta, String additionalContentId) {
        ActionPayload actionPayload = new ActionPayload(eventInfo.trackingID, eventInfo.teID, additionalContentId,
                eventInfo.UFIDIdentifier, eventInfo.stationInfo.publicStationID, -1, 6);
        actionPayload.setStreamingReportTypes(eventInfo.stationInfo.getListeningType(), eventInfo.stationInfo.getMarket(), eventInfo.getItemType());
        return NextRadioAndroid.getInstance().getEventActionFromMap(eventInfo,
                cta.getActionType(),
                actionPayload,cta.getParams());
    }

    private void setHeaderVisibility(AdditionalContent newItem) {
        if(newItem.hasHeader()) {
            header.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            // Without a header, the header collapses with GONE while the divider only turns
            // INVISIBLE and keeps its space.
            header.setVisibility(View.GONE);
            divider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any exception from resolving or starting the action, or from analytics, is caught and
     * printed, so the click handler does not throw. Analytics are still recorded when no action is
     * found.
     */
    private void onCtaClicked(CTA dropDownCta) {
        try {
            EventAction eventAction;
            if (dropDownCta == null) {
                eventAction = item.getEvent().getFirstCtaAction();
            } else {
                eventAction = dropDownCta.getAction();
            }
            if (eventAction != null) {
                eventAction.start(reportingSourceId);
            }
            // Records the event's action type and type rather than the clicked CTA's, so
            // second-CTA clicks are logged under the event's values.
            AnalyticHelper.getInstance().recordCtaAction(item.getEvent().getActionType(),item.getEvent().getType());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns null when eventInfo is absent. Otherwise the payload also carries the event title, a
     * 0, the element's update field and reportingSourceId as tracking details.
     */
    private ActionPayload createPayLoad(AdditionalContentElement newItem) {
        if (newItem.eventInfo != null) {
            ActionPayload payload = new ActionPayload(
                    newItem.eventInfo.trackingID,
                    newItem.eventInfo.teID,
                    newItem.getEvent().getId(),
                    newItem.eventInfo.UFIDIdentifier,
                    newItem.eventInfo.stationInfo.publicStationID);
            payload.setTrackingDetails(newItem.getEvent().getTitle(), 0, newItem.update, reportingSourceId);
            payload.setStreamingReportTypes(newItem.eventInfo.stationInfo.getListeningType(),
                    newItem.eventInfo.stationInfo.getMarket(),
                    newItem.eventInfo.getItemType());
            return payload;
        }
        return null;
    }
}
