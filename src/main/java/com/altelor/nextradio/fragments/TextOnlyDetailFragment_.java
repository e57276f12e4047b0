/*
 * Gives TextOnlyDetailFragment its view binding. onCreate registers this object with its own
 * notifier for the time of the parent's onCreate; onCreateView keeps the content view;
 * onViewCreated fires the notifier, and onViewChanged binds the return button from that view and
 * then calls afterViews. onDestroyView drops both the content view and the button.
 */
package com.altelor.nextradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.altelor.nextradio.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the return button of the text-only news detail before the parent's afterViews runs. Create instances with builder().
 */
public final class TextOnlyDetailFragment_
    extends TextOnlyDetailFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Each instance has its own notifier, so it hears only about its own views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the parent's onCreate, and the previous one is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups then find nothing.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the parent supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_text_only_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared with the content view, so the button is null until the next onViewCreated.
        returnToNewsFeedButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the parent's onViewCreated, so the button is bound only after that method
        // has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TextOnlyDetailFragment_.FragmentBuilder_ builder() {
        return new TextOnlyDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout has no view with this id; afterViews runs after the binding either
        // way.
        returnToNewsFeedButton = ((Button) hasViews.internalFindViewById(R.id.returnToNewsFeedButton));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TextOnlyDetailFragment_.FragmentBuilder_, TextOnlyDetailFragment>
    {


        @Override
        public TextOnlyDetailFragment build() {
            TextOnlyDetailFragment_ fragment_ = new TextOnlyDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
