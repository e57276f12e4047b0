/*
 * Binds the main now-playing screen's toolbar, tabs, pager, bottom sheet and playing bars to the
 * base fragment's fields. It routes clicks on the playing bars and the bottom-sheet background to
 * the base class, and moves two event-bus callbacks onto the UI thread. In the lifecycle, onCreate
 * registers this fragment on its own notifier, onCreateView stores the root, and onViewCreated
 * fires the notifier. onViewChanged then binds the views and calls afterViews, and onDestroyView
 * clears every bound view.
 */
package com.altelor.nextradio.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altelor.nextradio.R;
import com.altelor.nextradio.ottos.NRHeadSetStateEvent;
import com.altelor.nextradio.ottos.NRRadioAvailabilityEvent;
import com.altelor.nextradio.widgets.NowPlayingBar;
import com.altelor.nextradio.widgets.NowPlayingBarTablet;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.Subscribe;

public final class NowPlayingFragment_
    extends NowPlayingFragment
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared current notifier points at this fragment's notifier only while init_ and
        // super.onCreate run, then reverts to the previous one.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass supplied no view. attachToRoot is false because
            // the fragment manager attaches the view itself.
            contentView_ = inflater.inflate(R.layout.fragment_now_playing, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops the root and all bound views so that a fragment without a view does not retain the
        // destroyed hierarchy; onViewChanged rebinds them for the next view.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        tabs = null;
        pager = null;
        bottomSheet = null;
        btRecyclerView = null;
        nowPlayingBarTablet = null;
        nowPlayingBar = null;
        bottomSheetBackground = null;
        playingBarShadow = null;
        appBarLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after onCreateView has set contentView_, so the lookups in onViewChanged resolve
        // against the new hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        tabs = (TabLayout) hasViews.internalFindViewById(R.id.tabs);
        pager = (ViewPager) hasViews.internalFindViewById(R.id.pager);
        bottomSheet = (RelativeLayout) hasViews.internalFindViewById(R.id.bottom_sheet);
        btRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.bottom_sheet_rc_view);
        nowPlayingBarTablet = (NowPlayingBarTablet) hasViews.internalFindViewById(R.id.now_playing_bar_tablet);
        nowPlayingBar = (NowPlayingBar) hasViews.internalFindViewById(R.id.now_playing_bar);
        bottomSheetBackground = hasViews.internalFindViewById(R.id.bottom_sheet_background);
        playingBarShadow = (ImageView) hasViews.internalFindViewById(R.id.shadow_playing_bar);
        appBarLayout = (AppBarLayout) hasViews.internalFindViewById(R.id.app_bar);
        // Both playing-bar variants call the same click handler. Each is wired only if its id
        // exists in the inflated layout, so a layout containing just one of them still gets a
        // working bar.
        if (nowPlayingBar != null) {
            nowPlayingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NowPlayingFragment_.this.onNowPlayingBarClick();
                }
            }
            );
        }
        if (nowPlayingBarTablet != null) {
            nowPlayingBarTablet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NowPlayingFragment_.this.onNowPlayingBarClick();
                }
            }
            );
        }
        // A tap on the dimmed background behind the bottom sheet closes the sheet through the base
        // class.
        if (bottomSheetBackground != null) {
            bottomSheetBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NowPlayingFragment_.this.hideBottomSheet();
                }
            }
            );
        }
        // afterViews runs once every field is bound and each listener is attached.
        afterViews();
    }

    @Override
    @Subscribe
    public void displayHeadsetWarning(final NRRadioAvailabilityEvent event) {
        // A subscriber without a thread mode is invoked on the posting thread, so the base handler
        // is handed to the UI thread with zero delay. The event parameter is final so that the
        // runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NowPlayingFragment_.super.displayHeadsetWarning(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void headsetDisconnected(final NRHeadSetStateEvent event) {
        // Same handoff to the UI thread as displayHeadsetWarning, calling the base implementation
        // through NowPlayingFragment_.super.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NowPlayingFragment_.super.headsetDisconnected(event);
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, NowPlayingFragment> {

        @Override
        public NowPlayingFragment build() {
            // Returns the subclass, so view binding and the UI-thread event handling apply, with
            // the builder's argument bundle attached.
            NowPlayingFragment_ fragment_ = new NowPlayingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
