/*
 * Holds one concert's listing data as public fields and turns a text date into epoch milliseconds.
 * When setDate parses the text, it stores both the millisecond value and the original text. When
 * parsing fails, it logs the error and leaves both unchanged.
 */
package com.altelor.core.objects;

import com.altelor.core.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConcertDetails {

    public String venue;
    public String source;
    public String url;
    public String artistName;
    public double latitude, longitude;
    public boolean isFavorited;
    public long concertDate;
    public String dateString;

    public void setDate(String stringDate) {

        // drop the standalone word "at" only, so day names like "Saturday" stay intact
        String dateS = stringDate.replaceAll("\\bat\\b", "");
        // The pattern needs a full US-English day and month name, then a 12-hour time with the
        // AM/PM marker right after the minutes.
        DateFormat dF = new SimpleDateFormat("EEEE, MMMM d, y hh:mma", Locale.US);
        Date d = null;
        try {
            d = dF.parse(dateS);
        } catch (ParseException e) {
            Log.d("ConcertDetails", e.getMessage());
            return;
        }
        System.out.println("Epoch representation of this date is: " + d.getTime());
        // Stays 0 until a parse succeeds.
        this.concertDate = d.getTime();
        // Keeps the original text, including "at", not the stripped copy.
        dateString = stringDate;
    }

    public String getDateString() {

        // Null until setDate has succeeded once.
        return (dateString !=null) ? dateString : null;

    }
}
