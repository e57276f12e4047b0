/*
 * Shows a spinning, indeterminate progress dialog titled with the loading string, which the user
 * cannot cancel, so whoever shows it must also dismiss it; a constant tag string is exposed
 * alongside it.
 */
package com.altelor.nextradio.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.altelor.nextradio.R;

public class ProgressDialogFragment extends DialogFragment {
	
	public static final String LOADING_DIALOG_TAG = "ProgressDialogFragment";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Do not allow canceling the dialog
		setCancelable(false);
	}

	public static ProgressDialogFragment newInstance() {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		
		return fragment;
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getTheme() supplies the fragment's dialog theme, so any setStyle call made before this
		// point still applies to the ProgressDialog.
		ProgressDialog progressDialog = new ProgressDialog(getActivity(), getTheme());
		
		progressDialog.setTitle(getString(R.string.eventlistfrag_loading));
		progressDialog.setIndeterminate(true);
		// Both the fragment and the dialog are marked non-cancelable, so back presses and outside
		// touches leave it open.
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		return progressDialog;
	}

}
