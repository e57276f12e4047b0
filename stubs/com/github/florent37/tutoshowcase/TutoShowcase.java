// Stand-in for florent37's com.github.florent37.tutoshowcase.TutoShowcase (not served): a tutorial overlay.
// The content layout is laid over the whole activity until dismissed; the view it points at is only noted
// (no circle or border is drawn), and a tap on the overlay outside the content goes to onClick's listener.
package com.github.florent37.tutoshowcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class TutoShowcase {

    private static final String PREFS = "tuto_showcase";

    private final Activity activity;
    private final FrameLayout container;
    private View contentView;

    private TutoShowcase(Activity activity) {
        this.activity = activity;
        this.container = new FrameLayout(activity);
        container.setClickable(true);
    }

    public static TutoShowcase from(Activity activity) {
        return new TutoShowcase(activity);
    }

    public TutoShowcase setContentView(int layoutId) {
        container.removeAllViews();
        contentView = LayoutInflater.from(activity).inflate(layoutId, container, false);
        container.addView(contentView);
        return this;
    }

    public TutoShowcase onClickContentView(int viewId, View.OnClickListener listener) {
        View view = contentView == null ? null : contentView.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public ViewActions on(int viewId) {
        return new ViewActions(activity.findViewById(viewId));
    }

    public ViewActions on(View view) {
        return new ViewActions(view);
    }

    public void show() {
        if (container.getParent() == null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Shows the overlay only the first time it is asked for under this key. */
    public void showOnce(String key) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(key, false)) {
            prefs.edit().putBoolean(key, true).apply();
            show();
        }
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
            parent.removeView(container);
        }
    }

    /** What the overlay does about one view of the activity. */
    public final class ViewActions {
        private final View view;

        ViewActions(View view) {
            this.view = view;
        }

        public ViewActions addCircle() {
            return this;
        }

        public ViewActions addCircle(float ratio) {
            return this;
        }

        public ViewActions withBorder() {
            return this;
        }

        public ViewActions onClick(View.OnClickListener listener) {
            container.setOnClickListener(listener);
            return this;
        }

        public void show() {
            TutoShowcase.this.show();
        }

        public void showOnce(String key) {
            TutoShowcase.this.showOnce(key);
        }
    }
}
