/*
 * Binds the now-playing detail screen's views to the base fragment's fields and wires its buttons
 * to the base class's handlers. During onCreate the fragment installs its own notifier as the
 * current one, so init_ registers this fragment as that notifier's listener. Once onCreateView has
 * stored the root view, onViewCreated fires the notifier, which calls onViewChanged to look up
 * each view by id, attach click listeners and finally run setup. onDestroyView drops the root and
 * every bound view, and the nested builder creates instances that carry an argument bundle.
 */
package com.altelor.nextradio.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelor.nextradio.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NowPlayingDetailDetailFragment_ extends NowPlayingDetailDetailFragment implements HasViews, OnViewChangedListener {
    /**
     * Per-instance notifier: onViewChanged is registered on it during onCreate, and it is fired
     * once each time a view hierarchy is created, in onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Root of the current view hierarchy. It is null before onCreateView and after onDestroyView,
     * so every lookup through internalFindViewById returns null during those periods.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this fragment's notifier in for the shared current one, so registrations made by
        // init_ and by super.onCreate land here. The previous notifier is restored afterwards so
        // that later registrations elsewhere are not captured by this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; the layout is inflated only when
        // super returns null. attachToRoot is false because the fragment manager adds the returned
        // view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_now_playing_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing these references after super lets the destroyed hierarchy be released while the
        // fragment instance itself lives on. onViewChanged rebinds all of them when a new view is
        // created.
        super.onDestroyView();
        contentView_ = null;
        blurredAlbumArt = null;
        albumArt = null;
        mainView = null;
        mainHeader = null;
        displayExtrasButton = null;
        hideExtrasButton = null;
        extraView = null;
        extraList = null;
        ctaBar = null;
        extraCtaBar = null;
        ctaExtraBarArt = null;
        likeButton = null;
        dislikeButton = null;
        moreButton = null;
        moreButtonForBottomView = null;
        ctaActions = null;
        firstCtaAction = null;
        secondCtaAction = null;
        ctasMoreButtonsView = null;
        ctasLikeAndDisLikeView = null;
        googleCardView = null;
        googleCardTitle = null;
        googleCardSubTitle = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored contentView_, so the lookups in onViewChanged find
        // the freshly created views rather than null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is absent from the current layout, so any of these
        // fields may stay null. The listeners below are attached only to views that were actually
        // found.
        blurredAlbumArt = (ImageView) hasViews.internalFindViewById(R.id.now_playing_art_blurred);
        albumArt = (ImageView) hasViews.internalFindViewById(R.id.now_playing_art);
        mainView = hasViews.internalFindViewById(R.id.now_playing_main_view);
        mainHeader = hasViews.internalFindViewById(R.id.now_playing_main_header);
        displayExtrasButton = hasViews.internalFindViewById(R.id.now_playing_display_extra_button);
        hideExtrasButton = hasViews.internalFindViewById(R.id.now_playing_hide_extra_button);
        extraView = hasViews.internalFindViewById(R.id.now_playing_extra_view);
        extraList = (RecyclerView) hasViews.internalFindViewById(R.id.now_playing_extra_list);
        ctaBar = hasViews.internalFindViewById(R.id.now_playing_cta_bar);
        extraCtaBar = hasViews.internalFindViewById(R.id.now_playing_extra_cta_bar);
        ctaExtraBarArt = (ImageView) hasViews.internalFindViewById(R.id.now_playing_extra_cta_bar_album);
        likeButton = (ImageButton) hasViews.internalFindViewById(R.id.now_playing_cta_bar_button_like);
        dislikeButton = (ImageButton) hasViews.internalFindViewById(R.id.now_playing_cta_bar_button_dislike);
        moreButton = hasViews.internalFindViewById(R.id.now_playing_cta_bar_button_more);
        moreButtonForBottomView = (ImageButton) hasViews.internalFindViewById(R.id.now_playing_cta_bar_button_more_buttons_view);
        ctaActions = hasViews.internalFindViewById(R.id.now_playing_cta_bar_actions);
        firstCtaAction = (Button) hasViews.internalFindViewById(R.id.now_playing_cta_bar_button_first_cta);
        secondCtaAction = (Button) hasViews.internalFindViewById(R.id.now_playing_cta_bar_button_second_cta);
        ctasMoreButtonsView = hasViews.internalFindViewById(R.id.ctas_more_button_view);
        ctasLikeAndDisLikeView = hasViews.internalFindViewById(R.id.like_and_dislike_view);
        googleCardView = (RelativeLayout) hasViews.internalFindViewById(R.id.now_playing_google_card_view);
        googleCardTitle = (TextView) hasViews.internalFindViewById(R.id.now_playing_google_title_textView);
        googleCardSubTitle = (TextView) hasViews.internalFindViewById(R.id.now_playing_google_subtitle_textView);
        // These three buttons are kept only in locals because they need a click listener but have
        // no field in the base class.
        View view_extraMoreButton = hasViews.internalFindViewById(R.id.now_playing_extra_cta_bar_button_more);
        View view_extraLikeButton = hasViews.internalFindViewById(R.id.now_playing_extra_cta_bar_button_like);
        View view_extraDislikeButton = hasViews.internalFindViewById(R.id.now_playing_extra_cta_bar_button_dislike);
        if (displayExtrasButton != null) {
            displayExtrasButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NowPlayingDetailDetailFragment_.this.onDisplayExtraClicked();
                }
            }
            );
        }
        if (hideExtrasButton != null) {
            hideExtrasButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NowPlayingDetailDetailFragment_.this.onHideExtraClicked();
                }
            }
            );
        }
        // The overflow handler is shared by three buttons: the main bar's more button, the extra
        // bar's more button and the bottom view's more button.
        if (moreButton != null) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NowPlayingDetailDetailFragment_.this.onCtaOverflowButtonClicked();
                }
            }
            );
        }
        if (view_extraMoreButton != null) {
            view_extraMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NowPlayingDetailDetailFragment_.this.onCtaOverflowButtonClicked();
                }
            }
            );
        }
        if (moreButtonForBottomView != null) {
            moreButtonForBottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NowPlayingDetailDetailFragment_.this.onCtaOverflowButtonClicked();
                }
            }
            );
        }
        // Like and dislike each have one button in the main bar and one in the extra bar, and both
        // buttons of a pair call the same handler.
        if (likeButton != null) {
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NowPlayingDetailDetailFragment_.this.onLikeClicked();
                }
            }
            );
        }
        if (view_extraLikeButton != null) {
            view_extraLikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NowPlayingDetailDetailFragment_.this.onLikeClicked();
                }
            }
            );
        }
        if (dislikeButton != null) {
            dislikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NowPlayingDetailDetailFragment_.this.onDislikeClicked();
                }
            }
            );
        }
        if (view_extraDislikeButton != null) {
            view_extraDislikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NowPlayingDetailDetailFragment_.this.onDislikeClicked();
                }
            }
            );
        }
        // setup runs last, after every field above is bound and each listener is attached, so it
        // can rely on the views. It runs again each time a new view hierarchy is created.
        setup();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, NowPlayingDetailDetailFragment> {

        @Override
        public NowPlayingDetailDetailFragment build() {
            // Builds the subclass so that the view binding above takes place, while the declared
            // return type stays the base fragment. args is the bundle the builder has accumulated.
            NowPlayingDetailDetailFragment_ fragment_ = new NowPlayingDetailDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
