/*
 * Plugs SelectGenreGridFragment into the AndroidAnnotations view cycle. onCreate registers this
 * object with its own notifier; onCreateView keeps the content view; onViewCreated fires that
 * notifier, and onViewChanged then looks up each view through internalFindViewById, which searches
 * the content view. The order matters: a lookup before onCreateView returns null for every id.
 * onDestroyView clears the content view and every bound field, so they stay null until the next
 * onViewCreated.
 */
package com.altelor.nextradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.altelor.nextradio.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the genre grid's views and the tuner button of SelectGenreGridFragment, then calls its afterViews.
 */
public final class SelectGenreGridFragment_
    extends SelectGenreGridFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Each instance has its own notifier, so it is told only about its own views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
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
            contentView_ = inflater.inflate(R.layout.fragment_genre_grid, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every field bound in onViewChanged is cleared, so the parent must not use them between
        // onDestroyView and the next onViewCreated.
        contentView_ = null;
        list = null;
        emptyLayout = null;
        openTunerBtn = null;
        searchEditText = null;
        searchLayout = null;
        mAppBarLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so the parent's own onViewCreated cannot yet use
        // the bound fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SelectGenreGridFragment_.FragmentBuilder_ builder() {
        return new SelectGenreGridFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, since internalFindViewById returns
        // null for it.
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        emptyLayout = ((View) hasViews.internalFindViewById(R.id.layout_empty));
        openTunerBtn = ((Button) hasViews.internalFindViewById(R.id.button_open_tuner));
        searchEditText = ((EditText) hasViews.internalFindViewById(R.id.search_edit_text));
        searchLayout = ((CardView) hasViews.internalFindViewById(R.id.search_layout));
        mAppBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appbar));
        // The tuner button is wired only when the layout has one.
        if (openTunerBtn!= null) {
            openTunerBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectGenreGridFragment_.this.launchAddFavoritesActivity();
                }

            }
            );
        }
        // Called last, so afterViews sees every field bound and the click listener set.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SelectGenreGridFragment_.FragmentBuilder_, SelectGenreGridFragment>
    {


        /**
         * The builder's arguments go straight into the new fragment, and instances are created as
         * this subclass so that the binding above takes place.
         */
        @Override
        public SelectGenreGridFragment build() {
            SelectGenreGridFragment_ fragment_ = new SelectGenreGridFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
