/*
 * Shows one emergency news item as a detail card and lets the user go back to the feed. Once the
 * views are injected, afterViews reads the item from the fragment arguments and fills the title,
 * subtitle, body, call-to-action and elapsed-time fields. It then loads the item's image and falls
 * back to a bundled alert icon when there is no image or the load fails. Tapping the card passes
 * the item to the shared news-item click handling. The return button removes this fragment and
 * pops the back stack.
 */
package com.altelor.nextradio.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.NewsItem;
import com.altelor.nextradio.R;
import com.altelor.nextradio.callbacks.NewsFeedOnClick;
import com.altelor.nextradio.imageloaders.GlideImageWrapper;
import com.altelor.nextradio.util.DateFormatter;

import io.fabric.sdk.android.services.common.CommonUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Create a fragment to display details of the emergency item click on the news feed.
 */
@EFragment(R.layout.fragment_emergency_alert)
public class EmergencyDetailFragment extends Fragment {
    /**
     * Contract for a component that can be asked to show this fragment for a given news item.
     */
    public interface DisplayEmergencyDetailFragment{
        void showEmergencyFragment(NewsItem newsItem);
    }
    @ViewById(R.id.emergencyAlertTitleTextView)
    TextView titleTextView;
    @ViewById(R.id.emergencyAlertSubTitleTextView)
    TextView subTitleTextView;
    @ViewById(R.id.emergencyAlertDetailTextView)
    TextView detailTextView;
    @ViewById(R.id.emergencyAlertCTATextView)
    TextView callToActionTextView;
    @ViewById(R.id.emergencyAlertTimeTextView)
    TextView timeTextView;
    @ViewById(R.id.emergencyAlertImageView)
    ImageView emergencyAlertImageView;
    @ViewById(R.id.returnToNewsFeedButton) Button returnToNewsFeedButton;
    @ViewById(R.id.foreground)
    CardView foreGround;
    /**
     * Set only in afterViews from the arguments bundle; stays null when no item was passed.
     */
    NewsItem emergencyDetail;

    public EmergencyDetailFragment(){

    }
    @SuppressWarnings("deprecation")
    @AfterViews
    void afterViews(){
        // Requires an arguments bundle to be set before the views are injected; the item is read
        // under the key emergencyItem.
        emergencyDetail = (NewsItem) getArguments().getSerializable("emergencyItem");
        if(null != emergencyDetail){
            subTitleTextView.setText(emergencyDetail.getSubtitle());
            titleTextView.setText(emergencyDetail.getTitle());
            detailTextView.setText(emergencyDetail.getBody());
            callToActionTextView.setText(emergencyDetail.getCallToActionText());
            // Converts the item's creation time into a time-passed label, using the fragment's
            // resources for the wording.
            String createdAt = new DateFormatter(getResources(),emergencyDetail.getCreatedAt()).getFormattedTimePassed();
            timeTextView.setText(createdAt);
            // Each tap builds a new NewsFeedOnClick for the current item and runs it against the
            // hosting activity.
            foreGround.setOnClickListener(view -> {
                NewsFeedOnClick newsFeedOnClick = new NewsFeedOnClick(emergencyDetail);
                newsFeedOnClick.onNewsItemClicked(getActivity());
            });
            String emergencyImageURL=emergencyDetail.getImageUrl();
            // Null or empty URLs skip Glide and go straight to the fallback icon; the failure
            // callback uses the same icon.
            if(!CommonUtils.isNullOrEmpty(emergencyDetail.getImageUrl())){
                new GlideImageWrapper(getActivity())
                        .display(emergencyAlertImageView, emergencyImageURL, false)
                        .onFailed(() -> {
                            emergencyAlertImageView.setImageDrawable(getDrawable(R.drawable.news_feed_alert_icon));
                        });
            }else{
                emergencyAlertImageView.setImageDrawable(getDrawable(R.drawable.news_feed_alert_icon));
            }
        }
        // Registered even when no item was found, so the user can still leave an empty card.
        returnToNewsFeedButton.setOnClickListener(view -> {
            // The host activity must be an AppCompatActivity for this cast to succeed.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            FragmentTransaction trans = activity.getFragmentManager()
                    .beginTransaction();
            // Removes this fragment in its own committed transaction, then pops the back stack.
            trans.remove(this);
            trans.commit();
            activity.getFragmentManager().popBackStack();
        });
    }

    /**
     * Retrieves the drawable, using VectorDrawableCompat below API level 23.
     */
    private Drawable getDrawable(int resId) {
        final Drawable icon;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            icon = VectorDrawableCompat.create(getActivity().getResources(), resId, getActivity().getTheme());

        } else {
            icon = getActivity().getResources().getDrawable(resId, getActivity().getTheme());
        }
        return icon;
    }
}
