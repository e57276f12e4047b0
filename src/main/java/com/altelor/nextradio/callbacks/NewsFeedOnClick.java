package com.altelor.nextradio.callbacks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.altelor.core.objects.ActionPayload;
import com.altelor.core.objects.NewsItem;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.fragments.WelcomeNewsFeedDialogFragment;
import com.altelor.nextradio.fragments.WelcomeNewsFeedDialogFragment_;
import com.altelor.nextradio.util.AmazonMP3Search;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

/**
 * Handles a tap on one news feed item by running its call to action; the item is fixed at
 * construction.
 */
public class NewsFeedOnClick {

    private NewsItem newsItem;

    public NewsFeedOnClick(NewsItem newsItem) {
        this.newsItem = newsItem;
    }


    /**
     * This is called when the give item is clicked. The behaviour in this will probably depend
     * the newsItem object type
     *
     * @param context the activity that is trying to do this.
     */
    public void onNewsItemClicked(final Context context) {

        // Only "open_intro" and "open_url" do anything; a null, empty or other type ignores the
        // tap.
        String ctaType = newsItem.getCallToActionType();

        if (ctaType != null && !ctaType.isEmpty()) {
            if (ctaType.equals("open_intro")) {
                displayAnnouncementDialog(context);
            } else if (ctaType.equals("open_url")) {
                // Recorded before the URL is opened, so it is sent even when no activity can show
                // the link or the Amazon search runs instead.
                reportData();
                openURL(newsItem.getCallToActionData(), context);
            }
        }
    }


    private void reportData() {
        // With a tracking id the payload is built here; without one the whole item goes to the
        // SDK.
        if (newsItem != null && newsItem.getTrackingId() != null) {

            ActionPayload payload = new ActionPayload(newsItem.getTrackingId(),
                    null, null, null, -1, -1, 10);
            //use this one for direct actionpayloads
            NextRadioAndroid.getInstance().recordActionImpression(payload,
                    12, 10);

        } else {  //use this one when letting the library construct the payload using the newsItem
            //TODO: this is called, even if the CTA is not performed. Is this desireable?
            NextRadioAndroid.getInstance().recordNewsFeedReportData(newsItem,
                    12, 10);
        }
    }

    private void displayAnnouncementDialog(final Context context) {
        WelcomeNewsFeedDialogFragment welcomeNewsFeedDialogFragment = new WelcomeNewsFeedDialogFragment_();
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) context;
        welcomeNewsFeedDialogFragment.show(activity.getFragmentManager(), "news_feed_dialog");
    }

    private boolean openAmazonSearchPage(String mArtist, String mTitle) {

        String APIKey = NextRadioApplication.getInstance().getString( R.string.setting_amazon_api_key );

        // An empty key skips the search and returns false.
        if ( APIKey.length() == 0 ) return false;

        return new AmazonMP3Search().performSearch( APIKey, mArtist + " " + mTitle );

    }

    private void openURL(String url, final Context context) {
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            url = "http://" + url;
        }
        // On Amazon devices a "Buy Now" item, in any letter case, opens a search on body and
        // subtitle instead of the URL.
        if (NextRadioApplication.getInstance().isAmazonDevice() && newsItem.getCallToActionText() != null && newsItem.getCallToActionText().equalsIgnoreCase("Buy Now")) {
            openAmazonSearchPage(newsItem.getBody(), newsItem.getSubtitle());
        } else {
            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Started only if some activity resolves it, since startActivity would otherwise throw
            // ActivityNotFoundException.
            if (openUrlIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(openUrlIntent);
            }
        }
    }
}
