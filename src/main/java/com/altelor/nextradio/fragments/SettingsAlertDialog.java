/*
 * Shows one settings-style alert at a time and tracks, in the static isAnyDialogDisplaying flag,
 * whether such a dialog is on screen; WelcomeNewsFeedDialogFragment sets the same flag. Callers
 * get the shared object from getInstance, register a CloseDialogListener with setOnCloseListener,
 * then call displayDialog, which closes any dialog this object still shows before building and
 * showing the new one.
 */
package com.altelor.nextradio.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.altelor.nextradio.R;

public class SettingsAlertDialog {
    public static boolean isAnyDialogDisplaying = false;
    private AlertDialog alertDialog;
    public static SettingsAlertDialog instance;
    private CloseDialogListener mListener;

    public SettingsAlertDialog() {
    }

    public static SettingsAlertDialog getInstance() {
        if (instance == null) {
            instance = new SettingsAlertDialog();
        }
        return instance;
    }

    /**
     * Exceptions while building or showing are printed and swallowed, so callers get no error
     * back.
     */
    public void displayDialog(Context context, String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AirplanWarningDialog);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setOnCancelListener(dialog -> isAnyDialogDisplaying = false);
            builder.setPositiveButton(R.string.settings, (dialog, which) -> {
                        isAnyDialogDisplaying = false;
                        // setOnCloseListener must have been called before the user taps Settings.
                        mListener.onDialogSettingsClick();
                    })
                    .setNegativeButton(R.string.dismiss, (dialog, which) -> {
                        isAnyDialogDisplaying = false;
                        dialog.dismiss();
                    });
            // The old dialog is closed before alertDialog is overwritten, so at most one dialog
            // from this object is visible.
            dismissDialog();
            alertDialog = builder.create();
            showDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showDialog() {
        if (!alertDialog.isShowing()) {
            alertDialog.show();
            // The flag is raised only when show actually ran.
            isAnyDialogDisplaying = true;
        }
    }

    private void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void setOnCloseListener(CloseDialogListener listener) {
        mListener = listener;
    }

    public interface CloseDialogListener {
        void onDialogSettingsClick();
    }
}
