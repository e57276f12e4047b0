package com.altelor.core.objects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What a station plays (song, ad, promo ...) with its calls to action: from the station API
 * (Gson, field names are the JSON keys, nested as StationInfo.currentEvent) or the database.
 */
public class NextRadioEventInfo {
    public StationInfo stationInfo;
    public String UFIDIdentifier;
    public String title;
    public String artist;
    public String album;
    public String imageURL;
    public String imageURLHiRes;
    public String primaryAction;
    public String category;
    public String trackingID;
    public String teID;
    public String fromWhere;
    public long eventID;
    public long historyID;
    /** One of IEventTypes. */
    public int itemType;
    public Date timePlayed;
    public ArrayList<Enhancement> enhancements = new ArrayList<>();

    private List<CTA> ctas;
    private List<AdditionalContent> additionalContent;

    public NextRadioEventInfo() {
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The event's title; without one, the station's name.
     */
    public String getTitle() {
        if (!isEmpty(title)) return title;
        return stationInfo != null ? stationInfo.UITitle() : "";
    }

    /**
     * The artist; without an event title, the station's slogan.
     */
    public String getSubtitle() {
        if (!isEmpty(artist)) return artist;
        if (isEmpty(title) && stationInfo != null && !isEmpty(stationInfo.slogan)) return stationInfo.slogan;
        return "";
    }

    public String getArtistName() {
        return artist;
    }

    /**
     * The event's image, else the station's.
     */
    public String getImageUrl() {
        if (!isEmpty(imageURL)) return imageURL;
        return stationInfo != null ? stationInfo.imageURL : null;
    }

    /**
     * The event's high-resolution image, else its normal one.
     */
    public String getHdImageUrl() {
        return !isEmpty(imageURLHiRes) ? imageURLHiRes : imageURL;
    }

    /**
     * The station's high-resolution image, else its normal one.
     */
    public String getStationImageUrl() {
        if (stationInfo == null) return null;
        return !isEmpty(stationInfo.imageURLHiRes) ? stationInfo.imageURLHiRes : stationInfo.imageURL;
    }

    /**
     * The title line of the media session: the event's title, else the station's frequency and
     * call letters.
     */
    public String getMediaControlString() {
        if (!isEmpty(title)) return title;
        return stationInfo != null ? stationInfo.frequencyAndCallLetters() : "";
    }

    /**
     * First line of a station tile: "title - artist", either alone, or the station's name.
     */
    public CharSequence getUILine1() {
        if (!isEmpty(title) && !isEmpty(artist)) return title + " - " + artist;
        if (!isEmpty(title)) return title;
        if (!isEmpty(artist)) return artist;
        return stationInfo != null ? stationInfo.UITitle() : "";
    }

    /**
     * The id a like/dislike is stored under: the tracking id, else the station's id.
     */
    public String getEventLikeTrackID() {
        if (!isEmpty(trackingID)) return trackingID;
        if (stationInfo != null) return String.valueOf(stationInfo.publicStationID);
        return null;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Never null.
     */
    public List<CTA> getCtas() {
        if (ctas == null) ctas = new ArrayList<>();
        return ctas;
    }

    public boolean hasCtas() {
        return !getCtas().isEmpty();
    }

    /**
     * Never null (Now Playing's detail page counts and lists it for every event).
     */
    public List<AdditionalContent> getAdditionalContent() {
        if (additionalContent == null) additionalContent = new ArrayList<>();
        return additionalContent;
    }

    /**
     * Nothing is known about what plays: a no-data station, or an event with neither title nor
     * artist.
     */
    public boolean isNoData() {
        if (stationInfo != null && stationInfo.fromNoData) return true;
        return isEmpty(title) && isEmpty(artist);
    }
}
