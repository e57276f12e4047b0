/*
 * Wraps an incoming push message's sender and data, and classifies the message as legacy, alert,
 * plain text or unsupported. The sender is matched against sender-id string resources first, and
 * only a non-legacy push has its data type inspected. The getters pass values through from
 * NotificationData, turning JSON parse failures into null.
 */
package com.altelor.nextradio.util;

import android.content.res.Resources;
import android.os.Bundle;

import com.altelor.nextradio.R;

import io.fabric.sdk.android.services.common.CommonUtils;

import org.json.JSONException;

public class NextRadioPushNotification {

    private static final String KEY_ALERT = "emergency_alert";
    private static final String KEY_PLAIN_TEXT = "plain_text";
    private final String from;
    private final NotificationData notificationData;
    private final Resources resources;

    public NextRadioPushNotification(final String from,
                                     final NotificationData notificationData,
                                     final Resources resources) {
        this.from = from;
        this.notificationData = notificationData;
        this.resources = resources;
    }

    /**
     * Only the first sender resource marks a push as legacy; the other two matches also give
     * false, the same as an unknown or empty sender. The first two comparisons lowercase the
     * sender, while the third compares it as is.
     */
    private boolean isLegacyNotification() {
        boolean isLegacy = false;
        if (from != null && !from.isEmpty()) {
            if (from.toLowerCase().equals(resources.getString(R.string.mixpanel_push_sender_id))) {
                isLegacy = true;

            } else if (from.toLowerCase().equals(resources.getString(R.string.next_radio_push_sender_id))) {
                isLegacy = false;

            } else if (from.equals(resources.getString(R.string.lean_plum_sender_id))) {
                isLegacy = false;

            }
        }
        return isLegacy;
    }

    public Bundle getData() {
        return notificationData.getData();
    }

    /**
     * A JSONException yields null rather than propagating; getCampaignId and getMessage do the
     * same.
     */
    public String getUri() {
        String uri = null;
        try {
            uri = notificationData.getUri();
        } catch (JSONException ignored) {
        }
        return uri;
    }

    public String getCampaignId() {
        String campaign = null;
        try {
            campaign = notificationData.getCampaignId();
        } catch (JSONException ignored) {
        }
        return campaign;
    }

    public String getMessage() {
        String msg = null;
        try {
            msg = notificationData.getMessage();
        } catch (JSONException ignored) {
        }
        return msg;
    }

    public CharSequence getTitle() {
        String title = null;
        try {
            title = notificationData.getTitle();
        } catch (JSONException ignored) {
        }
        // A null or empty title falls back to a fixed app name.
        if (CommonUtils.isNullOrEmpty(title)) {
            title = "NextRadio";
        }
        return title;
    }

    public PushType getNotificationType() {
        final PushType pushType;
        if (isLegacyNotification()) {
            pushType = PushType.LEGACY;
        } else {
            final String type;
            try {
                type = notificationData.getType();
            } catch (Exception e) {
                return PushType.UNSUPPORTED;
            }

            if (type == null || type.isEmpty()) {
                pushType = PushType.UNSUPPORTED;
            } else {
                // The type is lowercased before matching, so "Emergency_Alert" maps to ALERT and
                // "PLAIN_TEXT" to PLAIN_TEXT.
                switch (type.toLowerCase()) {
                    case KEY_ALERT:
                        pushType = PushType.ALERT;
                        break;
                    case KEY_PLAIN_TEXT:
                        pushType = PushType.PLAIN_TEXT;
                        break;
                    default:
                        pushType = PushType.UNSUPPORTED;
                }
            }
        }

        return pushType;
    }

    public enum PushType {
        ALERT, LEGACY, PLAIN_TEXT, UNSUPPORTED
    }
}
