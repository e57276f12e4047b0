/*
 * Emergency-alert registration fragment. It keeps the root view from onCreateView until
 * onDestroyView, and once onViewCreated fires its notifier, looks up the list, location button,
 * its frame and the alert switch, then runs afterViews. builder() creates this subclass with
 * collected arguments, so the binding always happens.
 */
package com.altelor.nextradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.Button;

import com.altelor.nextradio.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the emergency-alert registration views before the parent's afterViews runs. Create instances with builder().
 */
public final class EmergencyRegFragment_
    extends EmergencyRegFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The fragment's root view, held from onCreateView until onDestroyView; every view lookup
     * searches inside it.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, when no root view is held.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the parent returns no view. Passing false leaves attaching the view
            // to the container to the fragment machinery.
            contentView_ = inflater.inflate(R.layout.fragment_emergency_reg, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and the bound views stops the fragment from keeping a destroyed view
        // hierarchy alive while it lives on, for example on the back stack.
        contentView_ = null;
        recycleView = null;
        addLocationFrameLayout = null;
        addZipButton = null;
        emergencyAlertImageView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires once the view exists, so onViewChanged can find the views; this call is what
        // triggers the binding and afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EmergencyRegFragment_.FragmentBuilder_ builder() {
        return new EmergencyRegFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recycleView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycleView));
        addLocationFrameLayout = hasViews.internalFindViewById(R.id.addLocationButtonFrameLayout);
        addZipButton = ((Button) hasViews.internalFindViewById(R.id.addLocationButton));
        emergencyAlertImageView = ((SwitchCompat) hasViews.internalFindViewById(R.id.emergency_switch));
        // Runs after all four fields are assigned; any field whose id is missing from the layout
        // is null at this point.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EmergencyRegFragment_.FragmentBuilder_, EmergencyRegFragment>
    {


        @Override
        public EmergencyRegFragment build() {
            // Builds the subclass, not the parent, so the view binding above takes place, and
            // passes it the arguments the builder collected.
            EmergencyRegFragment_ fragment_ = new EmergencyRegFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
