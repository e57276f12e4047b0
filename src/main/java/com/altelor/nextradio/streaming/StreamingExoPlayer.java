package com.altelor.nextradio.streaming;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.altelor.core.objects.StationInfo;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.fmradio.IRadioErrorListener;
import com.altelor.nextradio.fmradio.IUpdateUIService;
import com.altelor.nextradio.listeners.IUpdateStatus;
import com.altelor.nextradio.services.RadioAdapterService;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.AppUsageProperties;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/** StreamingExoPlayer is the exoPlayer streaming implementation
 * Concrete methods are implemented related to play or stop exoPlayer state
 *
 */
public class StreamingExoPlayer extends StreamBase implements IcyMetaDataListener,Player.EventListener,IUpdateUIService{

    private String url;
    private ArrayList<String> urlsOfStream;
    /**
     * One OkHttp client per player, shared by every data source it creates.
     */
    private final Call.Factory factory = new OkHttpClient.Builder()
            .build();
    private SimpleExoPlayer exoPlayer;
    /**
     * Position in urlsOfStream of the url being tried; 0 is the first.
     */
    private int index = 0;
    private int stationID;
    /**
     * Read by the timeout timer. It is false while a stream attempt has not yet started playing.
     */
    private boolean isPlaying = false;
    /**
     * Timer of the current stream attempt, disposed when a new attempt starts.
     */
    private Disposable timeOutDisposable;
    /**
     * Metadata is forwarded only while this is true. Stopping clears it, and each new stream sets
     * it again.
     */
    private boolean makeStreamRequest = true;

    public StreamingExoPlayer(String url, IRadioErrorListener errorListener, Context context,int stationID, IUpdateStatus updateStatus){
        this.url = url;
        this.context = context;
        this.errorListener = errorListener;
        this.stationID = stationID;
        this.updateStatus = updateStatus;
    }

    /**
     * This method would check whether the url is PLS, M3U or a direct stream
     *
     * Playlist urls are fetched through an Rx Single before playing
     */
    private void getURLsToPlayStream() {
        // Without headphones the audio mode is forced back to normal before playing.
        if (!AppUsageProperties.getInstance().isHeadphonesPluggedIn())
            AppUsageProperties.getInstance().getAudioManager().setMode(AudioManager.MODE_NORMAL);

        // A playlist is detected by the url's extension alone.
        if (!isPlayList()) {
            playExoPlay(url);
        } else if (isPLS()) {
            // The playlist is downloaded off the main thread, and the urls are delivered to
            // playURLStreams on the main thread.
            disposables.add(
                    readURLs(true)
                            .filter(urlsOfStream -> urlsOfStream != null)
                            .subscribe(
                                    this::playURLStreams,
                                    this::noURLError));
        } else{
            disposables.add(
                    readURLs(false)
                            .filter(urlsOfStream -> urlsOfStream !=null)
                            .subscribe(
                                    this::playURLStreams,
                                    this::noURLError)
            );
        }
    }

    /**
     * Given a url play stream
     *
     * @param url
     */
    private void playExoPlay(String url) {
        if (url == null)
            return;

        try {
            makeStreamRequest = true;
            updateStatus.initializeStartup();
            reportURL = url;
            ShoutcastDataSourceFactory dataSourceFactory = new ShoutcastDataSourceFactory(factory, getUserAgent(), this);
            ExtractorMediaSource mediaSource = new ExtractorMediaSource(
                    Uri.parse(url),
                    dataSourceFactory,
                    new DefaultExtractorsFactory(),
                    null,
                    null);


            // A new player is created for every url played, after the previous one is released.
            if (exoPlayer != null) {
                exoPlayer.removeListener(this);
                exoPlayer.release();
            }
            exoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());
            exoPlayer.addListener(this);
            exoPlayer.prepare(mediaSource);
            exoPlayer.setPlayWhenReady(true);
            // Reset so that the timeout measures this attempt only.
            isPlaying = false;

            NextRadioAndroid.getInstance().currentEventStreamImmediate(stationID, true);
            // The 10 second timeout starts after prepare.
            streamTimeOutInterval();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * stop streaming from exoPlayer
     */
    private void stopPlayer() {
        // Cleared first, so metadata arriving while stopping is not forwarded.
        makeStreamRequest = false;
        if (!exoPlayerIsNull()) {
            exoPlayer.stop();
            exoPlayer.setPlayWhenReady(false);
            isPlaying = false;
        }
        releaseWakeLock();
        // clear disposes pending timers, downloads and metadata updates while leaving the
        // container usable for the next play.
        disposables.clear();
    }

    /** User agent sent to Shoutcast servers:
     * the system http agent followed by the app version
     *
     * @return userAgent for Shoutcast servers
     */
    private String getUserAgent(){
        final String currentUserAgent = System.getProperty("http.agent");
        // If http.agent is unset, the string starts with "null".
        return currentUserAgent+" NextRadio/"+ AppPreferences.getInstance().getVersionName();
    }

    /**
     * Called when the urls of a PLS or M3U file could not be read
     *
     * @param throwable
     */
    private void noURLError(Throwable throwable) {
        throwable.printStackTrace();
        errorListener.errorHasOccurred(new Exception("No URLS streams"), true);
    }

    /**
     * Reading urls from a playlist file
     *
     * @param isPLS
     * @return list of urls from pls and m3u files
     */
    private Single<ArrayList<String>> readURLs(boolean isPLS) {
        // Blocking network reads run in this callable on the io scheduler.
        return Single.fromCallable(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() throws Exception {
                if (isPLS)
                    return getPLSUrls();
                else
                    return urlsFromM3U(url);

            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(strings -> {
                    // A null result becomes an empty list, so subscribers always get a list.
                    if (strings == null)
                        strings = new ArrayList<>();
                    return strings;
                });

    }

    /**
     * Downloads an M3U file and returns each of its non-comment lines
     *
     * @param url
     * @return lines of the M3U file
     * @throws Exception
     */
    private ArrayList<String> urlsFromM3U(String url) throws Exception {

        ArrayList<String> urlsFromM3U = new ArrayList<>();
        URL url1 = new URL(url);
        // Comment and blank lines are skipped.
        BufferedReader in = new BufferedReader(new InputStreamReader(url1.openStream()));

        String inputLine;
        try {
            while ((inputLine = in.readLine()) != null) {
                inputLine = inputLine.trim();
                if (!inputLine.isEmpty() && !inputLine.startsWith("#"))
                    urlsFromM3U.add(inputLine);
            }
        } finally {
            in.close();
        }
        return urlsFromM3U;
    }

    /**
     * Downloads the PLS file and collects its stream urls, expanding nested M3U files
     * @throws Exception
     * @return list of streams
     */
    private ArrayList<String> getPLSUrls() throws Exception {
        ArrayList<String> listOfPLSStreams = new ArrayList<String>();

        // Always reads the player's own url, which must end in pls.
        URL url = new URL(this.url.toString());
        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

        String inputLine;
        while (true) {
            inputLine = in.readLine();
            if (inputLine == null)
                break;
            // A failure expanding one line is logged and reading continues with the next line.
            try {
                inputLine = parseLine(inputLine);
                // Lines without "http" come back from parseLine as "" and are skipped.
                if (inputLine != null && !inputLine.equals("")) {
                    // Nested M3U urls are expanded in place, keeping the file order.
                    if (isM3U(inputLine)) {
                        listOfPLSStreams.addAll(urlsFromM3U(inputLine));
                    } else
                        listOfPLSStreams.add(inputLine);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        in.close();
        return listOfPLSStreams;
    }

    /**
     * Extracts the http url from a playlist line
     * @param line
     * @return the url, or an empty string if the line has none
     */
    private String parseLine(String line) {
        if (line == null)
            return null;
        line = line.trim();
        String updatedLine = "";
        if (line.contains("http")) {
            updatedLine = line.substring(line.indexOf("http")).replace(";", "");
        }

        return updatedLine;
    }

    /**
     * Stores the playlist urls and plays the first one
     * @param urls
     */
    private void  playURLStreams(ArrayList<String> urls) {
        urlsOfStream = urls;
        index = 0;
        // An empty list plays nothing and raises no error.
        if (!urlsOfStream.isEmpty())
            playExoPlay(urlsOfStream.get(0));
    }

    /**
     * PLS M3U file check
     *
     * @return whether the url is a playlist
     */
    private boolean isPlayList(){
        if(url!=null) {
            // The extension is the text after the last dot, compared case-sensitively.
            // "list.pls?x=1" gives "pls?x=1", which does not match. A url with no dot is compared
            // whole.
            final String playListType = url.substring(url.lastIndexOf(".") + 1, url.length());
            return playListType.equals("pls") || playListType.equals("m3u");
        }
        return false;
    }

    /**
     *
     * @return whether the url is a pls file
     */
    private boolean isPLS(){
        if(url!=null) {
            final String playListType = url.substring(url.lastIndexOf(".") + 1, url.length());
            return playListType.equals("pls");
        }
        return false;
    }

    /**
     *
     * @return whether the line is an m3u url
     */
    private boolean isM3U(String line) {
        if(line!=null) {
            final String playListType = line.substring(line.lastIndexOf(".") + 1, line.length());
            return playListType.equals("m3u");
        }
        return false;
    }

    /**
     * Stops and releases the player
     */
    @Override
    public void releasePlayer() {
        if (exoPlayer != null) {
            stopPlayer();
            exoPlayer.release();
            disposables.clear();
        }
        releaseWakeLock();
    }

    @Override
    public void playStream() {
        outToSpeakerCheck();
        getURLsToPlayStream();
    }

    @Override
    public void stopStream() {
        stopPlayer();
    }

    /**
     * is PLayer Initialized yet
     * @return whether exoPlayer is null
     */
    private boolean exoPlayerIsNull() {
        return exoPlayer == null;
    }

    /**
     * @return whether the player is ready
     */
    private boolean exoIsPlaying() {
        // Only STATE_READY counts; buffering does not.
        return !exoPlayerIsNull() && exoPlayer.getPlaybackState() == Player.STATE_READY;
    }


    /**
     * Power off when a song purchase was selected and the player is ENDED or IDLE
     * @param playbackState
     * @return whether to power off
     */
    private boolean powerOff(int playbackState){
        // Only applies while a song purchase is selected and the player exists.
        return (RadioAdapterService.isBuyThisSongSelected && exoPlayer != null && (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE));
    }

    /**
     * Whether a song purchase was selected while the player is ready; clears the flag if so
     * @return
     */
    private boolean isQuiting(){
        // Clears the shared purchase flag as a side effect. It must run only once per state
        // change.
        if(exoPlayer != null && RadioAdapterService.isBuyThisSongSelected){
                if(exoIsPlaying()){
                    RadioAdapterService.isBuyThisSongSelected = false;
                    return true;
                }
        }
        return false;
    }

    /**
     * Whether the service should stop: the player is idle or ended, or the action is power off
     *
     * @return true or false if powering down from Stream
     */
    private boolean stopService(String action){

        // action must not be null.
        return (exoPlayer != null && (exoPlayer.getPlaybackState() == Player.STATE_IDLE || exoPlayer.getPlaybackState() == Player.STATE_ENDED)) || action.equals("com.altelor.nextradio.ACTION_POWEREDOFF");
    }

    /**
     * Metadata received from the stream is sent to the SDK
     *
     * @param artist
     * @param title
     */
    @Override
    public void onMetaDataReceived(String artist, String title) {
        if (artist.isEmpty()) artist = "";
        if (title.isEmpty()) title = "";
        // Skipped after stopPlayer until the next stream starts.
        if (makeStreamRequest) {
            // The station id is refreshed from the app state on every metadata arrival.
            stationID = AppUsageProperties.getInstance().getPublicStationId();
            disposables.add(
                    NextRadioSDKWrapperProvider.getInstance().updateStreamMetadata(
                            AppUsageProperties.getInstance().getStationInfo(),
                            artist, title));

            // Offset reporting is driven by metadata arrivals. The first arrival is skipped and
            // the second one decides.
            reportStreamOffset(reportURL);
        }
    }

    /**
     * Marks the stream as playing once loading stops
     *
     * @param isLoading
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        // isPlaying becomes true when loading stops, which keeps the timeout from firing even if
        // READY is never reached.
        if (isLoading) {
            Log.d("this", "Loading");
        } else
            isPlaying = true;
    }

    /**
     * Maps the player state to a service action and notifies the service
     *
     * @param playWhenReady
     * @param playbackState
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The SDK is initialised on every state change once the wrapper reports it is ready.
        initCheck();
        String action;
        // Buffering maps to transitioning and READY to a new frequency. Any other state, or
        // playWhenReady being false, maps to powered off.
        if (playWhenReady && playbackState == Player.STATE_BUFFERING) {
            action = "com.altelor.nextradio.ACTION_TRANSITIONING";
        } else if (playWhenReady && playbackState == Player.STATE_READY) {
            action = "com.altelor.nextradio.ACTION_NEWFREQ";
            NextRadioSDKWrapperProvider.mStreamIsOn = true;
            isPlaying = true;
            reportGoodSuccessConnection();
        } else {
            action = "com.altelor.nextradio.ACTION_POWEREDOFF";
            NextRadioSDKWrapperProvider.mStreamIsOn = false;
        }
        // A purchase selection with an ENDED or IDLE player forces power off and clears the
        // purchase flag.
        if(powerOff(playbackState)){
            action = "com.altelor.nextradio.ACTION_POWEREDOFF";
            RadioAdapterService.isBuyThisSongSelected = false;
        }
        // Arguments are evaluated left to right, so isQuiting, which may clear the flag, runs
        // before stopService.
        updateStatus.streamUpdateService(action,isQuiting(),stopService(action));
    }

    /**
     * After 10 seconds without playing, report a time out and call onError
     */
    @Override
    public void streamTimeOutInterval() {
        if (timeOutDisposable != null)
            timeOutDisposable.dispose();
        timeOutDisposable =
                Observable.timer(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        aLong -> {
                            // The playing state is checked when the timer fires, not when it was
                            // started.
                            if(!isPlaying){
                                NextRadioAndroid.getInstance().recordStreamFailure(reportURL,StreamBase.STREAM_TIME_OUT,ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT);
                                onError();
                            }
                        },Throwable::printStackTrace
                );
        disposables.add(timeOutDisposable);
    }

    /**
     * Tries the next playlist url, otherwise reports the error and calls onError
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The index is incremented before the check, so the first retry uses the second url.
        // Retries go on to the list's further urls, at indices 1 and 2 at most.
        index++;
        if(urlsOfStream!=null && urlsOfStream.size()>index && index < 3){
            NextRadioAndroid.getInstance().recordStreamFailure(reportURL,StreamBase.STREAM_ERROR,ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT);
            playExoPlay(urlsOfStream.get(index));
        }else{
            NextRadioAndroid.getInstance().recordStreamFailure(reportURL,StreamBase.STREAM_ERROR,ReportingTracker.ACTION_SOURCE_TYPE_DEFAULT);
            onError();
        }

    }

    /**
     * Releases the player and reports the error
     */
    private void onError(){
        // The player is released first, so the timer and listeners stop before the error is
        // reported.
        releasePlayer();
        errorListener.errorHasOccurred(new Exception("Stream Timed Out"),true);

        //Making sure we turn off the stream service
        updateStatus.streamUpdateService("com.altelor.nextradio.ACTION_POWEREDOFF", true, false);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPositionDiscontinuity(int i) {

    }

    @Override
    public void updateStatus(RadioAdapterService service) {}
    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void convertStationInfo(StationInfo stationInfo) {
    }
    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}



}
