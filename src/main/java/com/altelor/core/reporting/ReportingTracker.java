/*
 * Collects listening and usage rows through a database adapter and uploads them in batches through
 * a web service client. Callers set both dependencies with init, then drive listening spans with
 * startedListeningTo and stop. startAppSession runs a one-minute timer that records the session,
 * extends the open span while listening, and triggers doReport every 30 ticks. doReport tags
 * waiting rows with a new batch id, then each table's send posts one batch and deletes its rows
 * only when the client reports success.
 */
package com.altelor.core.reporting;

import com.altelor.core.dependencies.IDatabaseAdapter;
import com.altelor.core.interfaces.ITagStationAPIClient;
import com.altelor.core.objects.ActionPayload;
import com.altelor.nextradio.UserState;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.AppUsageProperties;

import com.altelor.sdk.androidSDK.data.DatabaseAdapter;
import com.altelor.sdk.androidSDK.data.schema.tables.AppSessionTable;
import com.altelor.sdk.androidSDK.data.schema.tables.LocationTrackingTable;
import com.altelor.sdk.androidSDK.data.schema.tables.SearchQueryTable;
import com.altelor.sdk.androidSDK.data.schema.tables.StationReportingTable;
import com.altelor.sdk.androidSDK.data.schema.tables.StreamFailureTable;
import com.altelor.sdk.androidSDK.data.schema.tables.StreamOffsetTable;
import com.altelor.sdk.androidSDK.data.schema.tables.UTCOffsetTable;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * One shared instance holds the running flag, current station and tick count between timer ticks
 * and caller events.
 */
public class ReportingTracker
{
    public static int ACTION_SOURCE_TYPE_DEFAULT = 5;
    public static int SOURCE_NOW_DEFAULT = 6;
    public static String FROM_WHERE = "Now Playing";
    public static boolean stopVisualReport = false;

    public static final int SOURCE_NOW_PLAYING = 1;
    public static final int SOURCE_LISTENINGHIST = 2;
    public static final int SOURCE_WIDGET = 4;
    public static final int SOURCE_GRID = 5;
    public static final int SOURCE_CARD = 6;
    public static final int SOURCE_BASICTUNER = 7;
    public static final int SOURCE_GENREGUIDE = 8;
    public static final int SOURCE_FAVORITES = 9;
    public static final int SOURCE_NEWSFEED = 10;
    public static final int SOURCE_NOW_STATION = 11;
    public static final int SOURCE_NOW_RECENT = 12;
    public static final int SOURCE_SEARCH = 13;


    public static final int MARKET_LOCAL = 1;
    public static final int MARKET_NONLOCAL = 2;

    /**
     * Output codes returned by getAudioOutPutType: headphones 1, speaker 2, bluetooth 3; the
     * lookup returns 0 when it throws.
     */
    private static final int OUTPUT_HEADPHONES = 0x01, OUTPUT_SPEAKER = 0x02;
    public static final int OUTPUT_BLUETOOTH = 3;

    private static int NO_LISTENING_STATE = -1;


    private static ReportingTracker _instance;


    // objects that hold custom action values.
    private ActionPayload mActionPayload;

    // database adapter for saving our reporting data
    private IDatabaseAdapter mDataAdapter;

    // Whether or not reporting is running
    private boolean mIsRunning = false;

    // ID of the most recently recorded asset
    private String mLastRecordedTeID;

    // Web service client used to send the reports.
    private ITagStationAPIClient mWebServiceClient;

    private int mItemType = -1;

    // are we reporting data
    private boolean mIsReportingEnabled = true;


    /**
     * Station currently being heard, -1 until the first startedListeningTo; the minute timer reads
     * it when extending the open span.
     */
    private static int publicStationId = -1;
    /**
     * Station of the last row written by createListeningData; updateListeningData only extends the
     * span when the timer's station matches it.
     */
    private int mPreviousStationId;
    /**
     * True when startedListeningTo repeats the station already playing;
     * closeStationListeningReport passes it so the span is extended, not ended.
     */
    private boolean updateListeningReport;

    public static final int ACTION_SAVED = 2;
    public static final int ACTION_BUYMP3 = 3;
    public static final int ACTION_CALENDAR = 4;
    public static final int ACTION_VIEWCOUPON = 5;
    public static final int ACTION_SHARE = 6;
    public static final int ACTION_MAP = 8;
    public static final int ACTION_PHONE = 9;
    public static final int ACTION_TEXT = 10;
    public static final int ACTION_LIKE = 11;
    public static final int ACTION_WEB = 12;
    public static final int ACTION_DISLIKE = 14;

    public static final int ACTION_FOCUS = 20;

    public static final int ACTION_HEARD = 19;

    public static final int TYPE_FM = 1;
    public static final int TYPE_STREAM = 2;

    public static final int ACTION_INTENRAL_VIEW_EVENT = 17;
    public static final int ACTION_INTENRAL_VIEW_RECENTLY_PLAYED = 16;
    public static final int ACTION_STATION_FAVORITED = 13;

    // disposables for the reporting calls.
    private final CompositeDisposable disposables = new CompositeDisposable();

    // disposables for the app session updates.
    private final CompositeDisposable sessionDisposable = new CompositeDisposable();

    private String audioTypeName;


    /**
     * Set by isWithTesting; sendReportingData then blocks on the calling thread instead of using
     * the io scheduler.
     */
    private boolean byPassTestCase;
    private int reportSendTimeTicker = 0;



    // singleton.
    private ReportingTracker()
    {
    }

    public static ReportingTracker getInstance()
    {
        if (_instance == null)
        {
            _instance = new ReportingTracker();
        }
        return _instance;
    }


    /**
     * Until both the client and the adapter are non-null, doReport returns without sending
     * anything.
     */
    public void init(ITagStationAPIClient webServiceClient, IDatabaseAdapter dataAdapter)
    {
        mWebServiceClient = webServiceClient;
        mDataAdapter = dataAdapter;
    }

    public void isWithTesting()
    {
        byPassTestCase = true;
    }



    /**
     * The station and the running flag are set before the open report is closed; with no adapter
     * the close is skipped. Heard on while running, the station keeps its open span.
     */
    public void startedListeningTo(int stationID)
    {
        // Computed before publicStationId and mIsRunning change, so it compares against the
        // previous call: running on 7, then startedListeningTo(7) gives true;
        // startedListeningTo(8) or a first call gives false.
        setUpdateListeningReport(mIsRunning && stationID == publicStationId);
        // what station is starting to be heard.
        publicStationId = stationID;
        mIsRunning = true;

        // The previous span is handled before createListeningData writes the row for the new
        // station.
        closeStationListeningReport();
        createListeningData(stationID);
    }


    // counts ticks and sends a report every 30 ticks
    private void reportDataByInterval()
    {
        // Returns before the increment, so while reporting is disabled the count freezes and
        // resumes from the same value.
        if (!mIsReportingEnabled)
        {
            return;
        }

        // The first tick fires at minute 0, so calls at minutes 0–29 raise the count to 30. The
        // call at minute 30 resets it, reports and leaves it at 1, so the next report falls at
        // minute 60.
        if (reportSendTimeTicker == 30)
        {
            reportSendTimeTicker = 0;
            doReport();
        }

        reportSendTimeTicker++;
    }


    public void registerDb(IDatabaseAdapter adapter)
    {
        mDataAdapter = adapter;
    }


    public boolean getIsRunning()
    {
        return mIsRunning;
    }


    /**
     * Puts every row waiting to be sent into a new batch, then sends each table's oldest batch;
     * a batch's rows are deleted once the server took them.
     */
    public synchronized void doReport()
    {
        // Every send method dereferences both, so with either missing nothing is tagged or sent.
        if (mWebServiceClient == null || mDataAdapter == null)
        {
            return;
        }
        // Tagging runs before the sends so each getBatchId call can find the rows just grouped.
        updateWithBatchId(mDataAdapter.getNewBatchId());

        sendListeningReportData();
        sendAppSessionReportData();
        sendImpressionReportData();
        sendVisualImpressionReportData();
        sendSearchQueryReportingData();
        sendStreamFailureReportingData();
        sendStreamOffsetReportingData();
        sendFavReportData();
        sendUtcOffset();
        sendLocationReportData();
    }

    private void createListeningData(int stationID)
    {
        // With no adapter, nothing is written and mPreviousStationId keeps its old value, so the
        // timer will not extend a span for this station.
        if (mDataAdapter != null)
        {
            mPreviousStationId = stationID;
            mDataAdapter.updateStationReporting(stationID, mActionPayload);
        }
    }

    // moves the open span's end to now
    private void updateListeningData(int stationID)
    {
        // The match check keeps the timer from moving a span when publicStationId differs from the
        // station last written, e.g. when the adapter was set only after startedListeningTo ran.
        if (mDataAdapter != null && stationID == mPreviousStationId)
        {
            mDataAdapter.closeOpenStationReporting(true);
        }
    }

    private void closeStationListeningReport()
    {
        if (mDataAdapter != null)
        {
            // With the update flag (set by startedListeningTo for the same station) the span
            // stays open and only its end moves.
            mDataAdapter.closeOpenStationReporting(isUpdateListeningReport());
        }
    }

    private void sendAppSessionReportData()
    {
        // The same batch id feeds both the fetch and the clear, so only the rows that were sent
        // get deleted.
        final String batchId = mDataAdapter.getBatchId(AppSessionTable.tableName);
        sendReportingData("appSession", mDataAdapter.getAppSessionData(batchId), batchId,
                Completable.fromAction(() -> mDataAdapter.clearAppSessionData(batchId)));
    }

    private void sendListeningReportData()
    {
        final String batchId = mDataAdapter.getBatchId(StationReportingTable.tableName);
        sendReportingData("listening", mDataAdapter.getStationReporting(batchId), batchId,
                Completable.fromAction(() -> mDataAdapter.clearClosedStationReporting(batchId)));
    }

    private void sendImpressionReportData()
    {
        final String batchId = mDataAdapter.getBatchId(DatabaseAdapter.ACTION_IMPRESSION);
        sendReportingData("impression", mDataAdapter.getImpressionData(batchId), batchId,
                Completable.fromAction(() -> mDataAdapter.clearImpressionData(batchId)));
    }

    private void sendVisualImpressionReportData()
    {
        final String batchId = mDataAdapter.getBatchId(DatabaseAdapter.VISUAL_IMPRESSION);
        sendReportingData("visualImpression", mDataAdapter.getVisualImpressionData(batchId), batchId,
                Completable.fromAction(() -> mDataAdapter.clearVisualImpressionData(batchId)));
    }

    private void sendSearchQueryReportingData()
    {
        final String batchId = mDataAdapter.getBatchId(SearchQueryTable.tableName);
        sendReportingData("searchQuery", mDataAdapter.getSearchQuries(batchId), batchId,
                Completable.fromAction(() -> mDataAdapter.clearSearchQuries(batchId)));
    }

    private void sendStreamFailureReportingData()
    {
        final String batchId = mDataAdapter.getBatchId(StreamFailureTable.tableName);
        sendReportingData("streamFailure", mDataAdapter.getStreamFailures(batchId), batchId,
                Completable.fromAction(() -> mDataAdapter.clearStreamFailures(batchId)));
    }

    private void sendStreamOffsetReportingData()
    {
        final String batchId = mDataAdapter.getBatchId(StreamOffsetTable.tableName);
        sendReportingData("streamOffset", mDataAdapter.getStreamOffsets(batchId), batchId,
                Completable.fromAction(() -> mDataAdapter.clearStreamOffsets(batchId)));
    }

    private void sendFavReportData()
    {


    }

    private void sendUtcOffset()
    {
        final String batchId = mDataAdapter.getBatchId(UTCOffsetTable.tableName);
        sendReportingData("utcOffset", mDataAdapter.getUtcOffsetData(batchId), batchId,
                Completable.fromAction(() -> mDataAdapter.clearUtcOffsetData(batchId)));
    }

    private void sendLocationReportData()
    {
        final String batchId = mDataAdapter.getBatchId(LocationTrackingTable.tableName);
        sendReportingData("location", mDataAdapter.getLocationTrackData(batchId), batchId,
                Completable.fromAction(() -> mDataAdapter.clearLocationData(batchId)));
    }

    private void updateWithBatchId(String batchId)
    {
        // These are the tables the send methods read by batch id.
        String[] tables = {StationReportingTable.tableName, AppSessionTable.tableName, DatabaseAdapter.ACTION_IMPRESSION,
                DatabaseAdapter.VISUAL_IMPRESSION, SearchQueryTable.tableName, StreamFailureTable.tableName,
                StreamOffsetTable.tableName, UTCOffsetTable.tableName, LocationTrackingTable.tableName};
        for (String table : tables)
        {
            mDataAdapter.updateBatchId(table, batchId);
        }
    }

    /**
     * Sends the batch's rows (as JSON) through the client's report path; call runs once the
     * server took them. With isWithTesting the send runs on the calling thread.
     */
    private void sendReportingData(String type, ArrayList<String[]> postBody, final String reportID, Completable call)
    {
        // A null id means the table has no batch, and an empty list means nothing to report.
        // Either way no request is made and nothing is cleared.
        if (reportID == null || postBody == null || postBody.isEmpty())
        {
            return;
        }
        // Each row is a String[], so the body is a JSON array of string arrays; the row count goes
        // along as a string.
        final String details = new Gson().toJson(postBody);
        // fromCallable defers the network call until subscription, so it runs on whichever thread
        // subscribes. When report returns false or throws, the clear is skipped and the rows
        // remain under their batch id.
        Completable report = Single.fromCallable(() -> mWebServiceClient.report(type, reportID, String.valueOf(postBody.size()), details))
                .flatMapCompletable(sent -> sent ? call : Completable.complete());
        if (byPassTestCase)
        {
            report.blockingAwait();
        }
        else
        {
            // Kept in disposables so clearReporting can cancel sends still in flight; failures are
            // only printed.
            disposables.add(report.subscribeOn(Schedulers.io()).subscribe(() -> { }, Throwable::printStackTrace));
        }
    }

    public void clearReporting()
    {
        // clear disposes pending sends but leaves the set usable for later reports.
        disposables.clear();
        if (mDataAdapter != null)
        {
            mDataAdapter.clearStationReporting();
        }
    }




    /**
     * Records the app session and the open listening span every minute, and reports every 30
     * minutes (reportDataByInterval).
     */
    public void startAppSession()
    {
        // Clearing first stops any earlier timer, so repeated calls keep a single timer running.
        sessionDisposable.clear();
        sessionDisposable.add(Observable.interval(0, 1, TimeUnit.MINUTES)
                .subscribe(tick -> {
                    if (mDataAdapter != null)
                    {
                        mDataAdapter.recordAppSession();
                    }
                    if (mIsRunning)
                    {
                        // Passes the current station; updateListeningData acts only if it matches
                        // the station last written.
                        updateListeningData(publicStationId);
                    }
                    reportDataByInterval();
                }, Throwable::printStackTrace));
    }


    public void stopSessionUpdates()
    {
        sessionDisposable.clear();
    }

    private boolean isUpdateListeningReport()
    {
        return updateListeningReport;
    }

    public void setUpdateListeningReport(boolean updateListeningReport)
    {
        this.updateListeningReport = updateListeningReport;
    }

    public String getAudioTypeName()
    {
        // Called for its side effect of setting audioTypeName. If the lookup throws, the previous
        // name, initially null, is returned.
        getAudioOutPutType();
        return audioTypeName;
    }

    private int getAudioOutPutType()
    {
        try
        {
            // Bluetooth applies only when the stored listening type is 3 and the app is not in FM
            // state; type 3 while in FM falls through to the checks below.
            if (AppPreferences.getInstance().getBTListeningType() == OUTPUT_BLUETOOTH && !UserState.getInstance().isInFMState())
            {
                audioTypeName = "bluetooth";
                return OUTPUT_BLUETOOTH;
            }

            // When headphones are plugged in and the speaker preference is set, the result is
            // speaker output, taking precedence over the headphone case.
            if (AppUsageProperties.getInstance().isHeadphonesPluggedIn() && AppPreferences.getInstance().getOutPutSpeakerState())
            {
                audioTypeName = "speaker";
                return OUTPUT_SPEAKER;
            }

            audioTypeName = AppUsageProperties.getInstance().isHeadphonesPluggedIn() ? "headphones" : "speaker";
            return AppUsageProperties.getInstance().isHeadphonesPluggedIn() ? OUTPUT_HEADPHONES : OUTPUT_SPEAKER;
        }
        catch (Exception ex)
        {
            // 0 matches none of the output codes, and audioTypeName is left unchanged.
            return 0;
        }
    }


    public void setActionPayload(ActionPayload payload)
    {
        mActionPayload = payload;
    }


    /**
     * The running flag is cleared first so the timer stops extending the span, then the span is
     * closed with false rather than the extend-only close.
     */
    public void stop()
    {
        mIsRunning = false;
        if (mDataAdapter != null)
        {
            mDataAdapter.closeOpenStationReporting(false);
        }
    }



    public void setItemType(int type)
    {
        mItemType = type;
    }

    public void setDatabaseAdapter(IDatabaseAdapter adapter)
    {
        mDataAdapter = adapter;
    }

    /**
     * This only gates the interval reports; a direct doReport call still sends.
     */
    public void setReportEnabled(boolean enabled)
    {
        mIsReportingEnabled = enabled;
    }


}
