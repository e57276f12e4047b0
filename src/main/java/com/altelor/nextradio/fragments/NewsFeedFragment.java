/*
 * Shows the news feed as a swipe-to-refresh list: on every start it loads items from the SDK,
 * hands them to an adapter built with a list-ad pool, and switches between the list and an
 * empty-state view. Tapping a card opens a full-screen emergency or song-fact screen through
 * activity interfaces, or else a generic click handler. Swiping a card deletes it through the SDK
 * wrapper after a short delay, and the undo snackbar can add it back. Every async result reaches
 * onListUpdate on the main thread, and all subscriptions share one CompositeDisposable that
 * onDestroy clears. The fragment also shows an emergency opt-in banner and a welcome dialog
 * delayed by one second.
 */
package com.altelor.nextradio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.NewsItem;
import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.BaseListAdapter;
import com.altelor.nextradio.adapters.NewsFeedAdapter;
import com.altelor.nextradio.adapters.viewholders.BaseViewHolder;
import com.altelor.nextradio.adapters.viewholders.NewsItemViewHolder;
import com.altelor.nextradio.callbacks.NewsFeedOnClick;
import com.altelor.nextradio.callbacks.SwipeToDismissTouchCallback;
import com.altelor.nextradio.data.AdvertisementPool;
import com.altelor.nextradio.data.ListElement;
import com.altelor.nextradio.data.NativeAdManager;
import com.altelor.nextradio.data.NewsElement;
import com.altelor.nextradio.data.Newsfeed;
import com.altelor.nextradio.listeners.RegistrationManager;
import com.altelor.nextradio.ottos.NREmeSettingEvent;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.NetworkUtils;

import io.fabric.sdk.android.services.common.CommonUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_news_feed)
public class NewsFeedFragment extends BaseFragment implements NewsFeedAdapter.AnimatorFinishedListener {

    /**
     * Milliseconds that onSwiped waits before calling removeItem for the swiped card.
     */
    private static final long FADE_DELAY = 300L;

    //offset to load the news list at the proper position
    private static final int SCROLLING_OFFSET = 150;

    /**
     * Added to the saved item's index in mNewsItems when scrolling back. For example, an item at
     * index 3 scrolls to position 4; if the item is no longer in the list, indexOf gives -1 and
     * the position becomes 0.
     */
    private static final int LIST_OFFSET = 1;

    /**
     * A null token makes Handler.removeCallbacksAndMessages drop every pending callback and
     * message, which onSaveInstanceState relies on to cancel the welcome dialog.
     */
    private static final Runnable ALL_CALLBACKS = null;

    /**
     * Collects the subscriptions from load, reload, re-add and delete so onDestroy can dispose
     * them all at once.
     */
    CompositeDisposable compositeDisposable;

    @ViewById(R.id.newsFeedRefreshLayout)
    SwipeRefreshLayout mNewsFeedRefresh;

    @ViewById(R.id.list_news_feed)
    RecyclerView recyclerView;

    @ViewById(R.id.newsFeedEmptyTextView)
    TextView emptyTextView;

    @ViewById(R.id.newsFeedEmergencyOptIn)
    View ememerGencyOptInView;

    @ViewById(R.id.newsFeedButtonEmptyList)
    Button emptyButton;

    @ViewById(R.id.coordinator)
    CoordinatorLayout coordinator;

    /**
     * Created in setupList; displayNewsFeed returns early while it is still null.
     */
    LinearLayoutManager linearLayoutManager;

    /**
     * Holds the current state of the news feed and updates its view
     */
    private NewsFeedAdapter adapter;

    /**
     * Holds the list of news items
     */
    List<NewsItem> mNewsItems;

    /**
     * Stores the last clicked news item, used to restore the scroll position
     */
    private NewsItem recyclerViewItemAtSavedPosition;

    /**
     * Created lazily by displayAnnouncementDialog. Once it is non-null, this instance never
     * schedules the welcome dialog again.
     */
    private Handler nfHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container and list must exist before loadList adds subscriptions in onStart and
        // before setupList reads the list size.
        compositeDisposable = new CompositeDisposable();
        mNewsItems = new ArrayList<>();

        setupAdapter();
        // Runs unconditionally, so adapter is set by the time setupList attaches it to the
        // RecyclerView.
        createAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the pending requests here keeps late results from reaching onListUpdate after
        // the fragment is destroyed.
        compositeDisposable.clear();
    }

    @Override
    public void onStart() {
        // The host activity must implement RegistrationManager, or the cast below throws
        // ClassCastException.
        super.onStart();
        ((RegistrationManager) getActivity()).checkRegister();
        // Reloads the feed each time the fragment starts; the result arrives through onListUpdate.
        loadList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the banner keeps reappearing while the stored answered flag
        // stays false.
        displayEmergencyOptIn();
    }

    private void setupAdapter() {
        if (isAdded() && getActivity() != null) {
            createAdapter();
        }
    }

    private void createAdapter() {
        AdvertisementPool.AdvertisementType adType = AdvertisementPool.AdvertisementType.LIST;
        NativeAdManager adManager = NextRadioApplication.getInstance().getNativeAdManager();
        // The pool serves LIST-type ads from the application's native ad manager, and the adapter
        // mixes them into the feed.
        AdvertisementPool adPool = new AdvertisementPool(adType, adManager);

        adapter = new NewsFeedAdapter(getActivity(), adPool);
        adapter.setOnElementClickListener(new BaseListAdapter.OnElementClickListener() {
            @Override
            public void onElementClicked(BaseViewHolder holder, ListElement element, int position, int type) {
                super.onElementClicked(holder, element, position, type);

                NewsElement newsElement = (NewsElement) element;
                NewsItemViewHolder newsHolder = (NewsItemViewHolder) holder;
                // Saved before navigating, so the next displayNewsFeed after returning scrolls
                // back to this card.
                saveLastRecyclerViewPosition(newsElement.newsItem);

                // Only truncated emergency or song-fact cards open a detail screen. A card that is
                // fully shown, of any type, falls through to NewsFeedOnClick.
                if (newsHolder.isBodyTruncated() && newsElement.newsItem.getCardType() == NewsItem.Type.EMERGENCY) {
                    displayEmergencyFragment(getActivity(), newsElement);
                } else if (newsHolder.isBodyTruncated() && newsElement.newsItem.isSongFact()) {
                    displayTextOnlyDetailFragment(getActivity(), newsElement);
                } else {
                    NewsFeedOnClick newsFeedOnClick = new NewsFeedOnClick(newsElement.newsItem);
                    newsFeedOnClick.onNewsItemClicked(getActivity());
                }
            }
        });
    }

    /**
     * Stores the last clicked news item, used to restore the scroll position
     *
     * @param item the current news item being clicked
     */
    private void saveLastRecyclerViewPosition(NewsItem item) {
        recyclerViewItemAtSavedPosition = item;
    }

    /**
     * Displays the song fact in fullscreen
     *
     * @param context     - the fragment activity
     * @param newsElement - the news item clicked
     */
    private void displayTextOnlyDetailFragment(Context context, NewsElement newsElement) {
        // The context must be an activity implementing this interface, or the cast throws
        // ClassCastException.
        TextOnlyDetailFragment.DisplayTextOnlyDetailFragment displayTextOnlyDetailFragment = (TextOnlyDetailFragment.DisplayTextOnlyDetailFragment) context;
        displayTextOnlyDetailFragment.showTextOnlyDetailFragment(newsElement.newsItem);
    }

    /**
     * Displays the emergency news item in fullscreen
     *
     * @param context     - the fragment activity
     * @param newsElement - the news item clicked
     */
    private void displayEmergencyFragment(Context context, NewsElement newsElement) {
        // As with the song-fact screen, the hosting activity must implement this interface for the
        // cast to succeed.
        EmergencyDetailFragment.DisplayEmergencyDetailFragment displayEmergencyDetailFragment = (EmergencyDetailFragment.DisplayEmergencyDetailFragment) context;
        displayEmergencyDetailFragment.showEmergencyFragment(newsElement.newsItem);
    }

    @AfterViews()
    public void setupList() {
        // The spinner is shown only when nothing is held yet; onListUpdate or the load error
        // handler turns it off.
        if (mNewsItems.size() == 0) {
            mNewsFeedRefresh.setRefreshing(true);
        }
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        // Tells RecyclerView that changes to its items never change its own size, so it can skip
        // full relayouts.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        setupRefreshListener();
        setupSwipeToDelete();

        AppPreferences.getInstance().shouldDisplayNFPromotion(2);
    }

    /**
     * Callback to refresh the newsfeed
     */
    private void setupRefreshListener() {
        mNewsFeedRefresh.setOnRefreshListener(() -> {
            // Offline, no request is made that could end the spinner the pull gesture started, so
            // it is stopped here.
            if (NetworkUtils.isNetworkConnectionAvailable(getActivity())) {
                reloadList();
            } else
                mNewsFeedRefresh.setRefreshing(false);

        });
    }

    /**
     * Fetches the feed on the io scheduler and delivers it on the main thread. On error it stops
     * the spinner, and it shows the empty state only if no items were held, so a failed load keeps
     * an existing list visible. The isAdded check avoids touching views after the fragment is
     * detached.
     */
    private void loadList() {
        Disposable disposable =
                NextRadioAndroid.getInstance().loadNewsfeed()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(newsFeedItems -> onListUpdate(newsFeedItems),
                                throwable -> {
                                    throwable.printStackTrace();
                                    if (isAdded()) {
                                        mNewsFeedRefresh.setRefreshing(false);
                                        if (mNewsItems == null || mNewsItems.isEmpty()) {
                                            displayEmptyList();
                                        }
                                    }
                                });

        compositeDisposable.add(disposable);
    }

    /**
     * The pull-to-refresh path, using the SDK's reload call; success goes through onListUpdate
     * just like loadList.
     */
    private void reloadList() {
        Disposable disposable =
                NextRadioAndroid.getInstance().reloadNewsfeed()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(newsFeedUpdate -> onListUpdate(newsFeedUpdate),
                                throwable -> throwable.printStackTrace());

        compositeDisposable.add(disposable);
    }

    /**
     * Displays the list once the news feed is updated
     *
     * @param newsFeedUpdate the updated list of news items
     */
    public void onListUpdate(List<NewsItem> newsFeedUpdate) {
        // Results can arrive after the fragment is detached, when its views must not be touched.
        if (isAdded()) {
            mNewsFeedRefresh.setRefreshing(false);
            // Keeps the received list object itself; onItemRemoved later removes items from this
            // same list.
            mNewsItems = newsFeedUpdate;

            Newsfeed newsFeed = new Newsfeed(mNewsItems);
            addList(mNewsItems);

            // When any item is unread, the whole list is passed to the SDK to be marked as read.
            if (newsFeed.hasUnreadItems()) {
                NextRadioAndroid.getInstance().markNewsItemsAsRead(mNewsItems);
            }

            // A null or empty update switches to the empty-state view instead of the list.
            if (mNewsItems != null && mNewsItems.size() != 0) {

                displayNewsFeed();
            } else {
                displayEmptyList();
            }
        }
    }

    /**
     * Hides the list and the refresh layout and shows the retry button and text. Each call
     * replaces the button's listener with one that turns on the spinner and loads again.
     */
    private void displayEmptyList() {
        recyclerView.setVisibility(View.GONE);
        mNewsFeedRefresh.setVisibility(View.GONE);
        emptyButton.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.VISIBLE);
        emptyButton.setOnClickListener(__ -> {
            mNewsFeedRefresh.setRefreshing(true);
            loadList();
        });
    }

    private void displayNewsFeed() {
        recyclerView.setVisibility(View.VISIBLE);
        mNewsFeedRefresh.setVisibility(View.VISIBLE);
        emptyButton.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);

        // This early return also skips clearing the saved item, so the item survives until a
        // non-empty list is shown.
        if (linearLayoutManager == null
                || recyclerView == null
                || mNewsItems == null
                || mNewsItems.isEmpty())
            return;

        // The offset is in pixels from the top edge: a saved item at index 3 lands at position 4,
        // drawn 150 px below the top.
        if (recyclerViewItemAtSavedPosition != null) {
            linearLayoutManager.scrollToPositionWithOffset(
                    mNewsItems.indexOf(recyclerViewItemAtSavedPosition) + LIST_OFFSET,
                    SCROLLING_OFFSET);
        }

        // Cleared so later updates, such as a refresh or a deletion, don't jump back to the same
        // card.
        recyclerViewItemAtSavedPosition = null;
    }

    private void setupSwipeToDelete() {
        SwipeToDismissTouchCallback swipeDeleteGestureCallback = new SwipeToDismissTouchCallback() {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // Returning 0 disables swiping. Only NewsItemViewHolder cards whose type is
                // neither AD nor OPT_IN can be swiped, in either direction.
                if (!(viewHolder instanceof NewsItemViewHolder))
                    return 0;

                NewsElement element = ((NewsItemViewHolder) viewHolder).item;
                NewsItem.Type type = element.newsItem.getCardType();
                if ((type != NewsItem.Type.AD && type != NewsItem.Type.OPT_IN))
                    return ItemTouchHelper.START | ItemTouchHelper.END;
                return 0;
            }

            @Override
            protected View getForegroundView(RecyclerView.ViewHolder viewHolder) {
                // The foreground view is what moves during the swipe, while the background view
                // returned below stays in place beneath it.
                return ((NewsItemViewHolder) viewHolder).foreground;
            }

            @Override
            protected View getBackgroundView(RecyclerView.ViewHolder viewHolder) {
                return ((NewsItemViewHolder) viewHolder).background;
            }

            // The removal is posted to the card's own view, so removeItem runs on the main thread
            // after FADE_DELAY.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                ((NewsItemViewHolder) viewHolder).foreground.postDelayed(
                        () -> removeItem(((NewsItemViewHolder) viewHolder).item),
                        FADE_DELAY);
            }
        };

        // Attaching the helper is what connects the swipe callback above to the list's touch
        // events.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeDeleteGestureCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Displays snackbar when user deletes a news feed
     */
    private void createUndoSnackBar(NewsItem newsItem) {
        // Anchored to the coordinator; the Undo action re-adds this exact item.
        Snackbar snack = Snackbar.make(coordinator, R.string.news_feed_item_removed, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, __ -> reAddNewsItem(newsItem))
                .setDuration(Snackbar.LENGTH_LONG);
        snack.show();
    }

    private void reAddNewsItem(NewsItem newsItem) {
        // The deleted flag is cleared before the item is sent to the wrapper. The full list it
        // emits then goes through onListUpdate, which resets the adapter.
        newsItem.setAsNotDeleted();
        Disposable disposable =
                NextRadioSDKWrapperProvider.getInstance().addNewsFeedItem(newsItem)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(newsFeedUpdated -> onListUpdate(newsFeedUpdated),
                                throwable -> throwable.printStackTrace());

        compositeDisposable.add(disposable);
    }

    /**
     * Deletes the news item selected
     *
     * @param newsElement the swiped news element
     */
    final void removeItem(NewsElement newsElement) {
        // The deletion is reported before the id check, so it is recorded even when no delete
        // request follows.
        NewsItem newsItem = newsElement.newsItem;
        reportData(newsItem);

        final String newsId = newsItem.getId();
        // An item with a null or empty id is not deleted; it stays in mNewsItems and no snackbar
        // appears.
        if (!CommonUtils.isNullOrEmpty(newsId)) {

            Disposable disposable =
                    NextRadioSDKWrapperProvider.getInstance().deleteNewsFeedItem(newsItem)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(deletedItem -> onItemRemoved(deletedItem),
                                    throwable -> throwable.printStackTrace());

            compositeDisposable.add(disposable);
        }
    }

    final void onItemRemoved(NewsItem newsItem) {
        // contains and remove use NewsItem equality, and an item no longer in the list is ignored.
        // Removing the last item shows the empty state without an undo snackbar.
        if (mNewsItems.contains(newsItem)) {
            mNewsItems.remove(newsItem);
            if (mNewsItems.isEmpty()) {
                displayEmptyList();
            } else {
                adapter.setList(mNewsItems);
                // Registers the fragment as the listener and calls it right away, so the undo
                // snackbar appears as soon as the list is reset.
                adapter.mAnimatorFinishedListener = this;
                adapter.mAnimatorFinishedListener.animatorFinished(newsItem);
            }
        }
    }

    /**
     * Reports the deletion of a news item
     *
     * @param newsItem news item being deleted
     */
    private void reportData(NewsItem newsItem) {
        // An item with a tracking id is recorded as an action impression whose payload carries
        // only that id and the source. Other items, including a null one, go through
        // recordNewsFeedReportData.
        if (newsItem != null && newsItem.getTrackingId() != null) {
            ActionPayload actionPayload = new ActionPayload(newsItem.getTrackingId(), null, null, null, -1, -1, ReportingTracker.SOURCE_NEWSFEED);
            NextRadioAndroid.getInstance().recordActionImpression(actionPayload, 21, ReportingTracker.SOURCE_NEWSFEED);
        } else {
            NextRadioAndroid.getInstance().recordNewsFeedReportData(newsItem, 21, ReportingTracker.SOURCE_NEWSFEED);
        }
    }

    private void addList(List<NewsItem> newsFeed) {
        // Pushes the list to the adapter, which redraws the feed together with its pooled ads.
        adapter.setList(newsFeed);
    }

    /**
     * Displays a opt in to alert users about emergencies
     */
    private void displayEmergencyOptIn() {
        // ignore for amazon devices
        if (!AppPreferences.getInstance().getUserAnsweredOptInt()
                && !NextRadioApplication.getInstance().isAmazonDevice()) {
            // display opt in view
            ememerGencyOptInView.setVisibility(View.VISIBLE);

            // Both buttons store that emergency alerts were requested and hide the banner, but
            // each saves a different second flag.
            Button notNowTextView = (Button) ememerGencyOptInView.findViewById(R.id.emergencyOptInNotNowBtn);
            notNowTextView.setOnClickListener(__ -> {
                AppPreferences.getInstance().saveUserRequestedEmergencyAlerts(true);
                AppPreferences.getInstance().saveUserDidNotAnsweredOptInt(true);
                ememerGencyOptInView.setVisibility(View.GONE);
            });

            Button yesTextView = (Button) ememerGencyOptInView.findViewById(R.id.emergencyOptInYesBtn);

            // Only this button turns the emergency alert state on and then opens the alert
            // settings through the event bus.
            yesTextView.setOnClickListener(__ -> {
                AppPreferences.getInstance().saveUserRequestedEmergencyAlerts(true);
                AppPreferences.getInstance().saveEmergencyAlertState(true);
                ememerGencyOptInView.setVisibility(View.GONE);
                navigateToEmeAlertPage();
            });
        }
    }

    /**
     * Displays a dialog welcoming new users to the news feed,
     * allowing state loss
     */
    private void displayAnnouncementDialog() {
        // Checking for a null handler here means the dialog is scheduled at most once.
        if (nfHandler == null) {
            nfHandler = new Handler();
            nfHandler.postDelayed(() -> {
                // After the one-second delay the fragment may be detached or lack an activity, so
                // the dialog is skipped in that case.
                if (!isAdded()
                        || getActivity() == null
                        || getActivity().getFragmentManager() == null)
                    return;

                WelcomeNewsFeedDialogFragment welcomeNewsFeedDialogFragment = new WelcomeNewsFeedDialogFragment_();
                welcomeNewsFeedDialogFragment.showAllowingStateLoss(getActivity().getFragmentManager(), "news_feed_dialog");
            }, 1000);
        }
    }

    private void navigateToEmeAlertPage() {
        // Posts the event on the application bus; whoever subscribes to it handles the navigation.
        NextRadioApplication.postToBus(getActivity(), new NREmeSettingEvent());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The welcome dialog is scheduled only while the stored preference asks for it.
        if (AppPreferences.getInstance().getDisplayWelcomeNewsFeed()) {
            displayAnnouncementDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Cancels a welcome dialog that is still pending once state is saved. nfHandler stays
        // non-null, so this instance won't schedule it again.
        if (nfHandler != null) {
            nfHandler.removeCallbacksAndMessages(ALL_CALLBACKS);
        }
    }

    /**
     * Displays the undo snackbar when the deletion animation is finished
     * @param newsItem the news item to undo if necessary
     */
    @Override
    public void animatorFinished(NewsItem newsItem) {
      // Called from onItemRemoved right after the adapter receives the shortened list.
      createUndoSnackBar(newsItem);
    }
}
