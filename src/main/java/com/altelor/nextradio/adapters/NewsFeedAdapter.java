/*
 * Builds the news feed list on top of ListAnimatorAdapter: a header element, news cards and native
 * ad elements. setList turns NewsItems into NewsElements, drops incoming AD cards, inserts ad
 * elements pulled from the AdvertisementPool at fixed spacing, and hands the result to
 * replaceList. Each ad element removes itself from the list and from the pool if its ad fails to
 * load. The header element is kept in a field so setUnreadCount can update and refresh that one
 * row.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.core.objects.NewsItem;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.adapters.viewholders.NewsFeedHeaderViewHolder;
import com.altelor.nextradio.adapters.viewholders.NewsItemViewHolder;
import com.altelor.nextradio.data.AdElement;
import com.altelor.nextradio.data.Advertisement;
import com.altelor.nextradio.data.AdvertisementPool;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.NewsElement;
import com.altelor.nextradio.data.NewsFeedHeaderElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to display the news items and native ads in the NewsFeed.
 */
public class NewsFeedAdapter extends ListAnimatorAdapter<NewsItem> {

    /**
     * Same instance the constructor adds, so setUnreadCount changes the row already in the list.
     */
    private final NewsFeedHeaderElement header;
    private final AdvertisementPool advertisementPool;

    /**
     * Position of the first native ad in the list of news elements.
     */
    private static final int NATIVE_AD_POSITION = 5;
    /**
     * Spacing between the subsequent native ads, starting from {@link #NATIVE_AD_POSITION}
     */
    private static final int NATIVE_AD_OFFSET = 35;
    private Context context;

    public NewsFeedAdapter(Context context, AdvertisementPool advertisementPool) {
        super(context);
        this.context = context;
        this.advertisementPool = advertisementPool;
        this.header = new NewsFeedHeaderElement();
        // Add the header title
        addHeader(header);
    }

    @Override
    BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // This adapter supplies no generic list-item rows; asking for that view type throws
        // instead of building a holder.
        throw new IllegalArgumentException("ListItem viewType not supported for NewsFeedAdapter");
    }

    @Override
    protected BaseViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.list_header_news_feed, parent, false);
        return new NewsFeedHeaderViewHolder(view);
    }

    @Override
    protected void bindListItem(BaseViewHolder holder, int position) {
        throw new IllegalArgumentException("ListItem viewType not supported for NewsFeedAdapter");
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // view types 101..106 are the news card layouts
        switch (viewType) {
            case NewsElement.VIEWTYPE_EMERGENCY:
                view = getLayoutInflater().inflate(R.layout.list_item_news_emergency, parent, false);
                break;
            case NewsElement.VIEWTYPE_IMAGE_AND_TEXT:
                view = getLayoutInflater().inflate(R.layout.list_item_news_image_and_text, parent, false);
                break;
            case NewsElement.VIEWTYPE_TEXT_ONLY:
                view = getLayoutInflater().inflate(R.layout.list_item_news_text_only, parent, false);
                break;
            case NewsElement.VIEWTYPE_TWEET:
                view = getLayoutInflater().inflate(R.layout.list_item_news_tweet, parent, false);
                break;
            case NewsElement.VIEWTYPE_OPT_IN:
                view = getLayoutInflater().inflate(R.layout.list_emergency_opt_int, parent, false);
                break;
            case NewsElement.VIEWTYPE_NEXTRADIO_MESSAGE:
                view = getLayoutInflater().inflate(R.layout.list_item_news_nextradio_message, parent, false);
                break;
            default:
                // Every view type other than the six news layouts is built by the base class.
                return super.onCreateViewHolder(parent, viewType);
        }
        // All six news layouts share NewsItemViewHolder, which also receives the Context; click
        // handling is attached per view type.
        BaseViewHolder<NewsElement> viewHolder = new NewsItemViewHolder(view, context);
        attachClickListener(viewHolder, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case NewsElement.VIEWTYPE_EMERGENCY:
            case NewsElement.VIEWTYPE_IMAGE_AND_TEXT:
            case NewsElement.VIEWTYPE_TEXT_ONLY:
            case NewsElement.VIEWTYPE_TWEET:
            case NewsElement.VIEWTYPE_OPT_IN:
            case NewsElement.VIEWTYPE_NEXTRADIO_MESSAGE:
                ListElement element = getItem(position);
                viewHolder.bind(element);
        }
        // Runs for every row, news rows included after they are bound above, so any base-class
        // binding also applies to them.
        super.onBindViewHolder(viewHolder, position);
    }

    public void setUnreadCount(int unreadCount) {
        if (unreadCount == 0 && header.getUnreadCount() > 0) {
            // a zero count does not reset an existing unread count
            return;
        }

        // A non-zero value, or zero when the stored count is already zero, is stored, and only the
        // header row is redrawn.
        header.setUnreadCount(unreadCount);
        notifyItemChanged(header);
    }

    public void setList(List<NewsItem> list) {
        // The pool is reset before any ads are pulled for the new list.
        advertisementPool.resetAdvertisements();
        ArrayList<ListElement> elements = new ArrayList<>();
        // A null list yields an empty feed with no ads.
        if (list == null) {
            list = new ArrayList<>();
        }
        for (NewsItem item : list) {
            // Incoming AD cards are dropped; the only ads shown are the pool's native ads inserted
            // below.
            if (item.getCardType() != NewsItem.Type.AD) {
                NewsElement element = new NewsElement(item);
                elements.add(element);
            }
        }
        elements = setAdvertisements(elements);
        replaceList(elements);
    }

    private ArrayList<ListElement> setAdvertisements(ArrayList<ListElement> elements) {
        // Ads land at element indices 5, 40, 75 and so on within this list. With 80 news items,
        // inserting at 5 gives 81 elements; 40 < 81 gives 82; 75 < 82 gives 83; then 110 ends the
        // loop, for 3 ads. With 1 to 5 items, a single ad is appended at the end. An empty list
        // gets none.
        if (elements.size() > NATIVE_AD_POSITION) {
            elements.add(NATIVE_AD_POSITION, createAdElement());
        } else if (elements.size() > 0) {
            elements.add(createAdElement());
        }
        int newsItemsCounter = NATIVE_AD_POSITION + NATIVE_AD_OFFSET;
        // Each insertion grows the list, so the bound is re-read every pass; ads already inserted
        // count toward the 35-element spacing.
        while (newsItemsCounter < elements.size()) {
            elements.add(newsItemsCounter, createAdElement());
            newsItemsCounter += NATIVE_AD_OFFSET;
        }
        return elements;
    }

    private ListElement createAdElement() {
        // Each ad element takes its own Advertisement from the pool.
        Advertisement advertisement = advertisementPool.pullAdvertisement();
        AdElement adElement = new AdElement(advertisement);
        // The lambda captures this exact adElement, so the failed ad's row is found by identity
        // rather than by a position that may have shifted.
        advertisement.setLoadFailedListener(ad -> removeItem(adElement));
        return adElement;
    }

    private void removeItem(AdElement adElement) {
        // Works on a copy, so the current list is untouched until replaceList swaps in the result;
        // the failed ad is also dropped from the pool.
        List<ListElement> newList = new ArrayList<>();
        newList.addAll(getList());
        newList.remove(adElement);
        advertisementPool.removeAdvertisement(adElement.ad);
        replaceList(newList);
    }

    /**
     * Listener interface for the animator.
     */
    public interface AnimatorFinishedListener {
        /**
         * Callback to indicate the view is finished animating
         *
         * @param newsItem NewsItem tied to the view.
         */
        void animatorFinished(NewsItem newsItem);
    }

    public NewsFeedAdapter.AnimatorFinishedListener mAnimatorFinishedListener;
}
