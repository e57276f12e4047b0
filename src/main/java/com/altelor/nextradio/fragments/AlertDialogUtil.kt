/*
 * Keeps one app-wide AlertDialog in a single object field. Each display call builds a new dialog,
 * closes any dialog from this object that is still showing, and then shows the new one. The public
 * isAnyDialogDisplaying flag is set on show and cleared by the button and cancel handlers, so
 * callers can poll it. Exceptions thrown while building or showing are printed and swallowed.
 */
package com.altelor.nextradio.fragments

import android.app.AlertDialog
import android.content.Context
import com.altelor.nextradio.R

object AlertDialogUtil {
    var isAnyDialogDisplaying = false
    private var alertDialog: AlertDialog? = null

    fun displayDialog(context: Context?, title: String, message: String,
                      mListener: CloseDialogListener?) {
        try {
            val builder1: AlertDialog.Builder =
                    AlertDialog.Builder(context, R.style.AirplanWarningDialog).apply {
                        setTitle(title)
                        setMessage(message)
                        // Cancelling with the back key or an outside touch gives no button click,
                        // so the flag must also be cleared here.
                        setOnCancelListener { isAnyDialogDisplaying = false }
                        setPositiveButton(R.string.settings) { dialog, id ->
                            isAnyDialogDisplaying = false
                            mListener?.onDialogSettingsClick()
                        }
                        setNegativeButton(R.string.dismiss) { dialog, _ ->
                            isAnyDialogDisplaying = false
                            dialog.dismiss()
                        }
                    }

            // The old dialog is closed before the field is overwritten; otherwise its reference
            // would be lost while it is still on screen.
            dismissDialog()
            alertDialog = builder1.create()
            showDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showDialog() {
        // Both callers assign alertDialog just before calling this, so the non-null assertion
        // holds on those paths.
        if (!alertDialog!!.isShowing) {
            // Set here and cleared by the settings, dismiss and okay buttons.
            alertDialog?.show()
            isAnyDialogDisplaying = true
        }
    }

    private fun dismissDialog() {
        if (alertDialog != null) {
            if (alertDialog!!.isShowing) {
                alertDialog?.dismiss()
            }
        }
    }

    /**
     * This dialog is not cancelable, so only the Okay button clears the flag.
     */
    fun showAlertMessage(context: Context, title: String, msg: String) {
        try {
            val builder1 = AlertDialog.Builder(context, R.style.AlertDialogCustom).
                    setTitle(title).setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.okay)) { dialog, _ ->
                        isAnyDialogDisplaying = false
                        dialog.dismiss()
                    }
            dismissDialog()
            alertDialog = builder1.create()
            showDialog()
        } catch (e: Exception) {
            e.printStackTrace()
            // The field is cleared after a failure, so the next call's dismissDialog has nothing
            // to close.
            alertDialog = null
        }
    }

    interface CloseDialogListener {
        fun onDialogSettingsClick()
    }
}
