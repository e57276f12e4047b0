/*
 * Adds view binding to ReturnIntoFragment. The fragment registers with its own notifier in
 * onCreate, and onCreateView keeps the root view. onViewCreated triggers onViewChanged, which
 * finds the title, image, description and listen button, sends button clicks to listenNow, then
 * calls afterViews. onDestroyView clears the root and those four fields, and builder makes new
 * instances with an arguments bundle.
 */
package com.altelor.nextradio.returnuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.nextradio.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the page views and the listen button of ReturnIntoFragment, then calls its afterViews.
 */
public final class ReturnIntoFragment_
    extends ReturnIntoFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Non-null only while the fragment has a view; every view lookup depends on it.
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
            // Not attached here, because the fragment manager adds the returned view to the
            // container.
            contentView_ = inflater.inflate(R.layout.fragment_return_into, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here until the next onViewCreated binds them again, the view fields are null, so
        // code running in between has to handle null.
        contentView_ = null;
        title_text_view = null;
        display_image_view = null;
        desc_text_view = null;
        listenNowBtn = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView_ was set in onCreateView, which comes before onViewCreated, so the lookups
        // can succeed here.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReturnIntoFragment_.FragmentBuilder_ builder() {
        return new ReturnIntoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title_text_view = ((TextView) hasViews.internalFindViewById(R.id.title_text_view));
        display_image_view = ((ImageView) hasViews.internalFindViewById(R.id.display_image_view));
        desc_text_view = ((TextView) hasViews.internalFindViewById(R.id.desc_text_view));
        listenNowBtn = ((Button) hasViews.internalFindViewById(R.id.listenNowBtn));
        // If the layout has no listen button, nothing in this class calls listenNow.
        if (listenNowBtn!= null) {
            listenNowBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReturnIntoFragment_.this.listenNow();
                }

            }
            );
        }
        // Called last, so afterViews sees the four fields already bound.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ReturnIntoFragment_.FragmentBuilder_, ReturnIntoFragment>
    {


        @Override
        public ReturnIntoFragment build() {
            ReturnIntoFragment_ fragment_ = new ReturnIntoFragment_();
            // Each build gives a new fragment that holds the builder's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
