/*
 * Builds request bodies that Gson serializes to change feed preferences. Each static factory picks
 * one category for the "Type" field and one operation for "Action", then fills "TypeValues". The
 * private constructor means every instance comes from a factory, so type and action are always set
 * together. gcmToken is filled only by the two postal-code factories that take a token.
 */
package com.altelor.core.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedPreferenceUpdate {

    /**
     * The TYPE_ constants fill the "Type" field and the ACTION_ constants fill "Action"; the
     * factories below pair them.
     */
    public static final String TYPE_FAVORITE_STATION = "FavoriteStation";
    public static final String TYPE_BLOCKED_FEED = "BlockedFeedType";
    public static final String TYPE_STATION_LISTEN = "ListenStation";
    public static final String TYPE_ALERT_POSTAL_CODE = "AlertPostalCode";
    public static final String ACTION_ADD = "Add";
    public static final String ACTION_DELETE = "Delete";
    public static final String ACTION_REPLACE_ALL = "ReplaceAll";
    public static final String ACTION_DELETE_ALL = "DeleteAll";

    @SerializedName("Type")
    String type;

    @SerializedName("Action")
    String action;

    @SerializedName("TypeValues")
    List<String> typeValues = new ArrayList<String>();

    @SerializedName("GcmToken")
    String gcmToken;

    private NewsFeedPreferenceUpdate(String type) {
        this.type = type;
    }

    /**
     * Station ids travel as decimal strings, so 1045 becomes "1045".
     */
    public static NewsFeedPreferenceUpdate createStationListenUpdate(int stationId) {
        NewsFeedPreferenceUpdate retVal = new NewsFeedPreferenceUpdate(TYPE_STATION_LISTEN);
        retVal.action = ACTION_ADD;
        retVal.typeValues.add(Integer.toString(stationId));
        return retVal;
    }

    /**
     * Sends the publicStationID of every station in list order under ReplaceAll; an empty list
     * yields an empty TypeValues.
     */
    public static NewsFeedPreferenceUpdate createFavoritesListUpdate(List<StationInfo> favoritedStations) {
        NewsFeedPreferenceUpdate retVal = new NewsFeedPreferenceUpdate(TYPE_FAVORITE_STATION);
        retVal.action = ACTION_REPLACE_ALL;
        for (StationInfo station : favoritedStations) {
            retVal.typeValues.add(Integer.toString(station.publicStationID));
        }
        return retVal;
    }

    public static NewsFeedPreferenceUpdate createTurnOffTypeUpdate(String newsType) {
        NewsFeedPreferenceUpdate retVal = new NewsFeedPreferenceUpdate(TYPE_BLOCKED_FEED);
        retVal.action = ACTION_DELETE;
        retVal.typeValues.add(newsType);
        return retVal;
    }

    /**
     * Same as the single-type variant, but adds every entry of the list in order.
     */
    public static NewsFeedPreferenceUpdate createTurnOffTypesUpdate(List<String> newsTypes) {
        NewsFeedPreferenceUpdate retVal = new NewsFeedPreferenceUpdate(TYPE_BLOCKED_FEED);
        retVal.action = ACTION_DELETE;
        retVal.typeValues.addAll(newsTypes);
        return retVal;
    }

    /**
     * Carries no values and no token, only the category and DeleteAll.
     */
    public static NewsFeedPreferenceUpdate createRemoveEmergencyAlertAddressesUpdate() {
        NewsFeedPreferenceUpdate retVal = new NewsFeedPreferenceUpdate(TYPE_ALERT_POSTAL_CODE);
        retVal.action = ACTION_DELETE_ALL;
        return retVal;
    }

    /**
     * Unlike the DeleteAll variant, this one also sends the token alongside the full list of
     * postal codes.
     */
    public static NewsFeedPreferenceUpdate createReplaceEmergencyPostCodesUpdates(String gcmToken, List<String> postCodes) {
        NewsFeedPreferenceUpdate retVal = new NewsFeedPreferenceUpdate(TYPE_ALERT_POSTAL_CODE);
        retVal.action = ACTION_REPLACE_ALL;
        retVal.gcmToken = gcmToken;
        retVal.typeValues.addAll(postCodes);
        return retVal;
    }

    /**
     * Deletes one postal code and sends the token with it.
     */
    public static NewsFeedPreferenceUpdate removeEmergencyAlertPostalCode(String gcmToken, String postalCode) {
        NewsFeedPreferenceUpdate retVal = new NewsFeedPreferenceUpdate(TYPE_ALERT_POSTAL_CODE);
        retVal.action = ACTION_DELETE;
        retVal.gcmToken = gcmToken;
        retVal.typeValues.add(postalCode);
        return retVal;
    }
}
