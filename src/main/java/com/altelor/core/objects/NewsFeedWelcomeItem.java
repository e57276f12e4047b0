/*
 * Creates a local feed card with the fixed WELCOME_ID, the open-intro call to action and the
 * current time as its creation date.
 */
package com.altelor.core.objects;

import java.util.Date;

public class NewsFeedWelcomeItem extends NewsItem {

    public static final String WELCOME_ID = "internal_app_use_only_welcome_id";

    public NewsFeedWelcomeItem() {
        setId(WELCOME_ID);
        setCardType(Type.NEXTRADIO_MESSAGE);
        setCallToActionType(CTA_OPEN_INTRO);
        setCreatedAt(new Date());
    }
}
