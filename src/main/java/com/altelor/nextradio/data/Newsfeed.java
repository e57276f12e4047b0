/*
 * Holds a list of news items and reports whether any are unread and how many.
 */
package com.altelor.nextradio.data;

import com.altelor.core.objects.NewsItem;

import java.util.List;

public class Newsfeed {

    private List<NewsItem> list;


    public Newsfeed(List<NewsItem> list) {
        this.list = list;
    }

    public List<NewsItem> getList() {
        return list;
    }

    /**
     * Whether any item in the feed is unread
     */
    public boolean hasUnreadItems() {
        // A null list is treated as empty, so it has no unread items.
        if (list == null) return false;
        for (NewsItem newsItem : list) {
            if (!newsItem.hasBeenRead()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Number of unread items in the feed
     */
    public int getUnreadCount() {
        // Counts each item whose hasBeenRead is false; for example, three items with one read
        // gives 2.
        if (list == null) return 0;
        int count = 0;
        for (NewsItem newsItem : list) {
            if (!newsItem.hasBeenRead()) {
                count++;
            }
        }
        return count;
    }

}
