/*
 * Shows a titleless, cancelable dialog asking the user to allow location access. The allow button
 * dismisses and requests the permission from the host activity, and the not-now button reports the
 * refusal to an optional listener. While the fragment exists, AlertDialogUtil's shared flag marks
 * a dialog as displaying: it is set in onCreate and cleared in onDestroy. Creation and each button
 * press record an analytics event.
 */
package com.altelor.nextradio.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.altelor.nextradio.R;
import com.altelor.nextradio.nranalytics.AnalyticEvents;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.utils.PermissionUtil;
import com.altelor.utils.viewutils.ViewPressEffectHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Prompt the location permission alert
 */

@EFragment(R.layout.dialog_location_prompt)
public class LocationPromptDialogFragment extends StateLossDialogFragment {
    private static final String TAG = "LocationPromptDialogFra";
    private onLocationDeniedListener listener;

    @ViewById
    Button allowLocButton;

    @ViewById
    Button notNowBtn;

    @ViewById
    ImageView promptImageView;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogCustomTheme);
        AlertDialogUtil.INSTANCE.setAnyDialogDisplaying(true);
        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.locationNeededPrompt);
    }

    @AfterViews
    public void afterViews() {
        ViewPressEffectHelper.attach(allowLocButton);
        ViewPressEffectHelper.attach(notNowBtn);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setCancelable is applied only when the dialog has a window, in the same check as the pan
        // soft-input mode.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            getDialog().setCancelable(true);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT) @Override public void onDestroy() {
        super.onDestroy();
        AlertDialogUtil.INSTANCE.setAnyDialogDisplaying(false);
        // The listener lives only in this field, so a recreated instance has none until
        // setListener is called again.
        listener = null;
    }

    @Click(R.id.allowLocButton) public void allowLocationBtnOnClick() {
        // Dismisses before requesting the permission and does not notify the listener, so only the
        // not-now path reports a denial.
        dismiss();
        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.showStationsButton);
        PermissionUtil.getInstance().requestLocationPermission(getActivity());
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT) @Click(R.id.notNowBtn) public void nowNowBtnOnClick() {
        AnalyticHelper.getInstance().recordAnalyticsEvent(AnalyticEvents.notNowButton);
        // The listener is optional; with none set, the click still records the event and
        // dismisses.
        if (listener != null) {
            listener.onLocationDenied();
        }
        dismiss();

    }

    public void setListener(onLocationDeniedListener listener) {
        this.listener = listener;
    }

    public interface onLocationDeniedListener {
        void onLocationDenied();
    }
}
