/*
 * Shows a no-network dialog with one button that notifies an optional listener and then dismisses
 * itself. On devices that are not compatible, the button is relabelled with the try-again string
 * instead of its layout text.
 */
package com.altelor.nextradio.fragments

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.altelor.nextradio.R
import com.altelor.utils.AppPreferences

open class NoNetworkDialogFragment : DialogFragment(){
    /**
     * Set through setListener; when null, the button only dismisses the dialog. It is a plain
     * field, so a dialog recreated by the system starts with no listener.
     */
    internal var listener: OnNoNetworkDismissListener? = null

    interface OnNoNetworkDismissListener {
        fun dialogDismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_no_network, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!AppPreferences.getInstance().isDeviceCompatible()) {
            val button = requireView().findViewById<Button>(R.id.got_to_basic_tuner_btn)
            button?.text = getString(R.string.try_again)
        }

        // The listener runs before dismiss, so it sees the dialog still showing.
        requireView().findViewById<Button>(R.id.got_to_basic_tuner_btn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
               listener?.dialogDismiss()
                this@NoNetworkDialogFragment.dismiss()
            }

        })

    }

    fun setListener(listener: OnNoNetworkDismissListener) {
        this.listener = listener
    }

}
