/*
 * Runs FragmentContestDialog's binding in the AndroidAnnotations lifecycle order. onCreate
 * registers this object with its own notifier while the parent's onCreate runs; the content view
 * kept in onCreateView is the view that internalFindViewById searches; the notifier fired in
 * onViewCreated leads to onViewChanged, which fills the parent's view fields. onDestroyView clears
 * the content view and those fields, so between onDestroyView and the next onViewCreated the
 * parent sees nulls.
 */
package com.altelor.nextradio.hubspot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.altelor.nextradio.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates the contest dialog layout (the parent's onCreateView returns null), binds the web view,
 * the close button and the loading layout, wires the close button to closeDialog, then calls
 * afterViews. Create instances with FragmentContestDialog.getInstance() or builder().
 */
public final class FragmentContestDialog_
    extends FragmentContestDialog
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Each instance has its own notifier, so only this dialog's views reach onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier sets the notifier that registerOnViewChangedListener in init_ uses; the
        // previous one is put back after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so a lookup then returns null.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is kept when it returns one; the layout below is the fallback.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frgament_contest_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The web view, the button and the loading layout are cleared together with the content
        // view.
        webView = null;
        btnCloseDialog = null;
        contestLoadingLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired only after the parent's onViewCreated, so the fields are still unbound while that
        // method runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentContestDialog_.FragmentBuilder_ builder() {
        return new FragmentContestDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        btnCloseDialog = ((Button) hasViews.internalFindViewById(R.id.btnCloseDialog));
        contestLoadingLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.contestLoadingLayout));
        // No listener is set when the layout has no close button.
        if (btnCloseDialog!= null) {
            btnCloseDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentContestDialog_.this.closeDialog();
                }

            }
            );
        }
        // Called after binding and wiring, so afterViews can use all three fields.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentContestDialog_.FragmentBuilder_, FragmentContestDialog>
    {


        @Override
        public FragmentContestDialog build() {
            // Arguments from the builder go into the subclass instance, which is the one that
            // binds the views.
            FragmentContestDialog_ fragment_ = new FragmentContestDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
