/*
 * Turns the CTA's calendar params into an ACTION_INSERT intent for a new calendar event and starts
 * it through BaseEventAction.startActivity. Text params go in as they are, and missing ones become
 * null extras. Each time is parsed with DateTransform and put as epoch milliseconds; a missing or
 * unparsable time is simply left out.
 */
package com.altelor.sdk.androidSDK.actions;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.DateTransform;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.R;

import java.util.Map;

/**
 * Adds a reminder to the calendar from the CTA's params (IActionBuilder.DATA_FIELD_CALENDAR_*):
 * "title", "location", "description", "startDateTime" and "endDateTime" (ISO 8601).
 */
public class CalendarEventAction extends BaseEventAction {

    public CalendarEventAction(NextRadioEventInfo event, ActionPayload payload, Map<String, String> params) {
        super("calendar", text(R.string.action_calendar), ReportingTracker.ACTION_CALENDAR, event, payload, params);
    }

    @Override
    protected void perform(Context context, int sourceId) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, params.get("title"));
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, params.get("location"));
        intent.putExtra(CalendarContract.Events.DESCRIPTION, params.get("description"));
        putTime(intent, CalendarContract.EXTRA_EVENT_BEGIN_TIME, params.get("startDateTime"));
        putTime(intent, CalendarContract.EXTRA_EVENT_END_TIME, params.get("endDateTime"));
        startActivity(context, intent);
    }

    /**
     * Null or empty leaves the extra off. A parse failure is printed and also leaves it off, so a
     * bad end time still lets the begin time and the activity through.
     */
    private static void putTime(Intent intent, String extra, String dateTime) {
        if (dateTime == null || dateTime.isEmpty()) return;
        try {
            intent.putExtra(extra, new DateTransform().read(dateTime).getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
