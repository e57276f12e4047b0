/*
 * Simple XML transform that reads by trying each READ_FORMATS pattern in turn and returning the
 * first strict match; it always writes one UTC pattern.
 */
package com.altelor.core.objects;

import org.simpleframework.xml.transform.Transform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes dates as ISO 8601 in UTC ("2019-04-01T12:30:00Z"), the form the report
 * XML uses. Reading also takes an offset ("+0200"/"+02:00"), fractional seconds and a plain date.
 */
public class DateTransform implements Transform<Date> {

    /**
     * Order matters: a pattern only needs to match a prefix, so the plain date comes last, or it
     * would drop the time from full timestamps.
     */
    private static final String[] READ_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ssXX",
            "yyyy-MM-dd'T'HH:mm:ssX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd",
    };

    /**
     * A new instance per call because SimpleDateFormat is not thread-safe; non-lenient, so month
     * 13 fails instead of rolling over.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    @Override
    public Date read(String value) throws Exception {
        String text = value.trim();
        for (String pattern : READ_FORMATS) {
            try {
                return format(pattern).parse(text);
            } catch (java.text.ParseException ignored) {
            }
        }
        throw new java.text.ParseException("Unparseable date: " + value, 0);
    }

    @Override
    public String write(Date value) throws Exception {
        // The UTC zone set in format makes the literal Z correct; milliseconds are dropped, so
        // 12:30:00.750 writes as 12:30:00Z.
        return format("yyyy-MM-dd'T'HH:mm:ss'Z'").format(value);
    }
}
