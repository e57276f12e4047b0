/*
 * Binds the recently played list to the base fragment and then runs its setup. onCreate registers
 * this fragment on its own notifier, and onCreateView keeps the superclass's view or inflates the
 * recently played layout. onViewCreated fires the notifier so that onViewChanged can look up the
 * list and call setup. onDestroyView clears the root and the list, and the builder produces
 * instances that carry an argument bundle.
 */
package com.altelor.nextradio.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.nextradio.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecentlyPlayedFragment_
    extends RecentlyPlayedFragment
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only registrations made during init_ and super.onCreate go to this fragment's notifier;
        // the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, that is, before onCreateView or after onDestroyView.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_recently_played, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so that the list is not held after its hierarchy is destroyed; it is rebound on
        // the next view creation.
        eventList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // eventList is null if the layout lacks this id. setup is called only after the lookup, so
        // it sees the bound list.
        eventList = (RecyclerView) hasViews.internalFindViewById(R.id.recently_played_list);
        setup();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RecentlyPlayedFragment> {

        @Override
        public RecentlyPlayedFragment build() {
            // Builds the subclass so the list binding happens, and attaches the bundle collected
            // by the builder as the fragment's arguments.
            RecentlyPlayedFragment_ fragment_ = new RecentlyPlayedFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
