/*
 * Shows the detail page for a single news item. getFragmentFromNewsItem stores the item in the
 * fragment arguments. After views are injected, afterViews binds the item through
 * NewsItemViewHolder, switches the host's action bar to back mode and wires the return button.
 * onDestroyView switches the bar back to home.
 */
package com.altelor.nextradio.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.altelor.core.objects.NewsItem;
import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.NavigationBaseActivity;
import com.altelor.nextradio.adapters.viewholders.NewsItemViewHolder;
import com.altelor.nextradio.callbacks.NewsFeedOnClick;
import com.altelor.nextradio.data.NewsElement;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_text_only_detail)
public class TextOnlyDetailFragment extends Fragment {
    public static final String TAG = "TEXT_ONLY_DETAIL_FRAGMENT";
    private static final String KEY_NEWS_ITEM = "news_item";

    @ViewById(R.id.returnToNewsFeedButton)
    Button returnToNewsFeedButton;
    
    private NavigationBaseActivity baseActivity;

    public interface DisplayTextOnlyDetailFragment {
        public void showTextOnlyDetailFragment(NewsItem newsItem);
    }

    @AfterViews
    void afterViews() {
        NewsItemViewHolder holder = new NewsItemViewHolder(getView(), getActivity());
        holder.bind(getNewsItem());
        holder.setOnClickListener(view -> {
            new NewsFeedOnClick(getNewsItem().newsItem).onNewsItemClicked(getActivity());
        });
        // The host must be a NavigationBaseActivity or this cast throws. The reference is kept
        // because onDestroyView needs it after the view is gone.
        baseActivity = (NavigationBaseActivity) getActivity();
        baseActivity.changeActionBarToBack();

        returnToNewsFeedButton.setOnClickListener(v -> {
            // Removes this fragment, then pops the back stack so the previous screen returns.
            FragmentTransaction trans = baseActivity.getFragmentManager().beginTransaction();
            trans.remove(this);
            trans.commit();
            baseActivity.getFragmentManager().popBackStack();
        });
    }

    private NewsElement getNewsItem() {
        // Each call reads the argument again and wraps it in a new NewsElement. The bundle must
        // hold a NewsItem under KEY_NEWS_ITEM, as getFragmentFromNewsItem arranges.
        NewsItem item = (NewsItem) getArguments().getSerializable(KEY_NEWS_ITEM);
        return new NewsElement(item);
    }

    public static TextOnlyDetailFragment getFragmentFromNewsItem(NewsItem newsItem) {
        // The AndroidAnnotations subclass is created so view injection and afterViews run.
        TextOnlyDetailFragment fragment = new TextOnlyDetailFragment_();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_NEWS_ITEM, newsItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        baseActivity.changeActionBarToHome();
    }
}
