/*
 * Extends BasicTunerFragment so its view fields and button clicks are wired through the
 * AndroidAnnotations runtime. onCreate registers the fragment with its own OnViewChangedNotifier,
 * and onCreateView keeps the inflated root in contentView_. onViewCreated then fires the notifier,
 * which calls onViewChanged to look up each view by id, attach the click handlers and finally run
 * afterViews. onDestroyView drops the root and every bound view, so lookups return null and the
 * fields stay empty until the next view is created. Instances are meant to come from builder(),
 * which yields this subclass rather than the plain parent.
 */
package com.altelor.nextradio.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.nextradio.R;
import com.altelor.nextradio.widgets.BasicTunerEditText;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BasicTunerFragment_
    extends BasicTunerFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of the current view hierarchy; it is null before onCreateView and after onDestroyView,
     * which makes internalFindViewById return null in those windows.
     */
    private View contentView_;
    /**
     * Per-instance notifier: onCreate registers this fragment on it, and onViewCreated fires it
     * once per created view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration call in init_ targets whichever notifier is current, so this one
        // is swapped in first and the previous one is restored afterwards; without the swap the
        // listener would be registered elsewhere and onViewChanged would not be driven by this
        // fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast to the caller's expected type is unchecked, so a wrong id-to-type pairing fails
        // with ClassCastException at the caller, while an id absent from the layout gives null.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent's onCreateView wins; only when it returns null is
        // fragment_basic_tuner inflated, with attachToRoot false because the fragment framework
        // adds the returned view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_basic_tuner, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every bound view lets the old hierarchy be released while the
        // fragment instance stays alive, for example on the back stack; a later onCreateView and
        // onViewCreated pair binds them again.
        contentView_ = null;
        basicTunerDial = null;
        basicTunerStartLine = null;
        basicTunerSecondLine = null;
        basicTunerThirdLine = null;
        basicTunerFourthLine = null;
        basicTunerFifthLine = null;
        basicTunerSixthLine = null;
        basicTunerEndLine = null;
        basicTunerFreqTextInputLayout = null;
        basicTunerFreqTextInputEditText = null;
        basicTunerFreq = null;
        basicTunerTuneDownButton = null;
        basicTunerTuneUpButton = null;
        basicTunerSeekDownButton = null;
        basicTunerSeekUpButton = null;
        basicTunerStationInfo = null;
        basicTunerErrorTextView = null;
        basicTunerEditTextLine = null;
        favImageView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so fields are bound only once the view exists;
        // this call is what triggers onViewChanged below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BasicTunerFragment_.FragmentBuilder_ builder() {
        return new BasicTunerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may yield null if the layout lacks the id; the listener blocks below check
        // for that before wiring clicks.
        basicTunerDial = ((FrameLayout) hasViews.internalFindViewById(R.id.basicTunerDial));
        basicTunerStartLine = hasViews.internalFindViewById(R.id.basicTunerStartLine);
        basicTunerSecondLine = hasViews.internalFindViewById(R.id.basicTunerSecondLine);
        basicTunerThirdLine = hasViews.internalFindViewById(R.id.basicTunerThirdLine);
        basicTunerFourthLine = hasViews.internalFindViewById(R.id.basicTunerFourthLine);
        basicTunerFifthLine = hasViews.internalFindViewById(R.id.basicTunerFifthLine);
        basicTunerSixthLine = hasViews.internalFindViewById(R.id.basicTunerSixthLine);
        basicTunerEndLine = hasViews.internalFindViewById(R.id.basicTunerEndLine);
        basicTunerFreqTextInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.basicTunerFreqTextInputLayout));
        basicTunerFreqTextInputEditText = ((BasicTunerEditText) hasViews.internalFindViewById(R.id.basicTunerFreqTextInputEditText));
        basicTunerFreq = ((ImageView) hasViews.internalFindViewById(R.id.basicTunerFreq));
        basicTunerTuneDownButton = ((ImageView) hasViews.internalFindViewById(R.id.basicTunerTuneDownButton));
        basicTunerTuneUpButton = ((ImageView) hasViews.internalFindViewById(R.id.basicTunerTuneUpButton));
        basicTunerSeekDownButton = ((ImageView) hasViews.internalFindViewById(R.id.basicTunerSeekDownButton));
        basicTunerSeekUpButton = ((ImageView) hasViews.internalFindViewById(R.id.basicTunerSeekUpButton));
        basicTunerStationInfo = ((TextView) hasViews.internalFindViewById(R.id.basicTunerStationInfo));
        basicTunerErrorTextView = ((TextView) hasViews.internalFindViewById(R.id.basicTunerErrorTextView));
        basicTunerEditTextLine = hasViews.internalFindViewById(R.id.basicTunerEditTextLine);
        favImageView = ((ImageView) hasViews.internalFindViewById(R.id.favImageView));
        // Each click handler only forwards to the parent's method, and a button missing from the
        // layout simply gets no handler.
        if (basicTunerSeekUpButton!= null) {
            basicTunerSeekUpButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BasicTunerFragment_.this.seekUpButtonPress();
                }

            }
            );
        }
        if (basicTunerSeekDownButton!= null) {
            basicTunerSeekDownButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BasicTunerFragment_.this.seekDownButtonPress();
                }

            }
            );
        }
        if (basicTunerTuneUpButton!= null) {
            basicTunerTuneUpButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BasicTunerFragment_.this.tuneUpButtonPress();
                }

            }
            );
        }
        if (basicTunerTuneDownButton!= null) {
            basicTunerTuneDownButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BasicTunerFragment_.this.tuneDownButtonPress();
                }

            }
            );
        }
        if (favImageView!= null) {
            favImageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BasicTunerFragment_.this.updateFavorite();
                }

            }
            );
        }
        // Called last so afterViews sees every field bound and every listener set; it runs again
        // each time the view is recreated.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BasicTunerFragment_.FragmentBuilder_, BasicTunerFragment>
    {


        @Override
        public BasicTunerFragment build() {
            // Instantiates the subclass, not BasicTunerFragment, so the binding above takes
            // effect; the builder's accumulated args become the fragment's arguments bundle.
            BasicTunerFragment_ fragment_ = new BasicTunerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
