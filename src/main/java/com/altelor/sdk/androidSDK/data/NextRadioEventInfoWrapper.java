/*
 * Makes a radio event record passable between Android components in a Parcel. The copy constructor
 * wraps an existing event, writeToParcel flattens it, and CREATOR hands a Parcel to the reading
 * constructor, which must read the same fields in the same order and types. The station travels as
 * a nested StationInfoWrapper, the play time as epoch milliseconds, and each enhancement as its
 * type, a field count and that many strings.
 */
package com.altelor.sdk.androidSDK.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.altelor.core.objects.Enhancement;
import com.altelor.core.objects.NextRadioEventInfo;

import java.util.ArrayList;
import java.util.Date;

public class NextRadioEventInfoWrapper extends NextRadioEventInfo implements Parcelable {

    /**
     * Parcelable copy of stationInfo; after unparceling, both fields hold the same object.
     */
    StationInfoWrapper stationInfo2;

    /**
     * in.stationInfo and in.enhancements must be non-null. The list is a shallow clone: a new
     * ArrayList holding the same Enhancement objects.
     */
    public NextRadioEventInfoWrapper(NextRadioEventInfo in) {
        super();
        stationInfo = in.stationInfo;
        stationInfo2 = new StationInfoWrapper(stationInfo);
        timePlayed = in.timePlayed;
        album = in.album;
        artist = in.artist;
        UFIDIdentifier = in.UFIDIdentifier;
        imageURL = in.imageURL;
        imageURLHiRes = in.imageURLHiRes;
        primaryAction = in.primaryAction;
        title = in.title;
        eventID = in.eventID;
        historyID = in.historyID;
        itemType = in.itemType;
        timePlayed = in.timePlayed;
        category = in.category;
        trackingID = in.trackingID;
        enhancements = (ArrayList<Enhancement>) in.enhancements.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Rewrapped on each write so the parcel carries stationInfo's current values; stationInfo
        // and timePlayed must be non-null.
        stationInfo2 = new StationInfoWrapper(stationInfo);
        dest.writeParcelable(stationInfo2, 0);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(UFIDIdentifier);
        dest.writeString(imageURL);
        dest.writeString(imageURLHiRes);
        dest.writeString(primaryAction);
        dest.writeString(title);
        dest.writeLong(eventID);
        dest.writeLong(historyID);
        dest.writeInt(itemType);
        dest.writeLong(timePlayed.getTime());
        dest.writeString(category);
        dest.writeString(trackingID);

        // Example: one enhancement with two data fields writes 1, its type, 2, then both strings;
        // each datafields array must be non-null.
        dest.writeInt(enhancements.size());
        for (int i = 0; i < enhancements.size(); i++) {
            dest.writeString(enhancements.get(i).type);
            dest.writeInt(enhancements.get(i).datafields.length);
            for (int j = 0; j < enhancements.get(i).datafields.length; j++) {
                dest.writeString(enhancements.get(i).datafields[j]);
            }
        }
    }

    /**
     * static field used to regenerate object, individually or as array
     */
    public static final Parcelable.Creator<NextRadioEventInfo> CREATOR = new Parcelable.Creator<NextRadioEventInfo>() {
        // Returns the wrapper, though the Creator is typed for the base class, whose arrays
        // newArray builds.
        public NextRadioEventInfoWrapper createFromParcel(Parcel pc) {
            return new NextRadioEventInfoWrapper(pc);
        }

        public NextRadioEventInfo[] newArray(int size) {
            return new NextRadioEventInfo[size];
        }
    };

    /**
     * ctor used by parcel to regenerate object
     */
    public NextRadioEventInfoWrapper(Parcel in) {
        // Order must mirror writeToParcel; the station is read with StationInfoWrapper's class
        // loader and cast to it.
        stationInfo2 = (StationInfoWrapper) in
                .readParcelable(StationInfoWrapper.class.getClassLoader());
        stationInfo = stationInfo2;
        album = in.readString();
        artist = in.readString();
        UFIDIdentifier = in.readString();
        imageURL = in.readString();
        imageURLHiRes = in.readString();
        primaryAction = in.readString();
        title = in.readString();
        eventID = in.readLong();
        historyID = in.readLong();
        itemType = in.readInt();
        timePlayed = new Date(in.readLong());
        category = in.readString();
        trackingID = in.readString();
        int adSize = in.readInt();
        enhancements = new ArrayList<Enhancement>();
        for (int i = 0; i < adSize; i++) {
            Enhancement ad = new Enhancement();
            ad.type = in.readString();
            int dataFieldCount = in.readInt();
            ad.datafields = new String[dataFieldCount];
            for (int j = 0; j < dataFieldCount; j++) {
                ad.datafields[j] = in.readString();
            }
            enhancements.add(ad);
        }
    }
}
