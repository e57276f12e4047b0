package com.altelor.nextradio.fragments;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * A dialog that can also be shown after the host activity saved its state.
 */
public class StateLossDialogFragment extends DialogFragment {

    /**
     * Adds the dialog with commitAllowingStateLoss, so a show after onSaveInstanceState does not
     * throw; the dialog may then be lost if the activity is restored.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
