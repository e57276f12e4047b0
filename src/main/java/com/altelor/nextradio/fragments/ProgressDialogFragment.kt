/*
 * Shows a modal indeterminate loading spinner that the user cannot dismiss.
 */
package com.altelor.nextradio.fragments

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.DialogFragment

import com.altelor.nextradio.R

class ProgressDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Cancelling is blocked both on the fragment here and on the dialog below, so back presses
        // and outside touches do not close it.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Built with the fragment's theme so the spinner follows the style set on this
        // DialogFragment.
        val progress = ProgressDialog(activity, theme)
        progress.setTitle(getString(R.string.eventlistfrag_loading))
        progress.isIndeterminate = true
        progress.setCancelable(false)
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        return progress
    }

    companion object {

        const val LOADING_DIALOG_TAG = "ProgressDialogFragment"

        /**
         * JvmStatic lets Java callers write ProgressDialogFragment.newInstance() without going
         * through Companion.
         */
        @JvmStatic
        fun newInstance(): ProgressDialogFragment {
            return ProgressDialogFragment()
        }
    }
}
