/*
 * Holds raw SQL strings for the local database. LISTENINGHISTORY_STATIONS inner-joins each
 * listening-history row to its activity event through eventID, and that event to its station
 * through stationID. A history entry therefore appears only when both the matching event and the
 * matching station exist.
 */
package com.altelor.sdk.androidSDK.data.schema;

public class Queries {
    /**
     * listeningHistory._id is returned twice, as _id and as listeningHistoryID, and
     * activityEvents._id comes back as activityID, so each id can be looked up by a distinct
     * column name. The tab and space padding at the end of each fragment is the only separator
     * once the pieces are concatenated; for example "activityID" is followed directly by "from"
     * after the tabs.
     */
    public static final String LISTENINGHISTORY_STATIONS =
            "select \tlisteningHistory._id as _id,              " + //need for cursor adapter
                    "listeningHistory.isFavorite,\t\t\t\t" +
                    "stations.frequency,\t\t\t\t" +
                    "stations.frequencySubChannel,\t\t\t\t" +
                    "stations.actualFrequencySubChannel,\t\t\t\t" +
                    "stations.callLetters,\t\t\t\t" +
                    "stations.genre,\t\t\t\t" +
                    "stations.market,\t\t\t\t" +
                    "stations.headline,\t\t\t\t" +
                    "stations.publicStationID,\t\t\t\t" +
                    "stations.slogan,\t\t\t\t" +
                    "stations.IsFavorite,\t\t\t\t" +
                    "stations.artistList, \t\t\t\t" +
                    "stations.endpoint,               " +
                    "stations.lastListened,               " +
                    "stations.stringProviderName,               " +
                    "stations.streamType,               " +
                    "stations.streamUrl,               " +
                    "stations.streamOffset, \t\t\t\t" +
                    "activityEvents.UFIDIdentifier,\t\t\t\t" +
                    "activityEvents.itemType,\t\t\t\t" +
                    "activityEvents.timestamp,\t\t\t\t" +
                    "activityEvents.artist,\t\t\t\t" +
                    "activityEvents.album,\t\t\t\t" +
                    "activityEvents.title,\t\t\t\t" +
                    "activityEvents.description,\t\t\t\t" +
                    "activityEvents.imageURL,\t\t\t\t" +
                    "activityEvents.imageURLHiRes,\t\t\t\t" +
                    "activityEvents.stationID,\t\t\t\t" +
                    "activityEvents.trackingID,\t\t\t\t" +
                    "listeningHistory.lastheard,\t\t\t\t" +
                    "listeningHistory.isDisliked,\t\t\t\t" +
                    "listeningHistory._id as listeningHistoryID,\t\t\t\t" +
                    "activityEvents._id as activityID\t\t" +
                    "from listeningHistory \t\t" +
                    "inner join activityEvents  \t\t" +
                    "on listeningHistory.eventID = activityEvents._id \t\t" +
                    "inner join stations  \t\t" +
                    "on stations._id = activityEvents.stationID ";

    /**
     * Returns every column of every station row, with no join, filter or ordering.
     */
    public static final String STATIONSWITHIMAGES = "SELECT * FROM stations";
}
