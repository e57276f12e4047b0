/*
 * Gson model of paging counts, read from the JSON keys totalCount, totalPages and currentPageSize.
 */
package com.altelor.core.objects;

import com.google.gson.annotations.SerializedName;

public class ArtistMeta {


    @SerializedName("totalCount")
    public int totalCount;

    @SerializedName("totalPages")
    public int totalPages;

    @SerializedName("currentPageSize")
    public int currentPageSize;

    public ArtistMeta() {

    }
}
