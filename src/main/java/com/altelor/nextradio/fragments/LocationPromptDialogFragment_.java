/*
 * Extends LocationPromptDialogFragment to bind its three view fields and two click handlers
 * through the AndroidAnnotations runtime. onCreate registers this fragment on a private
 * OnViewChangedNotifier, and onCreateView stores the root view. onViewCreated fires the notifier,
 * so onViewChanged looks up the views by id, hooks the buttons to the parent's click methods and
 * then calls afterViews. onDestroyView clears those references until the view is created again,
 * and builder() produces instances of this subclass.
 */
package com.altelor.nextradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.altelor.nextradio.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationPromptDialogFragment_
    extends LocationPromptDialogFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to the current notifier, so this
        // fragment's notifier is made current for that call and the previous one is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null when there is no root view, which leaves the bound fields null and skips
        // the listener wiring.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it returns one; otherwise dialog_location_prompt is
        // inflated without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_location_prompt, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the destroyed hierarchy is not held by the surviving
        // fragment.
        contentView_ = null;
        allowLocButton = null;
        notNowBtn = null;
        promptImageView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LocationPromptDialogFragment_.FragmentBuilder_ builder() {
        return new LocationPromptDialogFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        allowLocButton = ((Button) hasViews.internalFindViewById(R.id.allowLocButton));
        notNowBtn = ((Button) hasViews.internalFindViewById(R.id.notNowBtn));
        promptImageView = ((ImageView) hasViews.internalFindViewById(R.id.promptImageView));
        // Clicks only forward to allowLocationBtnOnClick and nowNowBtnOnClick, and a button
        // missing from the layout gets no handler.
        if (allowLocButton!= null) {
            allowLocButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LocationPromptDialogFragment_.this.allowLocationBtnOnClick();
                }

            }
            );
        }
        if (notNowBtn!= null) {
            notNowBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LocationPromptDialogFragment_.this.nowNowBtnOnClick();
                }

            }
            );
        }
        // Runs after binding, so the press effects set up in afterViews find both buttons when
        // they are present.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LocationPromptDialogFragment_.FragmentBuilder_, LocationPromptDialogFragment>
    {


        @Override
        public LocationPromptDialogFragment build() {
            // Builds this subclass so the bindings apply, passing the builder's args as the
            // arguments bundle.
            LocationPromptDialogFragment_ fragment_ = new LocationPromptDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
