/*
 * Subclass of PersonalizeDetailFragment that connects its views and clicks to the parent's fields
 * and handlers. In onCreate it registers itself with a notifier owned by this instance. Once the
 * view exists, onViewCreated fires that notifier, and onViewChanged looks up the seven views by id
 * through internalFindViewById, attaches the allow and try-again handlers, and runs afterView.
 * onDestroyView drops the cached root and every bound view, so nothing from an old view hierarchy
 * stays reachable. The nested builder always creates this subclass, which is why the binding takes
 * place.
 */
package com.altelor.nextradio.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altelor.nextradio.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the list, permission and error views and clicks of PersonalizeDetailFragment, then calls its afterView.
 */
public final class PersonalizeDetailFragment_
    extends PersonalizeDetailFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier during onCreate, and is
     * fired from onViewCreated, so binding follows the view's lifecycle and not the fragment's.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView, searched by internalFindViewById; cleared in onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers with it. The previous notifier is
        // restored afterwards so enclosing components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate and while this instance's notifier is current, or the
        // registration would go to whichever notifier was current before.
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
            contentView_ = inflater.inflate(R.layout.fragment_personalize_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these after super.onDestroyView lets the old views be collected while the
        // fragment object lives on, for example on the back stack. The next onViewCreated binds
        // them again, and until then internalFindViewById returns null.
        contentView_ = null;
        allowTextView = null;
        permissionTitleTextView = null;
        mainRecyclerView = null;
        tryAgainTextView = null;
        personalizeErrorLayout = null;
        personalizePermissionLayout = null;
        progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whatever notifier is current, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, so the fields are bound and afterView runs each time a
        // new view is created, not just once per fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PersonalizeDetailFragment_.FragmentBuilder_ builder() {
        return new PersonalizeDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the inflated layout lacks that id, so the listeners below are
        // attached only to views that were found.
        allowTextView = ((TextView) hasViews.internalFindViewById(R.id.personalizeAllowTextView));
        permissionTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.personalizePermissionTitleTextView));
        mainRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.personalizeMainRecyclerView));
        tryAgainTextView = ((TextView) hasViews.internalFindViewById(R.id.personalizeTryAgainTextView));
        personalizeErrorLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.personalizeErrorLayout));
        personalizePermissionLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.personalizePermissionLayout));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.personalizeProgressBar));
        if (allowTextView!= null) {
            allowTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Clicks go to the superclass handlers, so this subclass holds no click logic
                    // of its own.
                    PersonalizeDetailFragment_.this.onAllowClicked();
                }

            }
            );
        }
        if (tryAgainTextView!= null) {
            tryAgainTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalizeDetailFragment_.this.onTryClicked();
                }

            }
            );
        }
        // Runs last, so afterView can rely on every field and both click listeners being set.
        afterView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PersonalizeDetailFragment_.FragmentBuilder_, PersonalizeDetailFragment>
    {


        @Override
        public PersonalizeDetailFragment build() {
            // args is the bundle the builder collected, and it becomes the fragment's arguments
            // before the fragment is returned.
            PersonalizeDetailFragment_ fragment_ = new PersonalizeDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
