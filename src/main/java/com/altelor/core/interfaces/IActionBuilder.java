/*
 * Declares how calls to action and event actions are built from a received radio event. It covers
 * like and dislike CTAs, a default CTA list chosen with two flags, the primary action, all
 * actions, and one action assembled from text, a payload and a string map. It extends IActions and
 * fixes integer positions for each action kind's data fields.
 */
package com.altelor.core.interfaces;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.CTA;
import com.altelor.core.objects.EventAction;
import com.altelor.core.objects.NextRadioEventInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IActionBuilder extends IActions {
    CTA getDislikeActionCta(NextRadioEventInfo event);
    CTA getLikeActionCta(NextRadioEventInfo event);
    List<CTA> getDefaultCtasWithActions(NextRadioEventInfo event, boolean like, boolean dislike);

    EventAction getPrimaryEventAction(NextRadioEventInfo event);
    ArrayList<EventAction> getEventActions(NextRadioEventInfo event);
    EventAction getEventAction(NextRadioEventInfo event, String actionText, ActionPayload payload, Map<String, String> dataFields);

    /**
     * Positions restart at zero for each action kind, so equal values such as
     * DATA_FIELD_PHONENUMBER and DATA_FIELD_WEBSITE_URL (both 0) name different fields depending
     * on the action.
     */
    int DATA_FIELD_PHONENUMBER = 0;
    int DATA_FIELD_WEBSITE_URL = 0;
    int DATA_FIELD_WEBSITE_TEXT = 1;

    int DATA_FIELD_MAP_SEARCHTERM = 0;

    int DATA_FIELD_QRCODE_CODE = 0;
    int DATA_FIELD_QRCODE_TYPENAME = 1;
    int DATA_FIELD_QRCODE_TITLE = 2;
    int DATA_FIELD_QRCODE_DESCRIPTION = 3;
    int DATA_FIELD_QRCODE_IMAGEURL = 4;
    int DATA_FIELD_QRCODE_EXPIRATION = 5;

    int DATA_FIELD_CALENDAR_TITLE = 0;
    int DATA_FIELD_CALENDAR_LOCATION = 1;
    int DATA_FIELD_CALENDAR_DESCRIPTION = 2;
    int DATA_FIELD_CALENDAR_STARTDATETIME = 3;
    int DATA_FIELD_CALENDAR_ENDDATETIME = 4;

    int DATA_FIELD_SMS_NUMBER = 0;
    int DATA_FIELD_SMS_TEXT= 1;
}
