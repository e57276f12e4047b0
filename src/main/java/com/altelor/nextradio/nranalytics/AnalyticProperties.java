/*
 * Holds the key name under which a search string is reported.
 */
package com.altelor.nextradio.nranalytics;

public class AnalyticProperties {

    public static String SEARCH_STRING="searchString";

}
