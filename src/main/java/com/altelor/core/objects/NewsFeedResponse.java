/*
 * Pairs one feed entry's "foreign_id" with its parsed NewsItem content.
 */
package com.altelor.core.objects;

import com.google.gson.annotations.SerializedName;

public class NewsFeedResponse {
    @SerializedName("foreign_id")
    public String id;
    public NewsItem content;

    /**
     * Both id and content must be present and the content must pass NewsItem.isValid().
     */
    public boolean isValid() {
        return content != null && content.isValid() && id != null;
    }
}
