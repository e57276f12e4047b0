/*
 * Builds a cancelable alert with a message and two buttons, and forwards each button click to a
 * CloseDialogListener along with this fragment so the receiver can dismiss it. If no listener was
 * set through setOnCloseListener before the dialog is created, it looks up the fragment tagged
 * "HubSpot" and uses that one when it implements the interface.
 */
package com.altelor.nextradio.hubspot;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.altelor.nextradio.R;

public class ContestAlertDialogFragment extends DialogFragment {
    
    /**
     * Each callback receives the alert fragment itself, so the receiver decides whether and when
     * to dismiss it.
     */
    public interface CloseDialogListener {
        public void onDialogRemindMeLaterClick(DialogFragment dialog);
        public void onDialogDoNotShowClick(DialogFragment dialog);
    }

    CloseDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs only when no listener was set, so one passed to setOnCloseListener takes
        // precedence; "HubSpot" is the tag ContestDisplayModel shows the contest dialog under.
        if (mListener == null && getFragmentManager().findFragmentByTag("HubSpot") instanceof CloseDialogListener) {
            mListener = (CloseDialogListener) getFragmentManager().findFragmentByTag("HubSpot");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder
                .setMessage(R.string.contest_alert_msg)
                .setPositiveButton(R.string.remind_me_later, (dialog, id) -> {
                    // With no listener, a click only closes the alert and nothing is recorded.
                    if (mListener != null) mListener.onDialogRemindMeLaterClick(ContestAlertDialogFragment.this);
                })
                .setNegativeButton(R.string.dont_show, (dialog, id) -> {
                    if (mListener != null) mListener.onDialogDoNotShowClick(ContestAlertDialogFragment.this);
                });

        return builder.create();
    }

    public void setOnCloseListener(CloseDialogListener listener) {
        this.mListener = listener;
    }

}
