/*
 * Shows a settings screen. onCreate registers this instance with its own view-changed notifier,
 * and once the content view is set, the callback looks up the toolbar and calls afterViews. Each
 * setContentView variant fires the notifier, so a later content change repeats the toolbar lookup
 * and the afterViews call. The layout set here is activity_emergency_reg. The static intent
 * methods give a builder that launches this class from a Context, a platform fragment or a support
 * fragment.
 */
package com.altelor.nextradio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.altelor.nextradio.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the detail settings layout (toolbar and fragment container), binds the toolbar, then calls
 * DetailSettingsActivity.afterViews, which places the interface settings fragment. Also provides
 * an intent builder.
 */
public final class SettingsInterfaceActivity_ extends SettingsInterfaceActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With this swap in place, init_ registers this instance with onViewChangedNotifier_
        // rather than with the notifier that was current before onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after registration so that the notification reaches onViewChanged; without this call
        // toolbar stays unset and afterViews never runs.
        setContentView(R.layout.activity_emergency_reg);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast, so a view of the wrong type fails where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No null check: if the layout has no view with this id, toolbar is null when afterViews
        // runs.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // Runs only after toolbar is assigned, so afterViews sees the current view.
        afterViews();
    }

    /**
     * Launches this screen. The constructor used decides whether a later result returns to a
     * support fragment, a platform fragment or the context.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SettingsInterfaceActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SettingsInterfaceActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsInterfaceActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, then platform fragment, then an Activity context. A
            // non-Activity context starts the screen without a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
