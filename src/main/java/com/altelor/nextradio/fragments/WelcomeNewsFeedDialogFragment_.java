/*
 * Binds WelcomeNewsFeedDialogFragment's view in the AndroidAnnotations cycle. onCreate registers
 * this object with its own notifier; onCreateView keeps the content view, inflating the welcome
 * layout when the parent supplies none; onViewCreated fires the notifier, and onViewChanged finds
 * the close button in that view and sets its click listener. The button is not stored in a field,
 * so onDestroyView has only the content view to clear.
 */
package com.altelor.nextradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.nextradio.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires the close button of the news-feed welcome dialog. Create instances with builder().
 */
public final class WelcomeNewsFeedDialogFragment_
    extends WelcomeNewsFeedDialogFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the parent's onCreate, so that init_ registers with
        // it, and the previous notifier is put back afterwards.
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
        // The layout is inflated only when the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_news_feed_welcome, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the content view is cleared, since the button is held solely by its listener.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the parent's onViewCreated, so the listener is set once that method has
        // returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WelcomeNewsFeedDialogFragment_.FragmentBuilder_ builder() {
        return new WelcomeNewsFeedDialogFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null when the layout lacks this id, and then no listener is set.
        View view_dialog_nf_close_btn = hasViews.internalFindViewById(R.id.dialog_nf_close_btn);
        if (view_dialog_nf_close_btn != null) {
            view_dialog_nf_close_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A click calls the parent's basicTuner_Click; onViewChanged does nothing
                    // else, since it calls no afterViews.
                    WelcomeNewsFeedDialogFragment_.this.basicTuner_Click();
                }
            }
            );
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WelcomeNewsFeedDialogFragment_.FragmentBuilder_, WelcomeNewsFeedDialogFragment>
    {


        @Override
        public WelcomeNewsFeedDialogFragment build() {
            WelcomeNewsFeedDialogFragment_ fragment_ = new WelcomeNewsFeedDialogFragment_();
            // Instances are created as this subclass so that the close button gets its listener.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
