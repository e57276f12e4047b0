/*
 * Subclass of FavoritesListFragment that binds its views, click handler and UI-thread methods.
 * onCreate briefly installs this fragment's OnViewChangedNotifier so that init_ registers it
 * there. onCreateView inflates fragment_favorites_list unless the superclass returns a view, and
 * onViewCreated fires the notifier. onViewChanged then looks up each view field, wires the
 * empty-list button and calls afterViews, and onDestroyView nulls those fields. FragmentBuilder_
 * creates instances carrying the builder's arguments.
 */
package com.altelor.nextradio.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.nextradio.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavoritesListFragment_
    extends FavoritesListFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that the registration in init_ lands there, then
        // restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView every lookup returns null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_favorites_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on, the view fields are null until the next onViewChanged, so code that
        // touches them must run while a view exists.
        contentView_ = null;
        blue_bar_line = null;
        recycleView = null;
        layoutEmpty = null;
        layoutTunerMode = null;
        buttonEmptyList = null;
        coordinator = null;
        loadingView = null;
        mainLayout = null;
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
        blue_bar_line = ((View) hasViews.internalFindViewById(R.id.blue_bar_line));
        recycleView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycleView));
        layoutEmpty = ((View) hasViews.internalFindViewById(R.id.layoutEmpty));
        layoutTunerMode = ((View) hasViews.internalFindViewById(R.id.layout_tuner_mode));
        buttonEmptyList = ((View) hasViews.internalFindViewById(R.id.buttonEmptyList));
        coordinator = ((View) hasViews.internalFindViewById(R.id.coordinator));
        loadingView = ((View) hasViews.internalFindViewById(R.id.loadingView));
        mainLayout = ((View) hasViews.internalFindViewById(R.id.mainLayout));
        {
            // Null-checked so that a layout without the button does not crash binding.
            if (buttonEmptyList != null) {
                buttonEmptyList.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FavoritesListFragment_.this.onEmptyListButtonClicked();
                    }

                });
            }
        }
        // Runs only after all fields are assigned, so afterViews can use recycleView.
        afterViews();
    }

    @Override
    public void displayEmptyList() {
        // Runs the base method on the main thread with zero delay under an empty id, so callers on
        // background threads such as the fetch callback can use it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FavoritesListFragment_.super.displayEmptyList();
            }
        }, 0L);
    }

    @Override
    public void displayList() {
        // Same main-thread routing as displayEmptyList, for the base displayList.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FavoritesListFragment_.super.displayList();
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FavoritesListFragment_.FragmentBuilder_, FavoritesListFragment>
    {


        @Override
        public FavoritesListFragment build() {
            FavoritesListFragment_ fragment_ = new FavoritesListFragment_();
            // The builder's accumulated args become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
