/*
 * Shows a dialog whose single button only dismisses it. When the device is not reported
 * compatible, the button's label is changed to the no-network text once the views are bound.
 */
package com.altelor.nextradio.fragments;

import android.app.DialogFragment;
import android.widget.Button;

import com.altelor.nextradio.R;
import com.altelor.utils.AppPreferences;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_no_network)
public class NoNetworkDialogFragment extends DialogFragment {

    @ViewById
    Button got_to_basic_tuner_btn;


    @AfterViews
    public void onAfterViews(){
        if(!AppPreferences.getInstance().isDeviceCompatible()){
            got_to_basic_tuner_btn.setText(getString(R.string.no_network));
        }
        got_to_basic_tuner_btn.setOnClickListener((view) -> {
            dismiss();
        });
    }

}
