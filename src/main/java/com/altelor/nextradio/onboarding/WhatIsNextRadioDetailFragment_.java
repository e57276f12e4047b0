/*
 * Extends WhatIsNextRadioDetailFragment with view binding tied to the fragment's view lifecycle.
 * onCreate registers the fragment with its own notifier, and onCreateView keeps the root view.
 * onViewCreated fires the notifier, so onViewChanged looks up the background, image and text
 * views, wires the background and allow-text clicks, then calls afterView. onDestroyView drops the
 * root and the bound views, and builder creates instances carrying an arguments bundle.
 */
package com.altelor.nextradio.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelor.nextradio.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the slide's views and clicks of WhatIsNextRadioDetailFragment, then calls its afterView.
 */
public final class WhatIsNextRadioDetailFragment_
    extends WhatIsNextRadioDetailFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired from onViewCreated. This fragment is registered with it in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The root view, kept between onCreateView and onDestroyView; internalFindViewById searches
     * inside it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers with it. The previous notifier is
        // restored afterwards so enclosing components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.what_is_next_radio_detail_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and the view fields stops a fragment that outlives its view from
        // holding the old views. They are bound again on the next onViewCreated.
        contentView_ = null;
        background = null;
        detailImageView = null;
        titleTextView = null;
        subTitleTextView = null;
        allowTextView = null;
        locationPrefTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, while onViewChangedNotifier_ is the current notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notified after super.onViewCreated. contentView_ is already set from onCreateView, so
        // the lookups in onViewChanged find the inflated views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WhatIsNextRadioDetailFragment_.FragmentBuilder_ builder() {
        return new WhatIsNextRadioDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null, and the click wiring below is skipped for a null
        // view. afterView runs last, so every field is set when it starts.
        background = ((LinearLayout) hasViews.internalFindViewById(R.id.whatisNextRadioBackground));
        detailImageView = ((ImageView) hasViews.internalFindViewById(R.id.whatIsNextRadioDetailImageView));
        titleTextView = ((TextView) hasViews.internalFindViewById(R.id.whatIsNextRadioTitleTextview));
        subTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.whatIsNextRadioSubTitleTextview));
        allowTextView = ((TextView) hasViews.internalFindViewById(R.id.whatIsNextRadioAllowTextView));
        locationPrefTextView = ((TextView) hasViews.internalFindViewById(R.id.whatIsNextRadioLocationPrefUpdated));
        if (background!= null) {
            background.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WhatIsNextRadioDetailFragment_.this.onBackGroundClicked();
                }

            }
            );
        }
        if (allowTextView!= null) {
            allowTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WhatIsNextRadioDetailFragment_.this.onAllowLocationClicked();
                }

            }
            );
        }
        afterView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WhatIsNextRadioDetailFragment_.FragmentBuilder_, WhatIsNextRadioDetailFragment>
    {


        @Override
        public WhatIsNextRadioDetailFragment build() {
            WhatIsNextRadioDetailFragment_ fragment_ = new WhatIsNextRadioDetailFragment_();
            // args is the bundle filled through the builder's arg methods. Each build call creates
            // a new fragment with it.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
