/*
 * A JavaScript bridge object whose annotated methods the contest page calls by name. Each method
 * logs (except the URL request) and forwards to the registered OnContestCloseListener, and does
 * nothing when none is set. WebView invokes these methods on its own background thread rather than
 * the main thread.
 */
package com.altelor.nextradio.hubspot;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class NRAppContestModal {
    private static final String TAG = "NRContest";
    Context mContext;
    public OnContestCloseListener listener;

    NRAppContestModal(Context c) {
        mContext = c;
    }

    /**
     * In FragmentContestDialog, true opens the confirm alert and false dismisses the dialog
     * immediately.
     */
    @JavascriptInterface
    public void nrAppCloseContestModal(boolean isClose) {
        Log.d(TAG, "nrAppCloseContestModal:" + isClose);
        if (listener != null) {
            listener.onCloseContest(isClose);
        }
    }

    @JavascriptInterface
    public void nrAppShowContestModal() {
        Log.d(TAG, "nrAppShowContestModal:");
        if (listener != null) {
            listener.onShowContest();
        }
    }

    /**
     * Forwards to onSubmitContest, which records the submission and stops the confirm alert.
     */
    @JavascriptInterface
    public void onNRAppContestSubmitted() {
        Log.d(TAG, "onSubmitContest:");
        if (listener != null) {
            listener.onSubmitContest();
        }
    }

    @JavascriptInterface
    public void nrAppHideContestModal() {
        Log.d(TAG, "nrAppHideContestModal:");
        if (listener != null) {
            listener.onHideContest();
        }
    }

    @JavascriptInterface
    public void onNRAppExternalUrlRequest(String url) {
        if (listener != null) {
            listener.onExternalUrlRequest(url);
        }
    }

    public void setCloseContestListener(OnContestCloseListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the page's calls are translated into; the listener is the FragmentContestDialog
     * that set itself in setUpWebView.
     */
    public interface OnContestCloseListener {
        void onCloseContest(boolean close);

        void onShowContest();

        void onHideContest();

        void onExternalUrlRequest(String url);

        void onSubmitContest();
    }

}
