/*
 * Hosts the contest web page in a DialogFragment built with AndroidAnnotations. getInstance
 * returns the generated FragmentContestDialog_ subclass, which inflates the layout, injects the
 * views and calls afterViews. The page calls back through an NRAppContestModal bridge registered
 * as "Android", and its callbacks arrive in this fragment's OnContestCloseListener methods.
 * Closing before submission on a compatible device opens ContestAlertDialogFragment, whose choices
 * return through CloseDialogListener. Each outcome writes either the remind-me-later flag plus
 * today's date, or "-1" to stop showing. SettingsAlertDialog.isAnyDialogDisplaying is set in
 * onCreate and cleared in onDestroy.
 */
package com.altelor.nextradio.hubspot;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.fragments.SettingsAlertDialog;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.deviceinfo.LinkManager;
import com.altelor.utils.dateutils.NRDateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frgament_contest_dialog)
public class FragmentContestDialog extends DialogFragment implements NRAppContestModal.OnContestCloseListener,
        ContestAlertDialogFragment.CloseDialogListener {
    private static final String TAG = FragmentContestDialog.class.getSimpleName();

    @ViewById
    WebView webView;
    @ViewById
    Button btnCloseDialog;
    @ViewById
    RelativeLayout contestLoadingLayout;

    /**
     * Read once in onCreate and passed to LinkManager to build the contest URL.
     */
    private String deviceId;
    /**
     * Set once the page reports a submission; after that the close button dismisses directly
     * without the alert.
     */
    private boolean isFormSubmitted;
    /**
     * Keeps the loading overlay from being shown again until dismissProgressDialog resets the flag
     * on finish or error.
     */
    private boolean isProgressNeeded;

    public static FragmentContestDialog getInstance() {
        return new FragmentContestDialog_();
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity saved its state;
     * any other exception is printed and the dialog simply does not appear.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = NextRadioSDKWrapperProvider.getInstance().getDeviceID();
        // Set before the views exist, so ContestDisplayModel defers further contest dialogs while
        // this fragment is alive.
        SettingsAlertDialog.isAnyDialogDisplaying = true;
        AppPreferences.getInstance().saveFirstTimeUserState(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null lets the generated subclass inflate the layout named in @EFragment.
        return null;
    }

    @AfterViews
    public void afterViews() {
        // The transparent window background leaves only the layout's own content visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setUpWebView(new LinkManager().getContestUrl(deviceId));
    }

    @Click(R.id.btnCloseDialog)
    void closeDialog() {
        // The alert is asked only when nothing was submitted and the device is compatible;
        // otherwise the dialog closes without writing preferences.
        if (!isFormSubmitted && AppPreferences.getInstance().isDeviceCompatible()) {
            showNoticeDialog();
        }
        else {
            this.dismiss();
        }
    }

    public void showNoticeDialog() {
        ContestAlertDialogFragment contestAlert = new ContestAlertDialogFragment();
        contestAlert.setOnCloseListener(this);
        // This fragment is passed directly as the listener, so the alert's "HubSpot" lookup serves
        // only as a fallback.
        contestAlert.show(getActivity().getSupportFragmentManager(), "CloseAlertDialogFragment");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setUpWebView(String url) {
        NRAppContestModal mNrAppContestModal = new NRAppContestModal(getActivity());
        mNrAppContestModal.setCloseContestListener(this);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new OAuthWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Page scripts reach the bridge's @JavascriptInterface methods as window.Android.
        webView.addJavascriptInterface(mNrAppContestModal, "Android");
        webView.loadUrl(url);
        // setMixedContentMode exists only from API 21; on older runtimes the call throws
        // NoSuchMethodError, which is caught here.
        try {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onShowContest() {
    }

    @Override
    public void onHideContest() {
    }

    /**
     * true comes from the page asking to confirm the close; false closes outright and records
     * remind-me-later off with today's date, so showContest only toasts on later days.
     */
    @Override
    public void onCloseContest(boolean close) {
        if (close) {
            showNoticeDialog();
        }
        else {
            this.dismiss();
            remindMeLater(false);
        }
    }

    @Override
    public void onExternalUrlRequest(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    public void onSubmitContest() {
        // Does not dismiss; the page or the close button still has to close the dialog.
        isFormSubmitted = true;
        remindMeLater(false);
    }

    @Override
    public void onDialogRemindMeLaterClick(DialogFragment dialog) {
        dialog.dismiss();
        this.dismiss();
        // Remind on with today's date makes showContest skip the rest of today and show the dialog
        // again on a later day.
        remindMeLater(true);
    }

    @Override
    public void onDialogDoNotShowClick(DialogFragment dialog) {
        dialog.dismiss();
        this.dismiss();
        // "-1" makes showContest's isCompatible false, so the contest is never shown again from
        // there.
        AppPreferences.getInstance().saveContestShownDate("-1");
    }

    private void remindMeLater(boolean state) {
        AppPreferences.getInstance().saveRemindMeLater(state);
        AppPreferences.getInstance().saveContestShownDate(NRDateUtils.getCurrentDate());
    }

    private class OAuthWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error closes the whole dialog, not just the overlay.
            dismiss();
            dismissProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // onPageStarted can fire more than once before a finish, and the flag makes it show
            // the overlay only once.
            if (!isProgressNeeded) {
                isProgressNeeded = true;
                showProgressDialog();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                dismissProgressDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void showProgressDialog() {
        // Hides the page behind the loading layout until the page finishes or fails.
        webView.setVisibility(View.GONE);
        contestLoadingLayout.setVisibility(View.VISIBLE);
    }

    private void dismissProgressDialog() {
        isProgressNeeded = false;
        webView.setVisibility(View.VISIBLE);
        contestLoadingLayout.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets ContestDisplayModel show contest dialogs again.
        SettingsAlertDialog.isAnyDialogDisplaying = false;
    }

}
