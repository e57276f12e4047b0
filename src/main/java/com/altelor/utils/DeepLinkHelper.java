/*
 * Routes incoming deep links to a listener and shows a full-screen loading spinner while a
 * deep-linked station is looked up. The openDeepLinkPage overloads take a referrer string or an
 * Intent: stored referrer data goes through splitPath, an Intent's data URI goes through parseUrl,
 * and both end in navigate, which calls either openDeepLinkStation or openDeepLink. Station
 * playback takes two steps: searchForDeepLinkStation shows the spinner and asks the SDK to play
 * the station, then playDeepLinkSearchedStation hides the spinner and starts the radio. Every call
 * shares the single spinner held in one static field.
 */
package com.altelor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.util.ActivityHelper;
import com.altelor.sdk.androidSDK.NextRadioAndroid;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class DeepLinkHelper {

    private static final String TAG = "DeepLinkHelper";
    /**
     * Holds at most one spinner. showDialog replaces it, and disMissDialog or the dismiss listener
     * clears it.
     */
    private static Dialog dialog;

    private static final String REFERRER_NAME = "android.intent.extra.REFERRER_NAME";

    public static void searchForDeepLinkStation(int stationId, Context context) {
        showDialog(context);
        // Clears any previous station before the SDK lookup starts, so stale station info is not
        // left in place.
        NextRadioApplication.getInstance().setStationInfo(null);
        NextRadioAndroid.getInstance().playStationWithDeepLinkUrl(stationId);
    }

    public static void playDeepLinkSearchedStation(final StationInfo stationInfo) {
        int millis = 5;
        if (stationInfo != null && !stationInfo.isStationIsEmpty()) {
            // Waits five seconds before playing. Timer emissions arrive off the UI thread, so
            // observeOn moves the dialog and playback calls onto the main thread.
            Observable.timer(millis, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        disMissDialog();
                        Log.d(TAG, "playDeepLinkSearchedStation: ");
                        AppPreferences.getInstance().setAppListenedAfterUpdate(true);
                        NextRadioApplication.getInstance().setStationInfo(stationInfo);
                        UserState.getInstance().startRadio(stationInfo, true);
                    });
        } else {
            // A null or empty station only hides the spinner, and no playback is started.
            disMissDialog();
        }
    }

    private static Dialog loadingSpinner(Context mContext) {
        Dialog pd = new Dialog(mContext, android.R.style.Theme_Black);
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_indicator_dialog, null);

        LinearLayout layout = view.findViewById(R.id.itemLayout);
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (pd.getWindow() != null) {
            pd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Tapping the spinner's layout dismisses it. Back also cancels it because the dialog is
        // cancelable.
        layout.setOnClickListener(v -> {
            disMissDialog();
        });
        pd.setCancelable(true);
        pd.setOnDismissListener(d -> {
            // The identity check keeps a late dismissal of an older dialog from clearing a newer
            // one that showDialog has already stored.
            if (dialog == d) {
                dialog = null;
            }
        });
        pd.setContentView(view);
        return pd;
    }

    private static void showDialog(Context context) {
        // Dismisses any spinner still showing so that repeated searches do not stack dialogs.
        disMissDialog();
        dialog = loadingSpinner(context);
        dialog.show();
    }

    private static void disMissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Stores a non-empty referrer, then routes from the stored data. A null or empty string does
     * nothing. Both overloads lock on the class, so their calls run one at a time.
     */
    public synchronized static void openDeepLinkPage(String referrerString, DeepLinkPageListener listener) {
        if (referrerString != null && !referrerString.isEmpty()) {
            Referrer.setReferrer(NextRadioApplication.getInstance(), referrerString);
            splitPath(listener, null);
        }
    }

    public synchronized static void openDeepLinkPage(Intent intent, DeepLinkPageListener listener) {

        // Checks three sources in this order: a "referrer" string extra, then the
        // SHOW_REFERRER_LINK flag (which reuses previously stored referrer data), then the
        // Intent's data URI.
        String referrerString = intent.getStringExtra("referrer");
        if (referrerString != null && !referrerString.isEmpty()) {
            Referrer.setReferrer(NextRadioApplication.getInstance(), referrerString);
            splitPath(listener, null);
        } else {
            boolean isReferrerAvailable = intent.getBooleanExtra(ActivityHelper.SHOW_REFERRER_LINK, false);
            if (isReferrerAvailable) {
                splitPath(listener, null);
            } else {
                Uri referrer = intent.getData();
                if (referrer == null) {
                    Log.d(TAG, "App was opened directly by the user");
                } else {
                    parseUrl(listener, referrer);
                }
            }
        }
    }

    private static void parseUrl(DeepLinkPageListener listener, Uri referrer) {

        Log.d(TAG, "parseUrl: " + referrer);

        // Schemes other than http, https and altelor are ignored.
        if (referrer.getScheme().equals("http") || referrer.getScheme().equals("https")) {
            splitPath(listener, referrer);

        } else if (referrer.getScheme().equals("altelor")) {
            String host = referrer.getHost();
            String[] split = referrer.getPath() != null ? referrer.getPath().split("/") : new String[0];
            String stationId = null;
            if (split.length > 1) {
                stationId = split[split.length - 1];
            }
            navigate(listener, host, stationId);
        }
    }

    private static void splitPath(DeepLinkPageListener listener, Uri referrer) {

        Log.d(TAG, "splitPath: " + referrer);

        String[] split;

        if (referrer != null) {
            split = Referrer.getSplitData(referrer.getPath());
        } else {
            // A null URI means the path segments come from the referrer data saved earlier in the
            // application.
            split = Referrer.getDecodedData(NextRadioApplication.getInstance());
        }
        String host = null;
        String stationId = null;
        if (split != null) {
            // The last path segment is either a numeric station id or a page name
            stationId = split[split.length - 1];
            // When the last segment is numeric, it is treated as a station id. For example, ["",
            // "music", "42"] opens station "42", while ["", "music"] opens page "music".
            if (isNumeric(stationId)) {
                host = null;
            } else {
                stationId = null;
                host = split[split.length - 1];
            }

            Log.d(TAG, "host: " + host);
            Log.d(TAG, "stationId: " + stationId);
            navigate(listener, host, stationId);
        }
    }

    private static void navigate(DeepLinkPageListener listener, String host, String stationId) {

        // A non-empty station id takes priority over the host, and the host may be null when it is
        // passed to openDeepLink.
        if (stationId != null && !stationId.isEmpty()) {
            listener.openDeepLinkStation(stationId);
        } else {
            listener.openDeepLink(host);
        }
    }

    private static boolean isNumeric(String str) {
        try {
            // Any string that parseDouble accepts counts as numeric, including "12.5", "1e3" and
            // "NaN". Surrounding whitespace is trimmed.
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    private static Uri getReferrer(Activity activity) {
        // Activity.getReferrer is only available from API 22, so older versions get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return activity.getReferrer();
        }
        return null;
    }

    private static Uri getReferrerCompatible(Intent intent) {
        Uri referrer = null;
        // Prefers the referrer URI extra and falls back to parsing the referrer-name string extra.
        // Null is returned when neither extra is present.
        referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);

        if (referrer == null) {
            String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
            if (referrerName != null) {
                try {
                    referrer = Uri.parse(referrerName);
                } catch (ParseException ignore) {
                }
            }
        }
        return referrer;
    }

    public interface DeepLinkPageListener {

        /**
         * Receives a page name from the link, or null when none was found.
         */
        void openDeepLink(String param);

        void openDeepLinkStation(String stationId);
    }
}
