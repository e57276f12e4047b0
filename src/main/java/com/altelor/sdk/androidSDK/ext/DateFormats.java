package com.altelor.sdk.androidSDK.ext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts the SDK stores and reports. Callers parse them back with "yyyy-MM-dd HH:mm:ss", so the
 * UTC form is written without the 'T' and zone suffix, e.g. "1970-01-01 00:00:00" for time 0.
 */
public class DateFormats {

    private static final String ISO8601_UTC_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String iso8601FormatUTC(Date date) {
        // SimpleDateFormat is not thread-safe, so each call gets its own.
        SimpleDateFormat format = new SimpleDateFormat(ISO8601_UTC_PATTERN, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
