/*
 * Answers connectivity questions from ConnectivityManager's active network and shows one shared
 * connection-error dialog. The static alertDialog and SettingsAlertDialog.isAnyDialogDisplaying
 * are kept in step: show sets the flag, while dismissDialog and the dialog's OK button clear it.
 */
package com.altelor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.altelor.nextradio.R;
import com.altelor.nextradio.fragments.SettingsAlertDialog;

public class NetworkUtils {

    /**
     * A single dialog reused across calls. It holds on to the context it was built with.
     */
    private static AlertDialog alertDialog;

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isNetworkConnectionAvailable(Context context) {

        boolean isNetworkConnectionAvailable = false;

        if (context != null) {
            ConnectivityManager conectivityManager = getConnectivityManager(context);
            NetworkInfo info = conectivityManager.getActiveNetworkInfo();

            if (info != null) {
                NetworkInfo.State network = info.getState();
                // CONNECTING also counts, so this can be true before traffic flows. A null context
                // or no active network gives false.
                isNetworkConnectionAvailable = (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
            }
        }

        return isNetworkConnectionAvailable;
    }


    private static void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            SettingsAlertDialog.isAnyDialogDisplaying = false;
            alertDialog.dismiss();
        }
    }

    public static void show() {
        if (alertDialog != null && !alertDialog.isShowing()) {
            SettingsAlertDialog.isAnyDialogDisplaying = true;
            alertDialog.show();
        }
    }


    /**
     * Unlike isNetworkConnectionAvailable, this requires a fully connected Wi-Fi network and does
     * not accept a null context.
     */
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager cm = getConnectivityManager(context);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (null == ni) return false;
        return (ni.isConnected() && (ni.getType() == ConnectivityManager.TYPE_WIFI));
    }


    public static void showErrorMessage(Context context, String message) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                    .setTitle(context.getString(R.string.cannot_connect_to))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.okay), (dialog, which) -> {
                        SettingsAlertDialog.isAnyDialogDisplaying = false;
                        dialog.dismiss();
                    });

            // A dialog already on screen is kept, so the new message is dropped. Otherwise a
            // freshly built dialog replaces the stored one.
            if (alertDialog == null || !alertDialog.isShowing()) {
                alertDialog = builder.create();
            }

            // A kept dialog that is showing is dismissed here and immediately shown again. A new
            // dialog is simply shown.
            dismissDialog();
            show();

        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the reference makes the next call build a new dialog.
            alertDialog = null;
        }
    }
}
