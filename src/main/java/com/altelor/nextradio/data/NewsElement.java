/*
 * Wraps one NewsItem as a list element so an adapter can pick a card layout for it and tell
 * whether a row changed. The view type comes from the item's card type rather than the type passed
 * to the parent constructor, and equality and change checks both defer to the NewsItem.
 */
package com.altelor.nextradio.data;

import com.altelor.core.objects.NewsItem;

public class NewsElement extends ListElement {

    public static final int VIEWTYPE_EMERGENCY = 101;
    public static final int VIEWTYPE_IMAGE_AND_TEXT = 102;
    public static final int VIEWTYPE_TEXT_ONLY = 103;
    public static final int VIEWTYPE_TWEET = 104;
    public static final int VIEWTYPE_OPT_IN = 105;
    public static final int VIEWTYPE_NEXTRADIO_MESSAGE = 106;

    public final NewsItem newsItem;

    public NewsElement(NewsItem newsItem) {
        super(VIEWTYPE_LISTITEM);
        this.newsItem = newsItem;
    }

    @Override
    public int getViewType() {
        // Each supported card type maps to its own constant, 101 to 106. Any other card type
        // throws, so such items must be removed before the list reaches an adapter.
        switch (newsItem.getCardType()) {
            case NEXTRADIO_MESSAGE:
                return VIEWTYPE_NEXTRADIO_MESSAGE;
            case EMERGENCY:
                return VIEWTYPE_EMERGENCY;
            case IMAGE_AND_TEXT:
                return VIEWTYPE_IMAGE_AND_TEXT;
            case TEXT_ONLY:
                return VIEWTYPE_TEXT_ONLY;
            case TWEET:
                return VIEWTYPE_TWEET;
            case OPT_IN:
                return VIEWTYPE_OPT_IN;
            default:
                throw new IllegalArgumentException("News Feed cardType not supported, it must be filtered from list before setting in adapter");
        }
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof NewsElement)) return false;
        NewsElement thatItem = (NewsElement) that;
        return newsItem.equals(thatItem.newsItem);
    }

    @Override
    public boolean isUpdateFrom(ListElement fromItem) {
        // Returns true when the wrapped items hold different values, meaning the row needs
        // rebinding. An element of any other class always counts as an update.
        if (fromItem instanceof NewsElement) {
            NewsItem fromNewsItem = ((NewsElement) fromItem).newsItem;
            return newsItem.valuesAreDifferent(fromNewsItem);
        }
        return true;
    }
}
