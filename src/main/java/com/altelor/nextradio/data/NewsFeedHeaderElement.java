package com.altelor.nextradio.data;

/**
 * Header element created with a null first argument and 1. It holds an unread count that starts at
 * zero.
 */
public class NewsFeedHeaderElement extends HeaderElement {

    private int unreadCount = 0;

    public NewsFeedHeaderElement() {
        super(null, 1);
    }

    public void setUnreadCount(int count) {
        unreadCount = count;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
