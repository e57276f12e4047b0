/*
 * Extends NoNetworkDialogFragment to bind its single button field through the AndroidAnnotations
 * runtime. onCreate registers the fragment on its own OnViewChangedNotifier, onCreateView keeps
 * the root view, and onViewCreated fires the notifier so onViewChanged looks up the button and
 * calls onAfterViews. No click handler is attached here. onDestroyView clears the root and the
 * button until the next view is created.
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

public final class NoNetworkDialogFragment_
    extends NoNetworkDialogFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ goes to the current notifier, so this fragment's
        // notifier is swapped in around it and the prior one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates dialog_no_network only when the parent's onCreateView returns null;
            // attachToRoot is false because the framework attaches the returned view.
            contentView_ = inflater.inflate(R.layout.dialog_no_network, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        got_to_basic_tuner_btn = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NoNetworkDialogFragment_.FragmentBuilder_ builder() {
        return new NoNetworkDialogFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout lacks the id or the root is gone; onAfterViews runs either way, once
        // per created view.
        got_to_basic_tuner_btn = ((Button) hasViews.internalFindViewById(R.id.got_to_basic_tuner_btn));
        onAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NoNetworkDialogFragment_.FragmentBuilder_, NoNetworkDialogFragment>
    {


        @Override
        public NoNetworkDialogFragment build() {
            // Creates this subclass so the binding happens, with the builder's args as the
            // fragment's arguments.
            NoNetworkDialogFragment_ fragment_ = new NoNetworkDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
