/*
 * Makes a station record passable in an Android Parcel. The copy constructor takes each field of
 * an existing station, writeToParcel flattens them, and CREATOR hands a Parcel to the reading
 * constructor. That constructor must read them back in the same order and types: an int ID,
 * thirteen strings, two frequency ints and the favorited flag as an int.
 */
package com.altelor.sdk.androidSDK.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.altelor.core.objects.StationInfo;

public class StationInfoWrapper extends StationInfo implements Parcelable {

    /**
     * in must be non-null; strings are shared with in, not duplicated.
     */
    public StationInfoWrapper(StationInfo in) {
        super();
        publicStationID = in.publicStationID;
        description = in.description;
        callLetters = in.callLetters;
        country = in.country;
        endpoint = in.endpoint;
        genre = in.genre;
        formatGroup = in.formatGroup;
        headline = in.headline;
        headlineText = in.headlineText;
        imageURL = in.imageURL;
        imageURLHiRes = in.imageURLHiRes;
        market = in.market;
        piCode = in.piCode;
        slogan = in.slogan;
        frequencyHz = in.frequencyHz;
        frequencySubChannel = in.frequencySubChannel;
        isFavorited = in.isFavorited;
    }

    @Override
    public int describeContents() {
        // 0 marks the parcel as holding no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added here must be read at the same spot in the Parcel constructor, or every
        // later read lands on the wrong value; flags is not used.
        dest.writeInt(publicStationID);
        dest.writeString(description);
        dest.writeString(callLetters);
        dest.writeString(country);
        dest.writeString(endpoint);
        dest.writeString(genre);
        dest.writeString(formatGroup);
        dest.writeString(headline);
        dest.writeString(headlineText);
        dest.writeString(imageURL);
        dest.writeString(imageURLHiRes);
        dest.writeString(market);
        dest.writeString(piCode);
        dest.writeString(slogan);
        dest.writeInt(frequencyHz);
        dest.writeInt(frequencySubChannel);
        // Written as 1 for true and 0 for false; the reader treats only 1 as true.
        dest.writeInt(isFavorited ? 1 : 0);
    }

    /**
     * static field used to regenerate object, individually or as array
     */
    public static final Parcelable.Creator<StationInfoWrapper> CREATOR = new Parcelable.Creator<StationInfoWrapper>() {
        public StationInfoWrapper createFromParcel(Parcel pc) {
            return new StationInfoWrapper(pc);
        }

        public StationInfoWrapper[] newArray(int size) {
            return new StationInfoWrapper[size];
        }
    };

    /**
     * ctor used by parcel to regenerate object
     */
    public StationInfoWrapper(Parcel in) {
        publicStationID = in.readInt();
        description = in.readString();
        callLetters = in.readString();
        country = in.readString();
        endpoint = in.readString();
        genre = in.readString();
        formatGroup = in.readString();
        headline = in.readString();
        headlineText = in.readString();
        imageURL = in.readString();
        imageURLHiRes = in.readString();
        market = in.readString();
        piCode = in.readString();
        slogan = in.readString();
        frequencyHz = in.readInt();
        frequencySubChannel = in.readInt();
        isFavorited = in.readInt() == 1 ? true : false;
    }
}
