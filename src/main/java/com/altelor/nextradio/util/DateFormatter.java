package com.altelor.nextradio.util;

import android.content.res.Resources;

import com.altelor.nextradio.R;

import java.util.Date;
import java.util.Locale;

/**
 * Produces "time ago" text using the largest whole unit, with counts truncated.
 */
public class DateFormatter {

    private static final int MILLISECONDS_IN_A_SECOND = 1 * 1000;
    private static final int MILLISECONDS_IN_A_MINUTE = 60 * MILLISECONDS_IN_A_SECOND;
    private static final int MILLISECONDS_IN_AN_HOUR = 60 * MILLISECONDS_IN_A_MINUTE;
    /**
     * 24 * 3,600,000 = 86,400,000 ms. This fits in an int, so the product is exact before it is
     * widened to long.
     */
    private static final long MILLISECONDS_IN_A_DAY = 24 * MILLISECONDS_IN_AN_HOUR;
    private final Resources resources;
    private final Date time;

    /**
     * Constructs a date formatter based off the supplied date time.
     * This formatter returns a 'time ago' representation of the supplied date time.
     * For example, 1 days ago, 10 minutes ago, 1 hour ago, etc.
     *
     * @param resources the android resources for string resolution
     * @param time      the dat time
     */
    public DateFormatter(final Resources resources, final Date time) {
        this.resources = resources;
        this.time = time;
    }

    /**
     * Calculates the time passed between the the time of notification
     * creation and the current time. Returns formatted time passed based
     * on metric tables.
     *
     * @return formatted response detailing time passed since creation
     */
    public String getFormattedTimePassed() {
        final String translatedText;

        // A null time gives an empty string, not the "now" text.
        if (time == null) {
            translatedText = "";
        } else {
            final long timePassed = getTimePassed();
            // Units are checked from largest to smallest. For example, 5,400,000 ms (90 minutes)
            // gives 1 hour, and 47 hours gives 1 day.
            if (isMoreThanADay(timePassed)) {
                translatedText = formatForDay(timePassed);
            } else if (isMoreThanAnHour(timePassed)) {
                translatedText = formatForHour(timePassed);
            } else if (isMoreThanAMinute(timePassed)) {
                translatedText = formatForMinute(timePassed);
            } else {
                translatedText = formatForNow();
            }
        }

        return translatedText;
    }

    /**
     * Measured against the device clock. A time in the future gives a negative value that fails
     * every check and is shown as "now".
     */
    private long getTimePassed() {
        final long currentTime = new Date().getTime();
        final long notificationCreationTime = time.getTime();
        return currentTime - notificationCreationTime;
    }

    private boolean isMoreThanADay(final long timePassed) {
        return timePassed / MILLISECONDS_IN_A_DAY >= 1;
    }

    private boolean isMoreThanAnHour(final long timePassed) {
        return timePassed / MILLISECONDS_IN_AN_HOUR >= 1;
    }

    private boolean isMoreThanAMinute(final long timePassed) {
        return timePassed / MILLISECONDS_IN_A_MINUTE >= 1;
    }

    private String formatForDay(final long timePassed) {
        final String format = resources.getString(R.string.news_feed_day_format);
        final long days = timePassed / MILLISECONDS_IN_A_DAY;
        // Locale.US keeps the digits ASCII. The format string comes from resources and receives
        // one long argument.
        return String.format(Locale.US, format, days);
    }

    private String formatForHour(final long timePassed) {
        final String format = resources.getString(R.string.news_feed_hour_format);
        final long hours = timePassed / MILLISECONDS_IN_AN_HOUR;
        return String.format(Locale.US, format, hours);
    }

    private String formatForMinute(final long timePassed) {
        final String format = resources.getString(R.string.news_feed_minute_format);
        final long minutes = timePassed / MILLISECONDS_IN_A_MINUTE;
        return String.format(Locale.US, format, minutes);
    }

    private String formatForNow() {
        return resources.getString(R.string.news_feed_now_format);
    }
}
