package com.altelor.core.objects;

import android.view.View;

import com.altelor.core.interfaces.IStationInfoTypes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A radio station: from the station API (Gson, field names are the JSON keys) or the database.
 * actualFrequencySubChannel is the HD program as the server sends it (0: analog only, 1: HD1,
 * 2: HD2 ...); frequencySubChannel is what the tuner is given (one less, 0 for a streamable station).
 */
public class StationInfo {

    /** getListeningType: heard over the FM tuner, or as an internet stream (ReportingTracker.TYPE_*). */
    public static final int LISTEN_TYPE_FM = 1;
    public static final int LISTEN_TYPE_STREAM = 2;
    /** getMarket: the station is in the listener's market (local) or not (ReportingTracker.MARKET_*). */
    public static final int MARKET_LOCAL = 1;
    public static final int MARKET_NONLOCAL = 2;

    public int publicStationID;
    public int frequencyHz;
    public int frequencySubChannel;
    public int actualFrequencySubChannel;
    public int deliverType;
    /** One of IStationInfoTypes. */
    public int stationType = IStationInfoTypes.UNKNOWN;
    public Integer formatId;
    public long lastListened;

    public boolean isFavorited;
    public boolean isLocal;
    public boolean isFavoritedFromSearch;
    public boolean isFavoruedFromBT;
    public boolean isRecommendedStation;
    public boolean isTop40Station;
    public boolean isNewInsert;
    public boolean isValid;
    public boolean fromNoData;
    public boolean hasRecentlyPlayedList;

    public String callLetters;
    public String city;
    public String country;
    public String description;
    public String endpoint;
    public String genre;
    public String formatGroup;
    public String headline;
    public String headlineText;
    public String imageURL;
    public String imageURLHiRes;
    public String market;
    public String piCode;
    public String slogan;
    public String phoneNumber;
    public String websiteUrl;
    public String streamUrl;
    public String streamType;
    public String artistList;
    public GenreArtist genreArtist;

    private NextRadioEventInfo currentEvent;
    private List<NextRadioEventInfo> recentEvents;
    private List<AdditionalContent> additionalContent;

    public StationInfo() {
    }

    public int getFrequencyHz() {
        return frequencyHz;
    }

    public void setFrequencyHz(int frequencyHz) {
        this.frequencyHz = frequencyHz;
    }

    public int getFrequencySubChannel() {
        return frequencySubChannel;
    }

    public void setFrequencySubChannel(int frequencySubChannel) {
        this.frequencySubChannel = frequencySubChannel;
    }

    public void setActualFrequencySubChannel(int actualFrequencySubChannel) {
        this.actualFrequencySubChannel = actualFrequencySubChannel;
    }

    public int getFmDeliverType() {
        return deliverType;
    }

    public int getStationType() {
        return stationType;
    }

    public Integer getFormatId() {
        return formatId;
    }

    public String getCallLetters() {
        return callLetters;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getArtistName() {
        return artistList;
    }

    /**
     * null when the station was never listened to.
     */
    public Date getLastListened() {
        return lastListened > 0 ? new Date(lastListened) : null;
    }

    public NextRadioEventInfo getCurrentEvent() {
        return currentEvent;
    }

    public void setCurrentEvent(NextRadioEventInfo currentEvent) {
        this.currentEvent = currentEvent;
    }

    /**
     * Never null.
     */
    public List<NextRadioEventInfo> getRecentEvents() {
        return recentEvents == null ? new ArrayList<NextRadioEventInfo>() : recentEvents;
    }

    public List<AdditionalContent> getAdditionalContent() {
        return additionalContent;
    }

    public void setAdditionalContent(List<AdditionalContent> additionalContent) {
        this.additionalContent = additionalContent;
    }

    /**
     * HD2 and up: a program the FM tuner can't play, only its stream.
     */
    public boolean isHdChannel() {
        return actualFrequencySubChannel > 1;
    }

    public boolean isNotHd() {
        return !isHdChannel();
    }

    public boolean isStreamable() {
        return streamUrl != null && !streamUrl.isEmpty();
    }

    /**
     * Placeholder for "no station": no public id.
     */
    public boolean isStationIsEmpty() {
        return publicStationID == 0;
    }

    public boolean hasPhoneNumber() {
        return phoneNumber != null && !phoneNumber.isEmpty();
    }

    public boolean hasWebsiteUrl() {
        return websiteUrl != null && !websiteUrl.isEmpty();
    }

    /**
     * Same station: same public id on the same frequency and sub channel.
     */
    public boolean areSame(StationInfo other) {
        return other != null
                && publicStationID == other.publicStationID
                && frequencyHz == other.frequencyHz
                && frequencySubChannel == other.frequencySubChannel;
    }

    public int getListeningType() {
        return isLocal && !isHdChannel() ? LISTEN_TYPE_FM : LISTEN_TYPE_STREAM;
    }

    public int getMarket() {
        return isLocal ? MARKET_LOCAL : MARKET_NONLOCAL;
    }

    /**
     * The headphone (FM) indicator shows on stations the tuner can play (local, not an HD sub
 * channel): FM needs headphones as antenna.
     */
    public int getHeadPhoneVisibility() {
        return isLocal && !isHdChannel() ? View.VISIBLE : View.GONE;
    }

    public int getHeadPhoneResource() {
        return android.R.drawable.stat_sys_headset;
    }

    /**
     * "98.7"; frequencies off the 100 kHz raster keep two decimals ("87.65").
     */
    public String frequencyMHz() {
        if (frequencyHz % 100000 == 0) {
            return String.format(Locale.US, "%.1f", frequencyHz / 1000000.0);
        }
        return String.format(Locale.US, "%.2f", frequencyHz / 1000000.0);
    }

    /**
     * "98.7 HD2": the frequency and the HD program number.
     */
    public String frequencyMHzAndProgram() {
        return frequencyMHz() + " HD" + actualFrequencySubChannel;
    }

    /**
     * "98.7 HD2" for an HD sub channel, else "98.7".
     */
    public String frequencyAndHDChannel() {
        return isHdChannel() ? frequencyMHzAndProgram() : frequencyMHz();
    }

    /**
     * "98.7 KQRS", or only the frequency when there are no call letters.
     */
    public String frequencyAndCallLetters() {
        if (callLetters == null || callLetters.isEmpty()) {
            return frequencyAndHDChannel();
        }
        return frequencyAndHDChannel() + " " + callLetters;
    }

    /**
     * The name shown on a station tile: the call letters, else the frequency.
     */
    public String UITitle() {
        if (callLetters == null || callLetters.isEmpty()) {
            return frequencyAndHDChannel();
        }
        return callLetters;
    }
}
