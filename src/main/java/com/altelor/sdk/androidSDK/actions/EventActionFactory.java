package com.altelor.sdk.androidSDK.actions;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.EventAction;
import com.altelor.core.objects.NextRadioEventInfo;

import java.util.Map;

/**
 * The action of a CTA's actionType (NextRadioAndroid.getEventActionFromMap); null for a type no
 * action handles here, or for an event action without an event.
 */
public class EventActionFactory {

    public static EventAction create(NextRadioEventInfo event, String actionType, ActionPayload payload, Map<String, String> params) {
        if (actionType == null) return null;
        // Share, buy and like act on the event; web, phone, map, calendar and coupon only on
        // their params.
        if (event == null && (actionType.equals("share") || actionType.equals("mp3search")
                || actionType.startsWith("thumbs"))) return null;
        switch (actionType) {
            case "share":
                return new ShareEventAction(event, payload, params);
            case "mp3search":
                return new Mp3SearchEventAction(event, payload, params);
            case "thumbsup":
                return new ThumbsUpEventAction(event, payload, params);
            case "thumbsdown":
                return new ThumbsDownEventAction(event, payload, params);
            case "web":
                return new WebEventAction(event, payload, params);
            case "phone":
                return new PhoneEventAction(event, payload, params);
            case "map":
                return new MapEventAction(event, payload, params);
            case "calendar":
                return new CalendarEventAction(event, payload, params);
            case "coupon":
                return new CouponEventAction(event, payload, params);
            default:
                return null;
        }
    }
}
