/*
 * Extends PersonalizeNextRadioFragment and wires its views and clicks through the
 * AndroidAnnotations view notifier. onCreate registers this fragment with its own notifier.
 * onCreateView keeps the inflated root in contentView_. onViewCreated fires the notifier, which
 * calls onViewChanged to look up each view field by id, attach the click handlers and finally run
 * afterView. onDestroyView nulls the root and all bound fields so the next view creation binds
 * them afresh. FragmentBuilder_ creates instances with arguments already set.
 */
package com.altelor.nextradio.onboarding;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelor.nextradio.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonalizeNextRadioFragment_
    extends PersonalizeNextRadioFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-fragment notifier, so view-change events reach only this fragment's listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view used for every id lookup; null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in means init_ registers with this fragment's notifier, and
        // restoring the previous one afterwards leaves other components' registrations untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while there is no root view, and the null checks in onViewChanged then skip
        // those views.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes priority; the layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_personalize_next_radio, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references keeps the destroyed view tree from being held; onViewChanged
        // rebinds them when a new view is created.
        contentView_ = null;
        parentLayout = null;
        localStationButton = null;
        artisitButton = null;
        genreButton = null;
        appBarLayout = null;
        subTitle = null;
        searchEditText = null;
        tabSearchEditText = null;
        searchPrompt = null;
        tabLayout = null;
        buttonsLinearLayout = null;
        personalizeTabSerachLayout = null;
        personalizeViewPager = null;
        personalizeCollapsingToolbar = null;
        personalizeLinearLayout = null;
        personalizeScrollView = null;
        listen_now_button = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged with this fragment, after the superclass has handled the new
        // view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PersonalizeNextRadioFragment_.FragmentBuilder_ builder() {
        return new PersonalizeNextRadioFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast must match the view type in the layout, otherwise binding throws
        // ClassCastException.
        parentLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.personalizeParentLayout));
        localStationButton = ((ImageView) hasViews.internalFindViewById(R.id.personalizeLocalStationButton));
        artisitButton = ((ImageView) hasViews.internalFindViewById(R.id.personalizeArtistButton));
        genreButton = ((ImageView) hasViews.internalFindViewById(R.id.personalizeGenreButton));
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.personalizeAppBarLayout));
        subTitle = ((TextView) hasViews.internalFindViewById(R.id.personalizeSubTitle));
        searchEditText = ((EditText) hasViews.internalFindViewById(R.id.personalizeSearchEditText));
        tabSearchEditText = ((EditText) hasViews.internalFindViewById(R.id.personalizeTabSearchEditText));
        searchPrompt = ((LinearLayout) hasViews.internalFindViewById(R.id.personalizeSearchPrompt));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.personalizeStationTabLayout));
        buttonsLinearLayout = ((ConstraintLayout) hasViews.internalFindViewById(R.id.personalizeButtonLinearLayout));
        personalizeTabSerachLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.personalizeTabSearchLayout));
        personalizeViewPager = ((OnBoardingViewPager) hasViews.internalFindViewById(R.id.personalizeViewPager));
        personalizeCollapsingToolbar = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.personalizeCollapsingToolbar));
        personalizeLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.personalizeCollapsingToolbarLinearLayout));
        personalizeScrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.personalizeNestedScrolllView));
        listen_now_button = ((Button) hasViews.internalFindViewById(R.id.listen_now_button));
        // Only needed to attach its click handler, so it stays a local rather than a field.
        View _view_whatIsNextRadioButton = hasViews.internalFindViewById(R.id.whatIsNextRadioButton);
        // Listeners are attached only to views the layout contains; a missing id leaves that click
        // unhandled.
        if (genreButton!= null) {
            genreButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalizeNextRadioFragment_.this.onGenereClicked();
                }

            }
            );
        }
        if (artisitButton!= null) {
            artisitButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalizeNextRadioFragment_.this.onArtistClicked();
                }

            }
            );
        }
        if (localStationButton!= null) {
            localStationButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalizeNextRadioFragment_.this.onLocalStationClicked();
                }

            }
            );
        }
        if (listen_now_button!= null) {
            listen_now_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalizeNextRadioFragment_.this.onListenNowClicked();
                }

            }
            );
        }
        if (_view_whatIsNextRadioButton!= null) {
            _view_whatIsNextRadioButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalizeNextRadioFragment_.this.onWhatIsNextRadioClicked();
                }

            }
            );
        }
        // Runs last so afterView sees every field bound and every click handler attached.
        afterView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PersonalizeNextRadioFragment_.FragmentBuilder_, PersonalizeNextRadioFragment>
    {


        @Override
        public PersonalizeNextRadioFragment build() {
            PersonalizeNextRadioFragment_ fragment_ = new PersonalizeNextRadioFragment_();
            // Arguments collected by the builder are set before the fragment is returned, so they
            // are there when it is created.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
