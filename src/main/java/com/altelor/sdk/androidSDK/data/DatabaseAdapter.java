/*
 * Persists what the SDK keeps on the device in one SQLite file opened through OpenHelper, and
 * every method reaches it through db(). Stations are matched on their public id, events point at a
 * stations row id, and history rows point at an event row id, so a history read joins three
 * tables. Reporting rows start with a NULL batchID. updateBatchId stamps the pending ones, the get
 * methods read by that stamp and the clear methods delete by it. The larger writes (stations,
 * events, genres, news, listening spans) run in transactions so a failure keeps none of their
 * rows.
 */
package com.altelor.sdk.androidSDK.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altelor.core.dependencies.IDatabaseAdapter;
import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.GenreArtist;
import com.altelor.core.objects.NewsItem;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.data.FiltersSubCategories;
import com.altelor.sdk.androidSDK.data.schema.Queries;
import com.altelor.sdk.androidSDK.data.schema.Tables;
import com.altelor.sdk.androidSDK.data.schema.tables.AppSessionTable;
import com.altelor.sdk.androidSDK.data.schema.tables.GenreArtistTable;
import com.altelor.sdk.androidSDK.data.schema.tables.ListeningHistoryTable;
import com.altelor.sdk.androidSDK.data.schema.tables.LocationTrackingTable;
import com.altelor.sdk.androidSDK.data.schema.tables.SearchQueryTable;
import com.altelor.sdk.androidSDK.data.schema.tables.StationReportingTable;
import com.altelor.sdk.androidSDK.data.schema.tables.StreamFailureTable;
import com.altelor.sdk.androidSDK.data.schema.tables.StreamOffsetTable;
import com.altelor.sdk.androidSDK.data.schema.tables.UTCOffsetTable;
import com.altelor.sdk.androidSDK.ext.DateFormats;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's SQLite store behind IDatabaseAdapter: stations, the events heard on them and the
 * listening history (joined by Queries.LISTENINGHISTORY_STATIONS), genres and artists, the
 * reporting tables of data/schema/tables and the news feed. Reporting rows are read back per batch
 * id, one String[] of column values per row.
 */
public class DatabaseAdapter implements IDatabaseAdapter {

    /**
     * Every adapter instance opens this same file, so instances share data but each keeps its own
     * app session id.
     */
    private static final String DATABASE_NAME = "nextradio.db";
    /**
     * SQLiteOpenHelper runs onCreate only when the file is new. A file already at version 1 is
     * opened as it stands, so a change to onCreate reaches only fresh installs.
     */
    private static final int DATABASE_VERSION = 1;

    /** GenreArtistTable.type values. */
    public static final String TYPE_GENRE = "genre";
    /**
     * Artist rows are created only by updatePersonalizeElement; genre rows come from saveGenres.
     */
    public static final String TYPE_ARTIST = "artist";

    /** fetchRecommendedStations end point types other than these read every listed station. */
    public static final String END_POINT_RECOMMENDED = "recommended";
    public static final String END_POINT_TOP40 = "top40";

    // stations, as Queries names its columns, plus the rest of StationInfo
    static final String STATIONS = "stations";
    /**
     * The row id that activityEvents.stationID stores, not the public id; putStationInfo and
     * stationRowId return it.
     */
    static final String S_ID = "_id";
    /**
     * Positive for stations known to the server. Zero or less marks a placeholder, which
     * stationWhere also matches on frequency and subchannel.
     */
    static final String S_PUBLIC_ID = "publicStationID";
    static final String S_FREQUENCY = "frequency";
    static final String S_SUB_CHANNEL = "frequencySubChannel";
    static final String S_ACTUAL_SUB_CHANNEL = "actualFrequencySubChannel";
    static final String S_DELIVER_TYPE = "deliverType";
    static final String S_STATION_TYPE = "stationType";
    static final String S_FORMAT_ID = "formatId";
    static final String S_CALL_LETTERS = "callLetters";
    static final String S_CITY = "city";
    static final String S_COUNTRY = "country";
    static final String S_DESCRIPTION = "description";
    static final String S_ENDPOINT = "endpoint";
    static final String S_GENRE = "genre";
    static final String S_FORMAT_GROUP = "formatGroup";
    static final String S_HEADLINE = "headline";
    static final String S_HEADLINE_TEXT = "headlineText";
    static final String S_IMAGE_URL = "imageURL";
    static final String S_IMAGE_URL_HIRES = "imageURLHiRes";
    static final String S_MARKET = "market";
    static final String S_PI_CODE = "piCode";
    static final String S_SLOGAN = "slogan";
    static final String S_PHONE = "phoneNumber";
    static final String S_WEBSITE = "websiteUrl";
    static final String S_STREAM_URL = "streamUrl";
    static final String S_STREAM_TYPE = "streamType";
    static final String S_STREAM_PROVIDER = "stringProviderName";
    static final String S_STREAM_OFFSET = "streamOffset";
    static final String S_ARTIST_LIST = "artistList";
    /**
     * Defaults to 0. putStationInfo writes it only on insert and updateStationLastListened
     * afterwards, so storing a known station again keeps its time.
     */
    static final String S_LAST_LISTENED = "lastListened";
    static final String S_IS_FAVORITE = "IsFavorite";
    static final String S_IS_LOCAL = "isLocal";
    static final String S_FAVORITED_FROM_SEARCH = "isFavoritedFromSearch";
    static final String S_FAVORITED_FROM_BT = "isFavoritedFromBT";
    static final String S_IS_RECOMMENDED = "isRecommendedStation";
    static final String S_IS_TOP40 = "isTop40Station";
    /**
     * Stored from the StationInfo on every put; fetchNewFavoritedStations reads the favourites
     * that have it set.
     */
    static final String S_IS_NEW_INSERT = "isNewInsert";
    /**
     * Defaults to 1. invalidateNonFavoritedStations clears it, and putStationInfo and
     * enableNoDataModeStations set it again. stationRowId inserts event-only stations with 0 so
     * they stay off the lists.
     */
    static final String S_IS_VALID = "isValid";
    /**
     * Set from isNoDataMode on each putStationInfo; enableNoDataModeStations lists these rows
     * again.
     */
    static final String S_FROM_NO_DATA = "fromNoData";
    static final String S_HAS_RECENTLY_PLAYED = "hasRecentlyPlayedList";

    // activityEvents, as Queries names its columns
    static final String EVENTS = "activityEvents";
    static final String E_ID = "_id";
    static final String E_UFID = "UFIDIdentifier";
    static final String E_ITEM_TYPE = "itemType";
    static final String E_TIMESTAMP = "timestamp";
    static final String E_ARTIST = "artist";
    static final String E_ALBUM = "album";
    static final String E_TITLE = "title";
    static final String E_DESCRIPTION = "description";
    static final String E_IMAGE_URL = "imageURL";
    static final String E_IMAGE_URL_HIRES = "imageURLHiRes";
    /**
     * Holds stations._id of the event's station (see stationRowId), not its public id.
     */
    static final String E_STATION_ID = "stationID";
    static final String E_TRACKING_ID = "trackingID";
    static final String E_TE_ID = "teID";
    static final String E_CATEGORY = "category";
    static final String E_PRIMARY_ACTION = "primaryAction";

    // impressions (recordActionImpression / recordVisualImpression)
    public static final String ACTION_IMPRESSION = "ActionImpression";
    /**
     * Action and visual impressions share one column set, created in one loop; only action rows
     * fill the action column.
     */
    public static final String VISUAL_IMPRESSION = "VisualImpression";
    static final String I_TRACKING_ID = "trackingID";
    static final String I_TE_ID = "teID";
    static final String I_CARD_TRACKING_ID = "cardTrackingID";
    static final String I_UFID = "ufid";
    static final String I_STATION_ID = "stationID";
    static final String I_ACTION = "action";
    static final String I_SOURCE = "source";
    static final String I_LISTEN_TYPE = "listenType";
    static final String I_MARKET = "market";
    static final String I_ITEM_TYPE = "itemType";
    /**
     * ISO 8601 UTC text from now(), like the other reporting times.
     */
    static final String I_CREATE_TIME = "create_time";
    /**
     * NULL until updateBatchId stamps the row into a batch.
     */
    static final String I_BATCH_ID = "batchID";

    // news feed
    static final String NEWS_FEED = "NewsFeed";
    static final String N_ID = "_id";
    /**
     * UNIQUE, so an item id appears once; putNewsFeed updates by it before inserting.
     */
    static final String N_NEWS_ID = "newsID";
    static final String N_BODY = "body";
    static final String N_CTA_DATA = "callToActionData";
    static final String N_CTA_IMAGE = "callToActionImageUrl";
    static final String N_CTA_TEXT = "callToActionText";
    static final String N_CTA_TYPE = "callToActionType";
    static final String N_CARD_TYPE = "cardType";
    static final String N_CREATED_AT = "createdAt";
    static final String N_EXPIRES_AT = "expiresAt";
    static final String N_IMAGE_URL = "imageUrl";
    static final String N_ICON_URL = "iconUrl";
    static final String N_NEWS_TYPE = "newsType";
    static final String N_NEWS_TYPE_TEXT = "newsTypeText";
    static final String N_SUB_BODY = "subBody";
    static final String N_SUBTITLE = "subtitle";
    static final String N_TITLE = "title";
    static final String N_TRACKING_ID = "trackingId";
    /**
     * These three flags stay NULL until an item or a call sets them, and the readers treat NULL as
     * unset.
     */
    static final String N_IS_READ = "isRead";
    static final String N_IS_DELETED = "isDeleted";
    static final String N_IS_NOTIFIED = "isNotified";

    /**
     * One row per news card action, batched like the other reporting tables.
     */
    static final String NEWS_FEED_REPORTING = "NewsFeedReporting";
    static final String NR_NEWS_ID = "newsID";
    static final String NR_TRACKING_ID = "trackingID";
    static final String NR_ACTION = "action";
    static final String NR_SOURCE = "source";
    static final String NR_CREATE_TIME = "create_time";
    static final String NR_BATCH_ID = "batchID";

    /** Tables whose rows are sent in batches: getBatchId and updateBatchId take one of these names. */
    private static final List<String> BATCHED_TABLES = Arrays.asList(
            StationReportingTable.tableName, AppSessionTable.tableName, StreamOffsetTable.tableName,
            UTCOffsetTable.tableName, SearchQueryTable.tableName, StreamFailureTable.tableName,
            LocationTrackingTable.tableName, ACTION_IMPRESSION, VISUAL_IMPRESSION, NEWS_FEED_REPORTING);

    /** Columns fetchStations may order by. */
    private static final List<String> STATION_ORDER_COLUMNS = Arrays.asList(
            S_FREQUENCY, S_CALL_LETTERS, S_GENRE, S_LAST_LISTENED, S_PUBLIC_ID, S_MARKET, S_SLOGAN);

    /**
     * Parenthesized so it can be joined with AND. A favourite is always listed. A non-favourite is
     * listed only while isValid is 1, so it drops off after invalidateNonFavoritedStations until a
     * station list stores it again.
     */
    private static final String LISTED_STATIONS = "(" + S_IS_VALID + "=1 OR " + S_IS_FAVORITE + "=1)";

    /**
     * Opens the file lazily on the first db() call.
     */
    private final OpenHelper mHelper;
    /** One app session per adapter: recordAppSession opens it, later calls move its end time. */
    private final String mAppSessionId = UUID.randomUUID().toString();

    /**
     * Keeps the application context so the helper does not hold on to an activity.
     */
    public DatabaseAdapter(Context context) {
        mHelper = new OpenHelper(context.getApplicationContext());
    }

    /**
     * getWritableDatabase creates the file and runs onCreate on the first call, and afterwards
     * hands back the same open database. The transactions below and the helper calls made inside
     * them therefore share one connection.
     */
    private SQLiteDatabase db() {
        return mHelper.getWritableDatabase();
    }

    /////////////////////////////////////////////////////////////////////
    // Schema
    /////////////////////////////////////////////////////////////////////

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Flag columns default to 0 except isValid, which defaults to 1 so an inserted station
            // is listed unless the insert says otherwise.
            db.execSQL("CREATE TABLE " + STATIONS + " ("
                    + S_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + S_PUBLIC_ID + " INTEGER, "
                    + S_FREQUENCY + " INTEGER, "
                    + S_SUB_CHANNEL + " INTEGER, "
                    + S_ACTUAL_SUB_CHANNEL + " INTEGER, "
                    + S_DELIVER_TYPE + " INTEGER, "
                    + S_STATION_TYPE + " INTEGER, "
                    + S_FORMAT_ID + " INTEGER, "
                    + S_CALL_LETTERS + " TEXT, "
                    + S_CITY + " TEXT, "
                    + S_COUNTRY + " TEXT, "
                    + S_DESCRIPTION + " TEXT, "
                    + S_ENDPOINT + " TEXT, "
                    + S_GENRE + " TEXT, "
                    + S_FORMAT_GROUP + " TEXT, "
                    + S_HEADLINE + " TEXT, "
                    + S_HEADLINE_TEXT + " TEXT, "
                    + S_IMAGE_URL + " TEXT, "
                    + S_IMAGE_URL_HIRES + " TEXT, "
                    + S_MARKET + " TEXT, "
                    + S_PI_CODE + " TEXT, "
                    + S_SLOGAN + " TEXT, "
                    + S_PHONE + " TEXT, "
                    + S_WEBSITE + " TEXT, "
                    + S_STREAM_URL + " TEXT, "
                    + S_STREAM_TYPE + " TEXT, "
                    + S_STREAM_PROVIDER + " TEXT, "
                    + S_STREAM_OFFSET + " TEXT, "
                    + S_ARTIST_LIST + " TEXT, "
                    + S_LAST_LISTENED + " INTEGER DEFAULT 0, "
                    + S_IS_FAVORITE + " INTEGER DEFAULT 0, "
                    + S_IS_LOCAL + " INTEGER DEFAULT 0, "
                    + S_FAVORITED_FROM_SEARCH + " INTEGER DEFAULT 0, "
                    + S_FAVORITED_FROM_BT + " INTEGER DEFAULT 0, "
                    + S_IS_RECOMMENDED + " INTEGER DEFAULT 0, "
                    + S_IS_TOP40 + " INTEGER DEFAULT 0, "
                    + S_IS_NEW_INSERT + " INTEGER DEFAULT 0, "
                    + S_IS_VALID + " INTEGER DEFAULT 1, "
                    + S_HAS_RECENTLY_PLAYED + " INTEGER DEFAULT 0, "
                    + S_FROM_NO_DATA + " INTEGER DEFAULT 0)");

            // One row per distinct event heard; listeningHistory rows point at its _id.
            db.execSQL("CREATE TABLE " + EVENTS + " ("
                    + E_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + E_UFID + " TEXT, "
                    + E_ITEM_TYPE + " INTEGER, "
                    + E_TIMESTAMP + " INTEGER, "
                    + E_ARTIST + " TEXT, "
                    + E_ALBUM + " TEXT, "
                    + E_TITLE + " TEXT, "
                    + E_DESCRIPTION + " TEXT, "
                    + E_IMAGE_URL + " TEXT, "
                    + E_IMAGE_URL_HIRES + " TEXT, "
                    + E_STATION_ID + " INTEGER, "
                    + E_TRACKING_ID + " TEXT, "
                    + E_TE_ID + " TEXT, "
                    + E_CATEGORY + " TEXT, "
                    + E_PRIMARY_ACTION + " TEXT)");

            // One row per hearing: eventID is an activityEvents._id, lastheard is the last time it
            // was heard, and isFavorite with savedDate marks a liked entry.
            db.execSQL("CREATE TABLE " + ListeningHistoryTable.tableName + " ("
                    + ListeningHistoryTable._id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ListeningHistoryTable.lastheard + " INTEGER, "
                    + ListeningHistoryTable.eventID + " INTEGER, "
                    + ListeningHistoryTable.isDisLiked + " INTEGER DEFAULT 0, "
                    + ListeningHistoryTable.isFavorite + " INTEGER DEFAULT 0, "
                    + ListeningHistoryTable.isFromNowPlaying + " INTEGER DEFAULT 0, "
                    + ListeningHistoryTable.savedDate + " INTEGER)");

            // Genres and artists share the table and are told apart by type, so the same
            // genreArtistID can exist once of each type.
            db.execSQL("CREATE TABLE " + GenreArtistTable.tableName + " ("
                    + GenreArtistTable._id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + GenreArtistTable.genreArtistID + " INTEGER, "
                    + GenreArtistTable.imageURL + " TEXT, "
                    + GenreArtistTable.name + " TEXT, "
                    + GenreArtistTable.type + " TEXT, "
                    + GenreArtistTable.isFavorited + " INTEGER DEFAULT 0, "
                    + GenreArtistTable.createTime + " INTEGER)");

            // One row per DatabaseAdapter instance, keyed by its uniqueId.
            db.execSQL("CREATE TABLE " + AppSessionTable.tableName + " ("
                    + AppSessionTable._id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + AppSessionTable.uniqueId + " TEXT, "
                    + AppSessionTable.startTime + " TEXT, "
                    + AppSessionTable.endTime + " TEXT, "
                    + AppSessionTable.batchID + " TEXT)");

            // The batch column is named literally here; getBatch and clearBatch look for a column
            // named batchID in every batched table.
            db.execSQL("CREATE TABLE " + LocationTrackingTable.tableName + " ("
                    + LocationTrackingTable._id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + LocationTrackingTable.ipAddress + " TEXT, "
                    + LocationTrackingTable.longitude + " TEXT, "
                    + LocationTrackingTable.latitude + " TEXT, "
                    + LocationTrackingTable.hAccuracy + " TEXT, "
                    + LocationTrackingTable.source + " INTEGER, "
                    + LocationTrackingTable.action + " INTEGER, "
                    + LocationTrackingTable.createTime + " TEXT, "
                    + LocationTrackingTable.locSpeed + " TEXT, "
                    + "batchID TEXT)");

            db.execSQL("CREATE TABLE " + SearchQueryTable.tableName + " ("
                    + SearchQueryTable._id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SearchQueryTable.searchString + " TEXT, "
                    + SearchQueryTable.searchResults + " INTEGER, "
                    + SearchQueryTable.stationID + " INTEGER, "
                    + SearchQueryTable.batchID + " TEXT, "
                    + SearchQueryTable.createTime + " TEXT)");

            // isClosed 0 marks the span still collecting; updateBatchId and the station reporting
            // get and clear calls touch only closed rows.
            db.execSQL("CREATE TABLE " + StationReportingTable.tableName + " ("
                    + StationReportingTable._id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + StationReportingTable.startTime + " TEXT, "
                    + StationReportingTable.type + " INTEGER, "
                    + StationReportingTable.trackID + " TEXT, "
                    + StationReportingTable.isClosed + " INTEGER DEFAULT 0, "
                    + StationReportingTable.publicStationID + " INTEGER, "
                    + StationReportingTable.previousPublicStationID + " INTEGER, "
                    + StationReportingTable.source_type + " INTEGER, "
                    + StationReportingTable.endTime + " TEXT, "
                    + StationReportingTable.output + " TEXT, "
                    + StationReportingTable.market + " INTEGER, "
                    + StationReportingTable.batchID + " TEXT, "
                    + StationReportingTable.lastUFID + " TEXT)");

            db.execSQL("CREATE TABLE " + StreamFailureTable.tableName + " ("
                    + StreamFailureTable._id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + StreamFailureTable.createTime + " TEXT, "
                    + StreamFailureTable.streamingSource + " TEXT, "
                    + StreamFailureTable.failureType + " INTEGER, "
                    + StreamFailureTable.failureTypeString + " TEXT, "
                    + StreamFailureTable.batchID + " TEXT, "
                    + StreamFailureTable.source + " INTEGER)");

            db.execSQL("CREATE TABLE " + StreamOffsetTable.tableName + " ("
                    + StreamOffsetTable._id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + StreamOffsetTable.trackingID + " TEXT, "
                    + StreamOffsetTable.streamingSource + " TEXT, "
                    + StreamOffsetTable.batchID + " TEXT, "
                    + StreamOffsetTable.createTime + " TEXT)");

            db.execSQL("CREATE TABLE " + UTCOffsetTable.tableName + " ("
                    + UTCOffsetTable._id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + UTCOffsetTable.batchID + " TEXT, "
                    + UTCOffsetTable.serverOffset + " TEXT, "
                    + UTCOffsetTable.deviceUTCTime + " TEXT)");

            // Two tables with the same columns, so impressionValues can fill either.
            for (String table : new String[]{ACTION_IMPRESSION, VISUAL_IMPRESSION}) {
                db.execSQL("CREATE TABLE " + table + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + I_TRACKING_ID + " TEXT, "
                        + I_TE_ID + " TEXT, "
                        + I_CARD_TRACKING_ID + " TEXT, "
                        + I_UFID + " TEXT, "
                        + I_STATION_ID + " INTEGER, "
                        + I_ACTION + " INTEGER, "
                        + I_SOURCE + " INTEGER, "
                        + I_LISTEN_TYPE + " INTEGER, "
                        + I_MARKET + " INTEGER, "
                        + I_ITEM_TYPE + " INTEGER, "
                        + I_CREATE_TIME + " TEXT, "
                        + I_BATCH_ID + " TEXT)");
            }

            // The UNIQUE newsID makes a second insert of the same id fail, which is why
            // putNewsFeed tries an update first.
            db.execSQL("CREATE TABLE " + NEWS_FEED + " ("
                    + N_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + N_NEWS_ID + " TEXT UNIQUE, "
                    + N_BODY + " TEXT, "
                    + N_CTA_DATA + " TEXT, "
                    + N_CTA_IMAGE + " TEXT, "
                    + N_CTA_TEXT + " TEXT, "
                    + N_CTA_TYPE + " TEXT, "
                    + N_CARD_TYPE + " TEXT, "
                    + N_CREATED_AT + " INTEGER, "
                    + N_EXPIRES_AT + " INTEGER, "
                    + N_IMAGE_URL + " TEXT, "
                    + N_ICON_URL + " TEXT, "
                    + N_NEWS_TYPE + " TEXT, "
                    + N_NEWS_TYPE_TEXT + " TEXT, "
                    + N_SUB_BODY + " TEXT, "
                    + N_SUBTITLE + " TEXT, "
                    + N_TITLE + " TEXT, "
                    + N_TRACKING_ID + " TEXT, "
                    + N_IS_READ + " INTEGER, "
                    + N_IS_DELETED + " INTEGER, "
                    + N_IS_NOTIFIED + " INTEGER)");

            // News card actions, one row each, sent in batches by batchID.
            db.execSQL("CREATE TABLE " + NEWS_FEED_REPORTING + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NR_NEWS_ID + " TEXT, "
                    + NR_TRACKING_ID + " TEXT, "
                    + NR_ACTION + " INTEGER, "
                    + NR_SOURCE + " INTEGER, "
                    + NR_CREATE_TIME + " TEXT, "
                    + NR_BATCH_ID + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Helpers
    /////////////////////////////////////////////////////////////////////

    private static int flag(boolean value) {
        // Turns a boolean into the Tables constants that the flag columns store.
        return value ? Tables.TRUE : Tables.FALSE;
    }

    /**
     * Reporting times are stored as this UTC text, not as epoch milliseconds.
     */
    private static String now() {
        return DateFormats.iso8601FormatUTC(new Date());
    }

    /**
     * False when the cursor lacks the column (getColumnIndex gives -1) or holds NULL there, so
     * readers keep the object's default.
     */
    private static boolean has(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index >= 0 && !c.isNull(index);
    }

    /** "batchID = ?" binds no null, so a null batch id selects the rows not yet batched. */
    private static String batchWhere(String batchColumn, String batchId) {
        // For example, ("batchID", "b1") gives batchID = ? with args {"b1"}, and a null id gives
        // batchID IS NULL with no args. Call batchWhere and batchArgs with the same id so the
        // placeholder count matches.
        return batchId == null ? batchColumn + " IS NULL" : batchColumn + " = ?";
    }

    private static String[] batchArgs(String batchId) {
        return batchId == null ? null : new String[]{batchId};
    }

    /**
     * Each row comes back as text in table column order, _id first, sorted by _id. NULL cells stay
     * null and numbers come back as their digits.
     */
    private ArrayList<String[]> readRows(String table, String where, String[] args) {
        ArrayList<String[]> rows = new ArrayList<>();
        Cursor c = db().query(table, null, where, args, null, null, "_id");
        try {
            int columns = c.getColumnCount();
            while (c.moveToNext()) {
                String[] row = new String[columns];
                for (int i = 0; i < columns; i++) {
                    row[i] = c.getString(i);
                }
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    /**
     * Relies on each batched table naming its batch column batchID.
     */
    private ArrayList<String[]> getBatch(String table, String batchId) {
        return readRows(table, batchWhere("batchID", batchId), batchArgs(batchId));
    }

    /**
     * With a null id this deletes the rows not yet in any batch.
     */
    private void clearBatch(String table, String batchId) {
        db().delete(table, batchWhere("batchID", batchId), batchArgs(batchId));
    }

    /////////////////////////////////////////////////////////////////////
    // Stations
    /////////////////////////////////////////////////////////////////////

    /** Rows are matched on the public id; placeholders (id <= 0) on the id, frequency and subchannel. */
    private static String stationWhere(StationInfo station) {
        // For example, public id 0 at 101100000 Hz, subchannel 0 uses the three-column match with
        // args {"0", "101100000", "0"}, so placeholders on different frequencies stay apart.
        return station.publicStationID > 0
                ? S_PUBLIC_ID + " = ?"
                : S_PUBLIC_ID + " = ? AND " + S_FREQUENCY + " = ? AND " + S_SUB_CHANNEL + " = ?";
    }

    private static String[] stationArgs(StationInfo station) {
        return station.publicStationID > 0
                ? new String[]{String.valueOf(station.publicStationID)}
                : new String[]{String.valueOf(station.publicStationID), String.valueOf(station.frequencyHz),
                        String.valueOf(station.frequencySubChannel)};
    }

    /**
     * Flags that depend on the stored row or the caller are not put here: IsFavorite, isLocal,
     * isTop40Station, isRecommendedStation, isValid, fromNoData and lastListened. putStationInfo
     * and stationRowId add them.
     */
    private static ContentValues stationValues(StationInfo station) {
        ContentValues values = new ContentValues();
        values.put(S_PUBLIC_ID, station.publicStationID);
        values.put(S_FREQUENCY, station.frequencyHz);
        values.put(S_SUB_CHANNEL, station.frequencySubChannel);
        values.put(S_ACTUAL_SUB_CHANNEL, station.actualFrequencySubChannel);
        values.put(S_DELIVER_TYPE, station.deliverType);
        values.put(S_STATION_TYPE, station.stationType);
        values.put(S_FORMAT_ID, station.formatId);
        values.put(S_CALL_LETTERS, station.callLetters);
        values.put(S_CITY, station.city);
        values.put(S_COUNTRY, station.country);
        values.put(S_DESCRIPTION, station.description);
        values.put(S_ENDPOINT, station.endpoint);
        values.put(S_GENRE, station.genre);
        values.put(S_FORMAT_GROUP, station.formatGroup);
        values.put(S_HEADLINE, station.headline);
        values.put(S_HEADLINE_TEXT, station.headlineText);
        values.put(S_IMAGE_URL, station.imageURL);
        values.put(S_IMAGE_URL_HIRES, station.imageURLHiRes);
        values.put(S_MARKET, station.market);
        values.put(S_PI_CODE, station.piCode);
        values.put(S_SLOGAN, station.slogan);
        values.put(S_PHONE, station.phoneNumber);
        values.put(S_WEBSITE, station.websiteUrl);
        values.put(S_STREAM_URL, station.streamUrl);
        values.put(S_STREAM_TYPE, station.streamType);
        values.put(S_ARTIST_LIST, station.artistList);
        values.put(S_HAS_RECENTLY_PLAYED, flag(station.hasRecentlyPlayedList));
        values.put(S_FAVORITED_FROM_SEARCH, flag(station.isFavoritedFromSearch));
        values.put(S_FAVORITED_FROM_BT, flag(station.isFavoruedFromBT));
        values.put(S_IS_NEW_INSERT, flag(station.isNewInsert));
        return values;
    }

    /** Reads a station from a cursor over the stations table or a query joining it. */
    private static StationInfo readStation(Cursor c) {
        CursorHelper h = new CursorHelper(c);
        StationInfo station = new StationInfo();
        // Every field is read only when the cursor has it, so a narrow projection such as
        // fetchEvent's leaves the rest at StationInfo's defaults.
        if (has(c, S_PUBLIC_ID)) station.publicStationID = h.getInt(S_PUBLIC_ID);
        if (has(c, S_FREQUENCY)) station.frequencyHz = h.getInt(S_FREQUENCY);
        if (has(c, S_SUB_CHANNEL)) station.frequencySubChannel = h.getInt(S_SUB_CHANNEL);
        if (has(c, S_ACTUAL_SUB_CHANNEL)) station.actualFrequencySubChannel = h.getInt(S_ACTUAL_SUB_CHANNEL);
        if (has(c, S_DELIVER_TYPE)) station.deliverType = h.getInt(S_DELIVER_TYPE);
        if (has(c, S_STATION_TYPE)) station.stationType = h.getInt(S_STATION_TYPE);
        if (has(c, S_FORMAT_ID)) station.formatId = h.getInt(S_FORMAT_ID);
        if (has(c, S_CALL_LETTERS)) station.callLetters = h.getString(S_CALL_LETTERS);
        if (has(c, S_CITY)) station.city = h.getString(S_CITY);
        if (has(c, S_COUNTRY)) station.country = h.getString(S_COUNTRY);
        if (has(c, S_ENDPOINT)) station.endpoint = h.getString(S_ENDPOINT);
        if (has(c, S_GENRE)) station.genre = h.getString(S_GENRE);
        if (has(c, S_FORMAT_GROUP)) station.formatGroup = h.getString(S_FORMAT_GROUP);
        if (has(c, S_HEADLINE)) station.headline = h.getString(S_HEADLINE);
        if (has(c, S_HEADLINE_TEXT)) station.headlineText = h.getString(S_HEADLINE_TEXT);
        if (has(c, S_MARKET)) station.market = h.getString(S_MARKET);
        if (has(c, S_PI_CODE)) station.piCode = h.getString(S_PI_CODE);
        if (has(c, S_SLOGAN)) station.slogan = h.getString(S_SLOGAN);
        if (has(c, S_PHONE)) station.phoneNumber = h.getString(S_PHONE);
        if (has(c, S_WEBSITE)) station.websiteUrl = h.getString(S_WEBSITE);
        if (has(c, S_STREAM_URL)) station.streamUrl = h.getString(S_STREAM_URL);
        if (has(c, S_STREAM_TYPE)) station.streamType = h.getString(S_STREAM_TYPE);
        if (has(c, S_ARTIST_LIST)) station.artistList = h.getString(S_ARTIST_LIST);
        if (has(c, S_LAST_LISTENED)) station.lastListened = h.getLong(S_LAST_LISTENED);
        if (has(c, S_IS_FAVORITE)) station.isFavorited = h.getBoolean(S_IS_FAVORITE);
        if (has(c, S_IS_LOCAL)) station.isLocal = h.getBoolean(S_IS_LOCAL);
        if (has(c, S_FAVORITED_FROM_SEARCH)) station.isFavoritedFromSearch = h.getBoolean(S_FAVORITED_FROM_SEARCH);
        if (has(c, S_FAVORITED_FROM_BT)) station.isFavoruedFromBT = h.getBoolean(S_FAVORITED_FROM_BT);
        if (has(c, S_IS_RECOMMENDED)) station.isRecommendedStation = h.getBoolean(S_IS_RECOMMENDED);
        if (has(c, S_IS_TOP40)) station.isTop40Station = h.getBoolean(S_IS_TOP40);
        if (has(c, S_IS_NEW_INSERT)) station.isNewInsert = h.getBoolean(S_IS_NEW_INSERT);
        if (has(c, S_IS_VALID)) station.isValid = h.getBoolean(S_IS_VALID);
        if (has(c, S_FROM_NO_DATA)) station.fromNoData = h.getBoolean(S_FROM_NO_DATA);
        if (has(c, S_HAS_RECENTLY_PLAYED)) station.hasRecentlyPlayedList = h.getBoolean(S_HAS_RECENTLY_PLAYED);
        // Joins with activityEvents select the event's description and images under the same
        // names, so these are read only from a plain station query.
        if (c.getColumnIndex(E_UFID) < 0) {
            if (has(c, S_DESCRIPTION)) station.description = h.getString(S_DESCRIPTION);
            if (has(c, S_IMAGE_URL)) station.imageURL = h.getString(S_IMAGE_URL);
            if (has(c, S_IMAGE_URL_HIRES)) station.imageURLHiRes = h.getString(S_IMAGE_URL_HIRES);
        }
        return station;
    }

    /**
     * limit is a SQLite LIMIT string, null for all rows; the cursor is closed even if reading
     * throws.
     */
    private ArrayList<StationInfo> queryStations(String where, String[] args, String orderBy, String limit) {
        ArrayList<StationInfo> stations = new ArrayList<>();
        Cursor c = db().query(STATIONS, null, where, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                stations.add(readStation(c));
            }
        } finally {
            c.close();
        }
        return stations;
    }

    private StationInfo queryStation(String where, String[] args, String orderBy) {
        // Limits the query to one row, so orderBy decides which match is returned; null when
        // nothing matches.
        ArrayList<StationInfo> stations = queryStations(where, args, orderBy, "1");
        return stations.isEmpty() ? null : stations.get(0);
    }

    /**
     * Stores the station, matched on its public id. favoriteStatus is the favourite flag to store,
     * -1 to keep the stored one: the server's lists carry no favourite flag. Rows from those lists
     * (-1) are local unless they came as top-40 or recommended stations. Storing a station makes it
     * valid again (see invalidateNonFavoritedStations).
     */
    @Override
    public long putStationInfo(StationInfo station, int favoriteStatus, boolean isNoDataMode) {
        SQLiteDatabase db = db();
        ContentValues values = stationValues(station);
        // Storing a station lists it again.
        values.put(S_IS_VALID, Tables.TRUE);
        values.put(S_FROM_NO_DATA, flag(isNoDataMode));
        // -1 leaves IsFavorite out of the update, so the stored flag survives. Any value other
        // than Tables.TRUE stores FALSE.
        if (favoriteStatus != -1) {
            values.put(S_IS_FAVORITE, favoriteStatus == Tables.TRUE ? Tables.TRUE : Tables.FALSE);
        }
        // For example, a station from the plain list (favoriteStatus -1, neither top-40 nor
        // recommended) is marked local. The same station arriving from the top-40 list is not made
        // local, though an earlier local flag is kept.
        boolean fromStationList = favoriteStatus == -1 && !station.isTop40Station && !station.isRecommendedStation;

        // The lookup and the write share a transaction, so the row found is the row written.
        db.beginTransaction();
        try {
            long rowId;
            // Only the flags merged below are read from the stored row.
            Cursor c = db.query(STATIONS, new String[]{S_ID, S_IS_LOCAL, S_IS_TOP40, S_IS_RECOMMENDED},
                    stationWhere(station), stationArgs(station), null, null, null, "1");
            try {
                if (c.moveToFirst()) {
                    CursorHelper h = new CursorHelper(c);
                    rowId = h.getLong(S_ID);
                    // A station is local, top-40 or recommended as long as one of its lists says so.
                    values.put(S_IS_LOCAL, flag(station.isLocal || fromStationList || h.getBoolean(S_IS_LOCAL)));
                    values.put(S_IS_TOP40, flag(station.isTop40Station || h.getBoolean(S_IS_TOP40)));
                    values.put(S_IS_RECOMMENDED, flag(station.isRecommendedStation || h.getBoolean(S_IS_RECOMMENDED)));
                    // lastListened is not in values here, so an existing row keeps its listening
                    // time.
                    db.update(STATIONS, values, S_ID + " = ?", new String[]{String.valueOf(rowId)});
                } else {
                    values.put(S_IS_LOCAL, flag(station.isLocal || fromStationList));
                    values.put(S_IS_TOP40, flag(station.isTop40Station));
                    values.put(S_IS_RECOMMENDED, flag(station.isRecommendedStation));
                    values.put(S_LAST_LISTENED, station.lastListened);
                    // A new row with no favourite status given takes the station's own flag
                    // instead of the column default.
                    if (favoriteStatus == -1) {
                        values.put(S_IS_FAVORITE, flag(station.isFavorited));
                    }
                    // Returns the new _id, or -1 if SQLite rejects the insert.
                    rowId = db.insert(STATIONS, null, values);
                }
            } finally {
                c.close();
            }
            db.setTransactionSuccessful();
            return rowId;
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the station as it is, favourite flag included. */
    @Override
    public long putStationInfo(StationInfo station, boolean isNoDataMode) {
        // flag(station.isFavorited) is never -1, so this always writes the favourite flag.
        return putStationInfo(station, flag(station.isFavorited), isNoDataMode);
    }

    /**
     * The stations listed: those of the last station list download (or, in no data mode, the
     * stations kept for it) and every favourite, ordered by orderBy ("frequency" unless another
     * station column is named).
     */
    @Override
    public ArrayList<StationInfo> fetchStations(boolean favoritesOnly, String orderBy, boolean isNoDataMode) {
        String where = favoritesOnly ? S_IS_FAVORITE + " = 1" : LISTED_STATIONS;
        // Any orderBy outside the allowed columns, null included, falls back to frequency, so only
        // known column names reach the ORDER BY text.
        String order = STATION_ORDER_COLUMNS.contains(orderBy) ? orderBy : S_FREQUENCY;
        return queryStations(where, null, order, null);
    }

    @Override
    public Observable<StationInfo> fetchStations() {
        // defer runs the query at subscription time, once per subscriber, not when this method is
        // called.
        return Observable.defer(() -> Observable.fromIterable(fetchStations(false, S_FREQUENCY, false)));
    }

    @Override
    public ArrayList<StationInfo> fetchFavoritedStations() {
        return fetchStations(true, S_FREQUENCY, false);
    }

    /** Favourites among the stations inserted from recommendations and hot lists (isNewInsert). */
    @Override
    public ArrayList<StationInfo> fetchNewFavoritedStations() {
        return queryStations(S_IS_FAVORITE + " = 1 AND " + S_IS_NEW_INSERT + " = 1", null, S_FREQUENCY, null);
    }

    @Override
    public StationInfo fetchStation(int frequencyHz, int subChannel) {
        // A frequency and subchannel can match several rows, such as a placeholder and a real
        // station. A favourite wins, then a listed row.
        return queryStation(S_FREQUENCY + " = ? AND " + S_SUB_CHANNEL + " = ?",
                new String[]{String.valueOf(frequencyHz), String.valueOf(subChannel)},
                S_IS_FAVORITE + " DESC, " + S_IS_VALID + " DESC");
    }

    @Override
    public StationInfo fetchStationByID(int publicStationID) {
        // Any row with this public id, listed or not.
        return queryStation(S_PUBLIC_ID + " = ?", new String[]{String.valueOf(publicStationID)}, null);
    }

    @Override
    public Observable<ArrayList<StationInfo>> fetchRecommendedStations(String endPointType) {
        // fromCallable runs the query per subscription; nothing is read when this method returns.
        return Observable.fromCallable(() -> {
            if (END_POINT_RECOMMENDED.equals(endPointType)) {
                // the favourites page's list: the favourites and the recommendations (FavoritesListAdapter splits them)
                return queryStations(S_IS_FAVORITE + " = 1 OR " + S_IS_RECOMMENDED + " = 1", null, S_FREQUENCY, null);
            } else if (END_POINT_TOP40.equals(endPointType)) {
                return queryStations(S_IS_TOP40 + " = 1", null, S_FREQUENCY, null);
            }
            // Any other type, null included, gives the listed stations.
            return fetchStations(false, S_FREQUENCY, false);
        });
    }

    @Override
    public void updateRecommendedStationsStatus(int publicStationID, boolean isRecommended) {
        ContentValues values = new ContentValues();
        values.put(S_IS_RECOMMENDED, flag(isRecommended));
        // Changes only the flag; a station that is not stored is not added.
        db().update(STATIONS, values, S_PUBLIC_ID + " = ?", new String[]{String.valueOf(publicStationID)});
    }

    @Override
    public void updateStationLastListened(int publicStationID, long lastListened) {
        ContentValues values = new ContentValues();
        values.put(S_LAST_LISTENED, lastListened);
        db().update(STATIONS, values, S_PUBLIC_ID + " = ?", new String[]{String.valueOf(publicStationID)});
    }

    @Override
    public int updateStationFavoriteStatus(StationInfo station, boolean isNoDataMode) {
        // Delegates with the station's own favourite flag.
        return updateStationFavoriteStatus(station.publicStationID, station.frequencyHz, station.frequencySubChannel,
                station.getStationType(), station.isFavorited, isNoDataMode);
    }

    /**
     * Sets the favourite flag of the station with this public id, or for an id <= 0 (a frequency
     * without station data) of the rows at this frequency and subchannel. Returns the rows changed:
     * 0 tells the caller to store a placeholder station.
     */
    @Override
    public int updateStationFavoriteStatus(int publicStationID, int frequencyHz, int subChannel, int stationType,
                                           boolean isFavorite, boolean isNoDataMode) {
        ContentValues values = new ContentValues();
        values.put(S_IS_FAVORITE, flag(isFavorite));
        // A positive public id updates every row carrying it, whatever its frequency.
        if (publicStationID > 0) {
            return db().update(STATIONS, values, S_PUBLIC_ID + " = ?", new String[]{String.valueOf(publicStationID)});
        }
        // publicStationID <= 0 is part of the match so a real station on the same frequency keeps
        // its own flag. For example, favouriting a placeholder at 98700000 Hz, subchannel 0
        // changes only the rows there with no public id.
        return db().update(STATIONS, values, S_PUBLIC_ID + " <= 0 AND " + S_FREQUENCY + " = ? AND " + S_SUB_CHANNEL + " = ?",
                new String[]{String.valueOf(frequencyHz), String.valueOf(subChannel)});
    }

    @Override
    public void clearAllStations() {
        // Deletes every station, favourites included.
        db().delete(STATIONS, null, null);
    }

    @Override
    public void clearAllNonFavoritedStations() {
        // Favourites stay, whatever their isValid.
        db().delete(STATIONS, S_IS_FAVORITE + " = 0", null);
    }

    /** Non-favourites stop being listed until a station list stores them again. */
    @Override
    public void invalidateNonFavoritedStations() {
        ContentValues values = new ContentValues();
        values.put(S_IS_VALID, Tables.FALSE);
        // Favourites are untouched, so they stay listed.
        db().update(STATIONS, values, S_IS_FAVORITE + " = 0", null);
    }

    @Override
    public void markExistingStationsAsNonLocal() {
        ContentValues values = new ContentValues();
        values.put(S_IS_LOCAL, Tables.FALSE);
        // Every row loses isLocal; putStationInfo sets it again for stations stored from the plain
        // list.
        db().update(STATIONS, values, null, null);
    }

    /** Lists again the stations stored while in no data mode. */
    @Override
    public void enableNoDataModeStations() {
        ContentValues values = new ContentValues();
        values.put(S_IS_VALID, Tables.TRUE);
        // Sets isValid on every row stored with fromNoData, favourite or not.
        db().update(STATIONS, values, S_FROM_NO_DATA + " = 1", null);
    }

    @Override
    public void deleteStation(StationInfo station) {
        // Matched as in putStationInfo: by public id, or for a placeholder by id, frequency and
        // subchannel.
        db().delete(STATIONS, stationWhere(station), stationArgs(station));
    }

    /////////////////////////////////////////////////////////////////////
    // Seeking through stations (widget and notification buttons)
    /////////////////////////////////////////////////////////////////////

    /**
     * The next station after (frequencyHz, publicStationID) going up (direction 1) or down
     * (direction -1), among the stations matching where; null at the end of the band (the caller
     * starts again from the band's edge).
     */
    private StationInfo seek(String where, int frequencyHz, int publicStationID, int direction) {
        String freq = String.valueOf(frequencyHz);
        String id = String.valueOf(publicStationID);
        if (direction == -1) {
            // For example, at 101100000 Hz with id 500 going down, a station at 101100000 with id
            // 320 comes before any at 99500000, because ties on frequency are ordered by public
            // id.
            return queryStation("(" + where + ") AND (" + S_FREQUENCY + " < ? OR (" + S_FREQUENCY + " = ? AND " + S_PUBLIC_ID + " < ?))",
                    new String[]{freq, freq, id}, S_FREQUENCY + " DESC, " + S_PUBLIC_ID + " DESC");
        }
        // Going up mirrors this: the same frequency with a higher id first, then the next
        // frequency, lowest id first.
        return queryStation("(" + where + ") AND (" + S_FREQUENCY + " > ? OR (" + S_FREQUENCY + " = ? AND " + S_PUBLIC_ID + " > ?))",
                new String[]{freq, freq, id}, S_FREQUENCY + " ASC, " + S_PUBLIC_ID + " ASC");
    }

    /** Seeks through the favourites, or through every listed station when there are none. */
    @Override
    public StationInfo getFavoriteStation(int frequencyHz, int publicStationID, int direction, boolean favoritesAvailable) {
        // With favoritesAvailable false the seek runs through LISTED_STATIONS, which includes the
        // favourites too.
        return seek(favoritesAvailable ? S_IS_FAVORITE + " = 1" : LISTED_STATIONS, frequencyHz, publicStationID, direction);
    }

    /** Seeks through the favourites the FM tuner can play: on a frequency, not an HD subchannel. */
    @Override
    public StationInfo getFavoriteFMStation(int frequencyHz, int publicStationID, int direction) {
        // frequency > 0 drops stations without a tuner frequency, and subchannel <= 0 drops HD
        // subchannels.
        return seek(S_IS_FAVORITE + " = 1 AND " + S_FREQUENCY + " > 0 AND " + S_SUB_CHANNEL + " <= 0",
                frequencyHz, publicStationID, direction);
    }

    /** Seeks through the stations with a stream, only the favourites for a favourites seek. */
    @Override
    public StationInfo getStreamingStationInfo(int frequencyHz, int publicStationID, boolean favoriteSeek, int direction) {
        // Needs a streamUrl that is neither NULL nor empty. A favourites seek ignores isValid,
        // just as LISTED_STATIONS does for favourites.
        String where = S_STREAM_URL + " IS NOT NULL AND " + S_STREAM_URL + " != '' AND "
                + (favoriteSeek ? S_IS_FAVORITE + " = 1" : LISTED_STATIONS);
        return seek(where, frequencyHz, publicStationID, direction);
    }

    /////////////////////////////////////////////////////////////////////
    // Events and listening history
    /////////////////////////////////////////////////////////////////////

    /** The stations row id of the event's station, stored (unlisted) when it is not there yet. */
    private long stationRowId(StationInfo station) {
        // Opens no transaction itself. putListeningActivityEventRecord calls it inside its own, so
        // a failed event insert also rolls back this station insert.
        Cursor c = db().query(STATIONS, new String[]{S_ID}, stationWhere(station), stationArgs(station), null, null, null, "1");
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = stationValues(station);
        values.put(S_IS_FAVORITE, flag(station.isFavorited));
        values.put(S_IS_LOCAL, flag(station.isLocal));
        // isValid 0 keeps a station known only from an event off the lists, unless it is a
        // favourite.
        values.put(S_IS_VALID, Tables.FALSE);
        return db().insert(STATIONS, null, values);
    }

    /**
     * Stores an event heard on its station and returns its row id, which also becomes the event's
     * eventID. The station's current event is applied on every refresh, so an event with the same
     * UFID as the latest one stored for the station is not stored twice.
     */
    @Override
    public long putListeningActivityEventRecord(NextRadioEventInfo event) throws Exception {
        // A missing station is rejected before anything is written.
        if (event == null || event.stationInfo == null) {
            throw new IllegalArgumentException("An event needs its station to be recorded");
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            long stationRowId = stationRowId(event.stationInfo);
            long eventId = -1;
            // Only the station's newest event is compared.
            Cursor c = db.query(EVENTS, new String[]{E_ID, E_UFID}, E_STATION_ID + " = ?",
                    new String[]{String.valueOf(stationRowId)}, null, null, E_ID + " DESC", "1");
            try {
                // For example, A, B, A on one station stores three rows, while A, A with a UFID
                // stores one. A null UFID never matches, so it always inserts.
                if (c.moveToFirst() && event.UFIDIdentifier != null && event.UFIDIdentifier.equals(c.getString(1))) {
                    eventId = c.getLong(0);
                }
            } finally {
                c.close();
            }
            if (eventId == -1) {
                ContentValues values = new ContentValues();
                values.put(E_UFID, event.UFIDIdentifier);
                values.put(E_ITEM_TYPE, event.itemType);
                // Stored as epoch milliseconds; a missing play time uses now.
                values.put(E_TIMESTAMP, event.timePlayed != null ? event.timePlayed.getTime() : System.currentTimeMillis());
                values.put(E_ARTIST, event.artist);
                values.put(E_ALBUM, event.album);
                values.put(E_TITLE, event.title);
                values.put(E_IMAGE_URL, event.imageURL);
                values.put(E_IMAGE_URL_HIRES, event.imageURLHiRes);
                values.put(E_STATION_ID, stationRowId);
                values.put(E_TRACKING_ID, event.trackingID);
                values.put(E_TE_ID, event.teID);
                values.put(E_CATEGORY, event.category);
                values.put(E_PRIMARY_ACTION, event.primaryAction);
                // insertOrThrow throws on failure, so the transaction ends without success and
                // nothing from this call is kept.
                eventId = db.insertOrThrow(EVENTS, null, values);
            }
            db.setTransactionSuccessful();
            // The id is written back only after success, so a failed insert leaves event.eventID
            // as it was.
            event.eventID = eventId;
            return eventId;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds the event (an activityEvents row id) to the listening history and returns the history
     * row id. Hearing the latest history entry again only moves its time.
     */
    @Override
    public long putListeningHistoryRecord(long eventId, boolean isFromNowPlaying) {
        SQLiteDatabase db = db();
        ContentValues values = new ContentValues();
        // lastheard is set in both branches; the other columns only on insert.
        values.put(ListeningHistoryTable.lastheard, System.currentTimeMillis());
        // Compared against the newest history row of any station, not per station.
        Cursor c = db.query(ListeningHistoryTable.tableName, new String[]{ListeningHistoryTable._id, ListeningHistoryTable.eventID},
                null, null, null, null, ListeningHistoryTable._id + " DESC", "1");
        try {
            // For example, events 7, 7 give one row with a newer lastheard, while 7, 9, 7 give
            // three rows. A repeat keeps the isFromNowPlaying of its first hearing.
            if (c.moveToFirst() && c.getLong(1) == eventId) {
                long historyId = c.getLong(0);
                db.update(ListeningHistoryTable.tableName, values, ListeningHistoryTable._id + " = ?",
                        new String[]{String.valueOf(historyId)});
                return historyId;
            }
        } finally {
            c.close();
        }
        values.put(ListeningHistoryTable.eventID, eventId);
        values.put(ListeningHistoryTable.isFromNowPlaying, flag(isFromNowPlaying));
        return db.insert(ListeningHistoryTable.tableName, null, values);
    }

    /** Marks a history entry as liked (saved) or not; returns the rows changed. */
    @Override
    public int updateListeningHistoryAsFavorite(long historyId, boolean isFavorite) throws Exception {
        ContentValues values = new ContentValues();
        values.put(ListeningHistoryTable.isFavorite, flag(isFavorite));
        // savedDate exists only while an entry is liked. Clearing it on unlike puts the entry last
        // when sorting by savedDate desc, since SQLite sorts NULL lowest.
        if (isFavorite) {
            values.put(ListeningHistoryTable.savedDate, System.currentTimeMillis());
        } else {
            values.putNull(ListeningHistoryTable.savedDate);
        }
        // Returns 0 when no history row has this id.
        return db().update(ListeningHistoryTable.tableName, values, ListeningHistoryTable._id + " = ?",
                new String[]{String.valueOf(historyId)});
    }

    /** The history row id of the latest hearing of the event with this UFID, -1 if none. */
    @Override
    public long getMostRecentEventFromHistory(String ufid) {
        // The appended where needs the query text to have no where clause of its own. A null UFID
        // binds as "" and so matches only an empty stored UFID.
        Cursor c = db().rawQuery(Queries.LISTENINGHISTORY_STATIONS + " where activityEvents.UFIDIdentifier = ? "
                + "order by listeningHistory.lastheard desc limit 1", new String[]{ufid == null ? "" : ufid});
        try {
            // Reads the listeningHistoryID column that the history query selects, through
            // CursorHelper's name lookup.
            return c.moveToFirst() ? new CursorHelper(c).getLong("listeningHistoryID") : -1;
        } finally {
            c.close();
        }
    }

    /** An event from a row of Queries.LISTENINGHISTORY_STATIONS or of activityEvents joined to stations. */
    private static NextRadioEventInfo readEvent(Cursor c) {
        CursorHelper h = new CursorHelper(c);
        NextRadioEventInfo event = new NextRadioEventInfo();
        // The station is read from the same row before the event's own fields.
        event.stationInfo = readStation(c);
        if (has(c, E_UFID)) event.UFIDIdentifier = h.getString(E_UFID);
        if (has(c, E_ITEM_TYPE)) event.itemType = h.getInt(E_ITEM_TYPE);
        if (has(c, E_TIMESTAMP)) event.timePlayed = new Date(h.getLong(E_TIMESTAMP));
        if (has(c, E_ARTIST)) event.artist = h.getString(E_ARTIST);
        if (has(c, E_ALBUM)) event.album = h.getString(E_ALBUM);
        if (has(c, E_TITLE)) event.title = h.getString(E_TITLE);
        if (has(c, E_IMAGE_URL)) event.imageURL = h.getString(E_IMAGE_URL);
        if (has(c, E_IMAGE_URL_HIRES)) event.imageURLHiRes = h.getString(E_IMAGE_URL_HIRES);
        if (has(c, E_TRACKING_ID)) event.trackingID = h.getString(E_TRACKING_ID);
        if (has(c, E_TE_ID)) event.teID = h.getString(E_TE_ID);
        if (has(c, E_CATEGORY)) event.category = h.getString(E_CATEGORY);
        if (has(c, E_PRIMARY_ACTION)) event.primaryAction = h.getString(E_PRIMARY_ACTION);
        // Read only when the query selects these aliases; otherwise eventID and historyID keep
        // their defaults.
        if (has(c, "activityID")) event.eventID = h.getLong("activityID");
        if (has(c, "listeningHistoryID")) event.historyID = h.getLong("listeningHistoryID");
        return event;
    }

    /**
     * The listening history (Queries.LISTENINGHISTORY_STATIONS), newest first unless orderBy names
     * a column of the query: only the stations with these public ids when given, only liked or only
     * disliked entries, only the event with this UFID; at most limit rows when limit > 0.
     */
    @Override
    public ArrayList<NextRadioEventInfo> getListeningHistory(Integer[] publicStationIDs, boolean favoritesOnly,
                                                             boolean dislikedOnly, String ufid, int limit, String orderBy) {
        // "where 1 = 1" lets every filter below start with "and".
        StringBuilder sql = new StringBuilder(Queries.LISTENINGHISTORY_STATIONS).append(" where 1 = 1");
        ArrayList<String> args = new ArrayList<>();
        if (publicStationIDs != null && publicStationIDs.length > 0) {
            sql.append(" and stations.publicStationID in (");
            for (int i = 0; i < publicStationIDs.length; i++) {
                // For example, ids {3, 8} add "in (?, ?)" with args "3" and "8", which keeps the
                // values out of the SQL text.
                sql.append(i == 0 ? "?" : ", ?");
                args.add(String.valueOf(publicStationIDs[i]));
            }
            sql.append(")");
        }
        if (favoritesOnly) {
            sql.append(" and listeningHistory.isFavorite = 1");
        }
        if (dislikedOnly) {
            sql.append(" and listeningHistory.isDisliked = 1");
        }
        if (ufid != null) {
            sql.append(" and activityEvents.UFIDIdentifier = ?");
            args.add(ufid);
        }
        // orderBy is matched against these names before it enters the SQL. Anything else, null
        // included, sorts by lastheard, and the order is always descending.
        List<String> orderColumns = Arrays.asList("lastheard", "savedDate", "timestamp", "title", "artist", "frequency", "callLetters");
        sql.append(" order by ").append(orderColumns.contains(orderBy) ? orderBy : "lastheard").append(" desc");
        if (limit > 0) {
            // limit is an int, so it goes in as a literal; 0 or less means no limit.
            sql.append(" limit ").append(limit);
        }

        ArrayList<NextRadioEventInfo> events = new ArrayList<>();
        Cursor c = db().rawQuery(sql.toString(), args.toArray(new String[0]));
        try {
            while (c.moveToNext()) {
                events.add(readEvent(c));
            }
        } finally {
            c.close();
        }
        return events;
    }

    /** The stored event with this id (its eventID), with its station; null if none. */
    @Override
    public NextRadioEventInfo fetchEvent(long eventId) {
        // The left outer join still returns an event whose station row is gone, with a station
        // left at its defaults. activityEvents._id is aliased activityID so that readEvent sets
        // eventID.
        Cursor c = db().rawQuery("select activityEvents.*, activityEvents._id as activityID, "
                + "stations.publicStationID, stations.frequency, stations.frequencySubChannel, stations.actualFrequencySubChannel, "
                + "stations.callLetters, stations.genre, stations.market, stations.headline, stations.slogan, stations.IsFavorite, "
                + "stations.artistList, stations.endpoint, stations.lastListened, stations.streamType, stations.streamUrl, "
                + "stations.isLocal, stations.deliverType "
                + "from activityEvents left outer join stations on stations._id = activityEvents.stationID "
                + "where activityEvents._id = ?", new String[]{String.valueOf(eventId)});
        try {
            return c.moveToFirst() ? readEvent(c) : null;
        } finally {
            c.close();
        }
    }

    /** Unlikes the saved entries of the event with this UFID, or removes them from the history. */
    @Override
    public void deleteSavedEvent(String ufid, boolean removeFromHistory) {
        // Both modes touch only liked entries, so unliked hearings of the same event stay. The
        // subquery matches every stored copy of the UFID.
        String where = ListeningHistoryTable.isFavorite + " = 1 AND " + ListeningHistoryTable.eventID
                + " IN (SELECT " + E_ID + " FROM " + EVENTS + " WHERE " + E_UFID + " = ?)";
        // A null UFID binds as "" so the statement still runs.
        String[] args = {ufid == null ? "" : ufid};
        if (removeFromHistory) {
            db().delete(ListeningHistoryTable.tableName, where, args);
        } else {
            ContentValues values = new ContentValues();
            values.put(ListeningHistoryTable.isFavorite, Tables.FALSE);
            values.putNull(ListeningHistoryTable.savedDate);
            db().update(ListeningHistoryTable.tableName, values, where, args);
        }
    }

    @Override
    public void clearAllEvents() {
        SQLiteDatabase db = db();
        // Both deletes share one transaction, so history rows are never left pointing at deleted
        // events.
        db.beginTransaction();
        try {
            db.delete(ListeningHistoryTable.tableName, null, null);
            db.delete(EVENTS, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Clears what was heard; liked entries stay. */
    @Override
    public void clearListeningHistory() {
        // Events and stations stay stored.
        db().delete(ListeningHistoryTable.tableName, ListeningHistoryTable.isFavorite + " = 0", null);
    }

    /////////////////////////////////////////////////////////////////////
    // Genres and artists
    /////////////////////////////////////////////////////////////////////

    private static GenreArtist readGenreArtist(Cursor c) {
        CursorHelper h = new CursorHelper(c);
        GenreArtist item = new GenreArtist();
        // Every column is read without a NULL check; getGenres selects all columns.
        item.setID(h.getInt(GenreArtistTable.genreArtistID));
        item.setName(h.getString(GenreArtistTable.name));
        item.imageURL = h.getString(GenreArtistTable.imageURL);
        item.setFavorited(h.getBoolean(GenreArtistTable.isFavorited));
        return item;
    }

    /** Stores the server's genres; a genre already stored keeps its favourite flag. */
    @Override
    public void saveGenres(ArrayList<GenreArtist> genres) {
        // A null list stores nothing; the whole list commits in one transaction.
        if (genres == null) return;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (GenreArtist genre : genres) {
                ContentValues values = new ContentValues();
                values.put(GenreArtistTable.name, genre.name);
                values.put(GenreArtistTable.imageURL, genre.imageURL);
                // The update touches only name and image, so a stored genre's favourite flag
                // survives a refresh.
                int rows = db.update(GenreArtistTable.tableName, values,
                        GenreArtistTable.genreArtistID + " = ? AND " + GenreArtistTable.type + " = ?",
                        new String[]{String.valueOf(genre.getID()), TYPE_GENRE});
                // Only a genre not stored yet takes the server's favourite flag and a createTime.
                if (rows == 0) {
                    values.put(GenreArtistTable.genreArtistID, genre.getID());
                    values.put(GenreArtistTable.type, TYPE_GENRE);
                    values.put(GenreArtistTable.isFavorited, flag(genre.isFavorited()));
                    values.put(GenreArtistTable.createTime, System.currentTimeMillis());
                    db.insert(GenreArtistTable.tableName, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public ArrayList<GenreArtist> getGenres() {
        ArrayList<GenreArtist> genres = new ArrayList<>();
        // In insertion order (_id).
        Cursor c = db().query(GenreArtistTable.tableName, null, GenreArtistTable.type + " = ?",
                new String[]{TYPE_GENRE}, null, null, GenreArtistTable._id);
        try {
            while (c.moveToNext()) {
                genres.add(readGenreArtist(c));
            }
        } finally {
            c.close();
        }
        return genres;
    }

    /** The genres of the listed stations, for the live guide's genre filter. */
    @Override
    public Observable<List<FiltersSubCategories>> getFilterGenreList() {
        return Observable.fromCallable(() -> {
            List<FiltersSubCategories> filters = new ArrayList<>();
            // A distinct query: each genre once, alphabetical, taken only from listed stations
            // with a non-empty genre.
            Cursor c = db().query(true, STATIONS, new String[]{S_GENRE},
                    LISTED_STATIONS + " AND " + S_GENRE + " IS NOT NULL AND " + S_GENRE + " != ''",
                    null, null, null, S_GENRE, null);
            try {
                while (c.moveToNext()) {
                    filters.add(new FiltersSubCategories(c.getString(0), false));
                }
            } finally {
                c.close();
            }
            return filters;
        });
    }

    /**
     * The favourite genres and artists picked while onboarding, as two comma separated id lists:
     * [0] the genres, [1] the artists (the two lists recommended stations are asked for).
     */
    @Override
    public ArrayList<String> getOnBoardingFavStations() {
        ArrayList<String> ids = new ArrayList<>();
        // Always two entries, the genre list first, even when a list is empty.
        for (String type : new String[]{TYPE_GENRE, TYPE_ARTIST}) {
            StringBuilder list = new StringBuilder();
            Cursor c = db().query(GenreArtistTable.tableName, new String[]{GenreArtistTable.genreArtistID},
                    GenreArtistTable.type + " = ? AND " + GenreArtistTable.isFavorited + " = 1",
                    new String[]{type}, null, null, GenreArtistTable._id);
            try {
                while (c.moveToNext()) {
                    // For example, favourite genres 3 and 12 and no artists give ["3,12", ""].
                    if (list.length() > 0) list.append(",");
                    list.append(c.getInt(0));
                }
            } finally {
                c.close();
            }
            ids.add(list.toString());
        }
        return ids;
    }

    /**
     * Marks a genre or artist as favourite or not. A stored genre with the same id and name is
     * updated; anything else is an artist (artists are not stored until picked).
     */
    @Override
    public void updatePersonalizeElement(GenreArtist item, boolean isFavorite) {
        SQLiteDatabase db = db();
        ContentValues values = new ContentValues();
        values.put(GenreArtistTable.isFavorited, flag(isFavorite));
        String id = String.valueOf(item.getID());
        // A null name binds as "" so the first update can still run; it then matches only a genre
        // stored with an empty name.
        String name = item.name == null ? "" : item.name;
        // Tries, in order, the genre with this id and name, then the artist with this id, then
        // inserts an artist row. For example, id 5 named "Jazz" stored as a genre updates that
        // row, while id 5 under any other name goes on to the artists.
        int rows = db.update(GenreArtistTable.tableName, values, GenreArtistTable.genreArtistID + " = ? AND "
                + GenreArtistTable.type + " = ? AND " + GenreArtistTable.name + " = ?", new String[]{id, TYPE_GENRE, name});
        if (rows == 0) {
            rows = db.update(GenreArtistTable.tableName, values, GenreArtistTable.genreArtistID + " = ? AND "
                    + GenreArtistTable.type + " = ?", new String[]{id, TYPE_ARTIST});
        }
        // The artist row is inserted even when isFavorite is false, then with isFavorited 0.
        if (rows == 0) {
            values.put(GenreArtistTable.genreArtistID, item.getID());
            values.put(GenreArtistTable.name, item.name);
            values.put(GenreArtistTable.imageURL, item.imageURL);
            values.put(GenreArtistTable.type, TYPE_ARTIST);
            values.put(GenreArtistTable.createTime, System.currentTimeMillis());
            db.insert(GenreArtistTable.tableName, null, values);
        }
    }

    /** Whether the genre or artist (type TYPE_GENRE or TYPE_ARTIST) with this id is a favourite. */
    @Override
    public boolean isGenreIdAvailable(int genreArtistID, String type) {
        // Both an unstored id and an unfavourited one give false; a null type binds as "".
        Cursor c = db().query(GenreArtistTable.tableName, new String[]{GenreArtistTable._id},
                GenreArtistTable.genreArtistID + " = ? AND " + GenreArtistTable.type + " = ? AND "
                        + GenreArtistTable.isFavorited + " = 1",
                new String[]{String.valueOf(genreArtistID), type == null ? "" : type}, null, null, null, "1");
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Reporting
    /////////////////////////////////////////////////////////////////////

    @Override
    public String getNewBatchId() {
        // Nothing is stored; the id takes effect only when passed to updateBatchId.
        return UUID.randomUUID().toString();
    }

    /** The batch id given to the table's rows waiting to be sent, null if none. */
    @Override
    public String getBatchId(String tableName) {
        // The table name is concatenated into the SQL, so any name outside BATCHED_TABLES returns
        // null without a query.
        if (!BATCHED_TABLES.contains(tableName)) return null;
        // Takes the lowest _id with a batch, so when several batches wait the oldest is returned.
        Cursor c = db().query(tableName, new String[]{"batchID"}, "batchID IS NOT NULL", null, null, null, "_id", "1");
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Puts the table's rows not yet in a batch (closed ones for station reporting) into this batch. */
    @Override
    public void updateBatchId(String tableName, String batchId) {
        // Names outside BATCHED_TABLES are ignored.
        if (!BATCHED_TABLES.contains(tableName)) return;
        ContentValues values = new ContentValues();
        values.put("batchID", batchId);
        String where = "batchID IS NULL";
        // An open listening span stays out of the batch and keeps collecting.
        if (StationReportingTable.tableName.equals(tableName)) {
            where += " AND " + StationReportingTable.isClosed + " = 1";
        }
        // Rows already stamped keep their batch; only unstamped rows are claimed.
        db().update(tableName, values, where, null);
    }

    /**
     * Opens a listening span on the station, closing the span of another station. While the same
     * station stays on, the span follows its current event (the payload's values).
     */
    @Override
    public void updateStationReporting(int publicStationID, ActionPayload payload) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Only the newest span decides whether to continue it or start a new one.
            Cursor c = db.query(StationReportingTable.tableName,
                    new String[]{StationReportingTable._id, StationReportingTable.publicStationID, StationReportingTable.isClosed},
                    null, null, null, null, StationReportingTable._id + " DESC", "1");
            Integer previousStationID = null;
            try {
                if (c.moveToFirst()) {
                    previousStationID = c.getInt(1);
                    // Same station with its span still open: the payload's current values replace
                    // the span's, and no new span starts.
                    if (c.getInt(2) == Tables.FALSE && c.getInt(1) == publicStationID) {
                        if (payload != null) {
                            db.update(StationReportingTable.tableName, listeningValues(payload), StationReportingTable._id + " = ?",
                                    new String[]{String.valueOf(c.getLong(0))});
                        }
                        // Marked successful before the early return; the finally block still ends
                        // the transaction, which commits it.
                        db.setTransactionSuccessful();
                        return;
                    }
                }
            } finally {
                c.close();
            }
            // Closes every open span, not only the newest, so at most one span is open after the
            // insert.
            closeOpenStationReporting(db, false);
            // Without a payload the span carries only times and station ids.
            ContentValues values = payload != null ? listeningValues(payload) : new ContentValues();
            values.put(StationReportingTable.startTime, now());
            values.put(StationReportingTable.publicStationID, publicStationID);
            // The newest span's station, closed or open, and null for the first span ever. For
            // example, with 40 open, tuning 55 closes 40 and records 40 as previous.
            values.put(StationReportingTable.previousPublicStationID, previousStationID);
            values.put(StationReportingTable.isClosed, Tables.FALSE);
            db.insert(StationReportingTable.tableName, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues listeningValues(ActionPayload payload) {
        ContentValues values = new ContentValues();
        values.put(StationReportingTable.type, payload.mListenType);
        values.put(StationReportingTable.trackID, payload.mTrackingID);
        values.put(StationReportingTable.source_type, payload.mSourceId);
        values.put(StationReportingTable.market, payload.mMarket);
        // lastUFID follows the current event, rewritten on each same-station call.
        values.put(StationReportingTable.lastUFID, payload.mUFID);
        return values;
    }

    private static void closeOpenStationReporting(SQLiteDatabase db, boolean updateOnly) {
        ContentValues values = new ContentValues();
        values.put(StationReportingTable.endTime, now());
        if (!updateOnly) {
            values.put(StationReportingTable.isClosed, Tables.TRUE);
        }
        // Touches every row with isClosed 0. updateOnly keeps those rows open and only moves
        // endTime to now.
        db.update(StationReportingTable.tableName, values, StationReportingTable.isClosed + " = 0", null);
    }

    /** Ends the open listening span now; with updateOnly it stays open and only its end moves. */
    @Override
    public void closeOpenStationReporting(boolean updateOnly) {
        closeOpenStationReporting(db(), updateOnly);
    }

    @Override
    public void clearStationReporting() {
        // Drops open and closed spans, batched or not.
        db().delete(StationReportingTable.tableName, null, null);
    }

    @Override
    public ArrayList<String[]> getStationReporting(String batchId) {
        // Closed spans only; a null id returns the closed spans not yet in a batch.
        return readRows(StationReportingTable.tableName, StationReportingTable.isClosed + " = 1 AND "
                + batchWhere(StationReportingTable.batchID, batchId), batchArgs(batchId));
    }

    @Override
    public void clearClosedStationReporting(String batchId) {
        // Same filter as getStationReporting, so the open span is never deleted here.
        db().delete(StationReportingTable.tableName, StationReportingTable.isClosed + " = 1 AND "
                + batchWhere(StationReportingTable.batchID, batchId), batchArgs(batchId));
    }

    /** The first call opens this adapter's app session, later calls move its end time. */
    @Override
    public void recordAppSession() {
        ContentValues values = new ContentValues();
        values.put(AppSessionTable.endTime, now());
        // Matches this adapter's session only, so a new DatabaseAdapter starts a new row.
        int rows = db().update(AppSessionTable.tableName, values, AppSessionTable.uniqueId + " = ?", new String[]{mAppSessionId});
        if (rows == 0) {
            values.put(AppSessionTable.uniqueId, mAppSessionId);
            // On the first call, start and end take the same now() value.
            values.put(AppSessionTable.startTime, values.getAsString(AppSessionTable.endTime));
            db().insert(AppSessionTable.tableName, null, values);
        }
    }

    @Override
    public void clearAppSessionData(String batchId) {
        clearBatch(AppSessionTable.tableName, batchId);
    }

    @Override
    public ArrayList<String[]> getAppSessionData(String batchId) {
        return getBatch(AppSessionTable.tableName, batchId);
    }

    /** A stream's offset lookup (the tracking id found for it). */
    @Override
    public void recordStreamOffset(String streamingSource, String trackingID) {
        // Each call adds a row; nothing is merged.
        ContentValues values = new ContentValues();
        values.put(StreamOffsetTable.streamingSource, streamingSource);
        values.put(StreamOffsetTable.trackingID, trackingID);
        values.put(StreamOffsetTable.createTime, now());
        db().insert(StreamOffsetTable.tableName, null, values);
    }

    @Override
    public void clearStreamOffsets(String batchId) {
        clearBatch(StreamOffsetTable.tableName, batchId);
    }

    @Override
    public ArrayList<String[]> getStreamOffsets(String batchId) {
        return getBatch(StreamOffsetTable.tableName, batchId);
    }

    /** The server clock's offset, with the device's UTC time it was taken at. */
    @Override
    public void recordUtcOffset(String serverOffset) {
        ContentValues values = new ContentValues();
        values.put(UTCOffsetTable.serverOffset, serverOffset);
        values.put(UTCOffsetTable.deviceUTCTime, now());
        db().insert(UTCOffsetTable.tableName, null, values);
    }

    @Override
    public void clearUtcOffsetData(String batchId) {
        clearBatch(UTCOffsetTable.tableName, batchId);
    }

    @Override
    public ArrayList<String[]> getUtcOffsetData(String batchId) {
        return getBatch(UTCOffsetTable.tableName, batchId);
    }

    /** A search: its text, how many results it had and the station picked from them. */
    @Override
    public void recordSearchQuery(String searchString, int searchResults, int stationID) {
        ContentValues values = new ContentValues();
        values.put(SearchQueryTable.searchString, searchString);
        values.put(SearchQueryTable.searchResults, searchResults);
        values.put(SearchQueryTable.stationID, stationID);
        values.put(SearchQueryTable.createTime, now());
        db().insert(SearchQueryTable.tableName, null, values);
    }

    @Override
    public void clearSearchQuries(String batchId) {
        clearBatch(SearchQueryTable.tableName, batchId);
    }

    @Override
    public ArrayList<String[]> getSearchQuries(String batchId) {
        return getBatch(SearchQueryTable.tableName, batchId);
    }

    /**
     * Shared by both impression tables; each call stamps create_time with now().
     */
    private static ContentValues impressionValues(ActionPayload payload) {
        ContentValues values = new ContentValues();
        values.put(I_TRACKING_ID, payload.mTrackingID);
        values.put(I_TE_ID, payload.mTEID);
        values.put(I_CARD_TRACKING_ID, payload.mCardTrackingID);
        values.put(I_UFID, payload.mUFID);
        values.put(I_STATION_ID, payload.mStationID);
        values.put(I_SOURCE, payload.mSourceId);
        values.put(I_LISTEN_TYPE, payload.mListenType);
        values.put(I_MARKET, payload.mMarket);
        values.put(I_ITEM_TYPE, payload.mItemType);
        values.put(I_CREATE_TIME, now());
        return values;
    }

    @Override
    public void recordVisualImpression(ActionPayload payload) {
        // A null payload records nothing.
        if (payload == null) return;
        db().insert(VISUAL_IMPRESSION, null, impressionValues(payload));
    }

    @Override
    public void clearVisualImpressionData(String batchId) {
        clearBatch(VISUAL_IMPRESSION, batchId);
    }

    @Override
    public ArrayList<String[]> getVisualImpressionData(String batchId) {
        return getBatch(VISUAL_IMPRESSION, batchId);
    }

    @Override
    public void recordActionImpression(ActionPayload payload, int action, int source) {
        if (payload == null) return;
        ContentValues values = impressionValues(payload);
        // Only action impressions fill the action column.
        values.put(I_ACTION, action);
        // Replaces the payload's source that impressionValues put, so the source passed in wins.
        values.put(I_SOURCE, source);
        db().insert(ACTION_IMPRESSION, null, values);
    }

    @Override
    public void clearImpressionData(String batchId) {
        clearBatch(ACTION_IMPRESSION, batchId);
    }

    @Override
    public ArrayList<String[]> getImpressionData(String batchId) {
        return getBatch(ACTION_IMPRESSION, batchId);
    }

    @Override
    public void putLocationData(int action, int source, String latitude, String longitude, String hAccuracy,
                                String ipAddress, String locSpeed) {
        ContentValues values = new ContentValues();
        values.put(LocationTrackingTable.action, action);
        values.put(LocationTrackingTable.source, source);
        values.put(LocationTrackingTable.latitude, latitude);
        values.put(LocationTrackingTable.longitude, longitude);
        values.put(LocationTrackingTable.hAccuracy, hAccuracy);
        values.put(LocationTrackingTable.ipAddress, ipAddress);
        values.put(LocationTrackingTable.locSpeed, locSpeed);
        values.put(LocationTrackingTable.createTime, now());
        db().insert(LocationTrackingTable.tableName, null, values);
    }

    @Override
    public void clearLocationData(String batchId) {
        clearBatch(LocationTrackingTable.tableName, batchId);
    }

    @Override
    public ArrayList<String[]> getLocationTrackData(String batchId) {
        return getBatch(LocationTrackingTable.tableName, batchId);
    }

    /**
     * A stream connection's outcome: failure_type is 0 for "OK" and 1 for a failure, whose kind
     * ("ERROR", "TIMEOUT", "NO_CONNECTION") is failure_type_string.
     */
    @Override
    public void reportStreamConnection(String streamingSource, String failureType, int source) {
        ContentValues values = new ContentValues();
        values.put(StreamFailureTable.streamingSource, streamingSource);
        // For example, "OK" stores 0, "TIMEOUT" stores 1, and a null type also stores 1.
        values.put(StreamFailureTable.failureType, "OK".equals(failureType) ? 0 : 1);
        values.put(StreamFailureTable.failureTypeString, failureType);
        values.put(StreamFailureTable.source, source);
        values.put(StreamFailureTable.createTime, now());
        db().insert(StreamFailureTable.tableName, null, values);
    }

    @Override
    public void clearStreamFailures(String batchId) {
        clearBatch(StreamFailureTable.tableName, batchId);
    }

    @Override
    public ArrayList<String[]> getStreamFailures(String batchId) {
        return getBatch(StreamFailureTable.tableName, batchId);
    }

    /////////////////////////////////////////////////////////////////////
    // News feed
    /////////////////////////////////////////////////////////////////////

    private static Long time(Date date) {
        // A null date becomes a NULL column rather than 0.
        return date == null ? null : date.getTime();
    }

    /**
     * Stores the items, matched on their id. The read, deleted and notified flags are local: an
     * item that does not set one (null) keeps the stored value. Returns the items stored.
     */
    @Override
    public long putNewsFeed(List<NewsItem> newsItems) {
        long stored = 0;
        if (newsItems == null) return stored;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (NewsItem item : newsItems) {
                // Items without an id are skipped and not counted.
                if (item == null || item.getId() == null) continue;
                ContentValues values = new ContentValues();
                values.put(N_BODY, item.getBody());
                values.put(N_CTA_DATA, item.getCallToActionData());
                values.put(N_CTA_IMAGE, item.getCallToActionImageUrl());
                values.put(N_CTA_TEXT, item.getCallToActionText());
                values.put(N_CTA_TYPE, item.getCallToActionType());
                // Stored by enum name. readNewsItem turns it back with valueOf, which throws for a
                // name the enum no longer has.
                values.put(N_CARD_TYPE, item.getCardType() == null ? null : item.getCardType().name());
                values.put(N_CREATED_AT, time(item.getCreatedAt()));
                values.put(N_EXPIRES_AT, time(item.getExpiresAt()));
                values.put(N_IMAGE_URL, item.getImageUrl());
                values.put(N_ICON_URL, item.getIconUrl());
                values.put(N_NEWS_TYPE, item.getNewsType());
                values.put(N_NEWS_TYPE_TEXT, item.getNewsTypeText());
                values.put(N_SUB_BODY, item.getSubBody());
                values.put(N_SUBTITLE, item.getSubtitle());
                values.put(N_TITLE, item.getTitle());
                values.put(N_TRACKING_ID, item.getTrackingId());
                // A null flag is left out of values, so an update keeps the stored flag and an
                // insert leaves it NULL.
                if (item.hasBeenRead() != null) values.put(N_IS_READ, flag(item.hasBeenRead()));
                if (item.getHasBeenDeleted() != null) values.put(N_IS_DELETED, flag(item.getHasBeenDeleted()));
                if (item.getHasBeenNotified() != null) values.put(N_IS_NOTIFIED, flag(item.getHasBeenNotified()));
                // Update first, because the UNIQUE newsID would make a plain insert of a known
                // item fail.
                int rows = db.update(NEWS_FEED, values, N_NEWS_ID + " = ?", new String[]{item.getId()});
                if (rows == 0) {
                    values.put(N_NEWS_ID, item.getId());
                    db.insert(NEWS_FEED, null, values);
                }
                // Counts updated and inserted items alike.
                stored++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return stored;
    }

    private static NewsItem readNewsItem(Cursor c) {
        CursorHelper h = new CursorHelper(c);
        NewsItem item = new NewsItem();
        item.setId(h.getString(N_NEWS_ID));
        item.setBody(h.getString(N_BODY));
        item.setCallToActionData(h.getString(N_CTA_DATA));
        item.setCallToActionImageUrl(h.getString(N_CTA_IMAGE));
        item.setCallToActionText(h.getString(N_CTA_TEXT));
        item.setCallToActionType(h.getString(N_CTA_TYPE));
        if (has(c, N_CARD_TYPE)) item.setCardType(NewsItem.Type.valueOf(h.getString(N_CARD_TYPE)));
        if (has(c, N_CREATED_AT)) item.setCreatedAt(new Date(h.getLong(N_CREATED_AT)));
        if (has(c, N_EXPIRES_AT)) item.setExpiresAt(new Date(h.getLong(N_EXPIRES_AT)));
        item.setImageUrl(h.getString(N_IMAGE_URL));
        item.setIconUrl(h.getString(N_ICON_URL));
        item.setNewsType(h.getString(N_NEWS_TYPE));
        item.setNewsTypeText(h.getString(N_NEWS_TYPE_TEXT));
        item.setSubBody(h.getString(N_SUB_BODY));
        item.setSubtitle(h.getString(N_SUBTITLE));
        item.setTitle(h.getString(N_TITLE));
        item.setTrackingId(h.getString(N_TRACKING_ID));
        if (has(c, N_IS_READ)) item.setHasBeenRead(h.getBoolean(N_IS_READ));
        // Only a true flag is applied, through setAsDeleted.
        if (has(c, N_IS_DELETED) && h.getBoolean(N_IS_DELETED)) item.setAsDeleted();
        if (has(c, N_IS_NOTIFIED)) item.setHasBeenNotified(h.getBoolean(N_IS_NOTIFIED));
        return item;
    }

    /** The items not deleted and not expired, newest first. */
    private List<NewsItem> queryNewsFeed(String where, String[] args) {
        List<NewsItem> items = new ArrayList<>();
        // NULL counts as not deleted, since the flags stay NULL until something sets them.
        String notDeleted = "(" + N_IS_DELETED + " IS NULL OR " + N_IS_DELETED + " = 0)";
        // The caller's where is joined with AND, and its args bind only its own placeholders.
        Cursor c = db().query(NEWS_FEED, null, notDeleted + (where == null ? "" : " AND " + where), args,
                null, null, N_CREATED_AT + " DESC");
        try {
            while (c.moveToNext()) {
                NewsItem item = readNewsItem(c);
                // Expiry is checked in Java by hasNotYetExpired, so expired rows are read and
                // skipped but stay stored.
                if (item.hasNotYetExpired()) {
                    items.add(item);
                }
            }
        } finally {
            c.close();
        }
        return items;
    }

    @Override
    public List<NewsItem> fetchNewsFeed() {
        return queryNewsFeed(null, null);
    }

    /** Emergency alerts not yet shown as a notification. */
    @Override
    public List<NewsItem> fetchUnNotifiedNewsFeedAlerts() {
        // A NULL isNotified counts as not yet notified.
        return queryNewsFeed(N_CARD_TYPE + " = ? AND (" + N_IS_NOTIFIED + " IS NULL OR " + N_IS_NOTIFIED + " = 0)",
                new String[]{NewsItem.Type.EMERGENCY.name()});
    }

    /** The item stays stored as deleted, so the next feed download does not bring it back. */
    @Override
    public void deleteItemFromNewsFeed(NewsItem newsItem) {
        if (newsItem == null || newsItem.getId() == null) return;
        ContentValues values = new ContentValues();
        values.put(N_IS_DELETED, Tables.TRUE);
        // Leaves the row in place. putNewsFeed keeps isDeleted unless a download sets it, which is
        // what keeps the item hidden.
        db().update(NEWS_FEED, values, N_NEWS_ID + " = ?", new String[]{newsItem.getId()});
    }

    @Override
    public void clearNewsFeed() {
        // Removes the deleted markers too, so a later download stores those items again as new.
        db().delete(NEWS_FEED, null, null);
    }

    @Override
    public void recordNewsFeedReportData(NewsItem newsItem, int action, int source) {
        // A null item records nothing. The row waits with a NULL batchID until updateBatchId
        // claims it.
        if (newsItem == null) return;
        ContentValues values = new ContentValues();
        values.put(NR_NEWS_ID, newsItem.getId());
        values.put(NR_TRACKING_ID, newsItem.getTrackingId());
        values.put(NR_ACTION, action);
        values.put(NR_SOURCE, source);
        values.put(NR_CREATE_TIME, now());
        db().insert(NEWS_FEED_REPORTING, null, values);
    }
}
