/*
 * Gson model of one page of artists: JSON "data" fills the list of GenreArtist and "meta" fills
 * the paging counts.
 */
package com.altelor.core.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ArtistList {

    @SerializedName("data")
    List<GenreArtist> genreArtists;
    @SerializedName("meta")
    ArtistMeta metaData;


    public ArtistList() {
    }

    public List<GenreArtist> getGenreArtists() {
        return genreArtists;
    }

    /**
     * Takes an ArrayList but stores it as a List.
     */
    public void setGenreArtists(ArrayList<GenreArtist> genreArtists) {
        this.genreArtists = genreArtists;
    }

    public ArtistMeta getMetaData() {
        return metaData;
    }

    public void setMetaData(ArtistMeta metaData) {
        this.metaData = metaData;
    }


}
