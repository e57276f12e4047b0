/*
 * Shows a dialog that asks for a favorite's name, passes the trimmed text to a registered
 * listener, and then closes itself. onCreateDialog builds the AlertDialog and shows it right away,
 * then disables the submit button. An RxTextView subscription enables that button whenever the
 * field holds text and is disposed in onDestroyView. A CloseDialogListener has to be set through
 * setOnCloseListener before either button is tapped, because the click path calls it without a
 * null check.
 */
package com.altelor.nextradio.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.altelor.nextradio.R;

import io.reactivex.disposables.Disposable;

public class BasicTunerFavoriteAlertDialog extends DialogFragment {
    /**
     * Receives the entered text from both buttons; it is set only by setOnCloseListener.
     */
    private CloseDialogListener mListener;
    /**
     * Kept so the text stream can toggle the positive button and so the show and dismiss helpers
     * can check whether the dialog is showing.
     */
    private AlertDialog alertDialog;
    /**
     * Subscription to the field's text changes; it is released in onDestroyView.
     */
    private Disposable disposable;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog returnDialog;

        // build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AirplanWarningDialog);

        builder.setTitle(getActivity().getString(R.string.basic_tuner_fav_dialog_header));

        final LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.setMargins(getActivity().getResources().getDimensionPixelSize(R.dimen.basic_tuner_fav_margin)
                , getActivity().getResources().getDimensionPixelSize(R.dimen.basic_tuner_fav_margin)
                , getActivity().getResources().getDimensionPixelSize(R.dimen.basic_tuner_fav_margin)
                , getActivity().getResources().getDimensionPixelSize(R.dimen.basic_tuner_fav_margin));
        final EditText editText = new EditText(getActivity());

        editText.setFocusableInTouchMode(true);

        editText.setHint(getActivity().getString(R.string.basic_tuner_fav_dialog_hint));
        editText.setMaxLines(1);
        // Input is capped at 25 characters, so longer pasted text is cut off at that length.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        editText.setLayoutParams(lp);
        layout.addView(editText);
        // Both buttons hand the trimmed text to the listener. Because the enable check looks at
        // the untrimmed text, input of only spaces enables submit but arrives as an empty string.
        builder
                .setView(layout)
                .setPositiveButton(R.string.basic_tuner_fav_dialog_submit_text, (dialog, which) -> onDialogButtonClick(editText.getText().toString().trim()))
                .setNegativeButton(R.string.basic_tuner_fav_dialog_dismiss_text, (dialog, which) -> onDialogButtonClick(editText.getText().toString().trim()));

        // A dialog from an earlier onCreateDialog call that is still showing is closed before the
        // field is replaced.
        dismissDialog();
        alertDialog = builder.create();
        // The dialog and the fragment are both made non-cancelable, so back presses and outside
        // taps do not close it; only the two buttons do.
        alertDialog.setCancelable(false);
        setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // AlertDialog creates its buttons only once shown, so the getButton call below needs this
        // show to come first.
        showDialog();

        // The button starts disabled, and the subscription below then sets it from the field's
        // current text.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        setupRxListener(editText);

        returnDialog = alertDialog;

        return returnDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private void setupRxListener(EditText editText) {
        // RxTextView.textChanges emits the current text as soon as it is subscribed and then emits
        // on every edit. Empty text disables submit, and any other text enables it.
        disposable = RxTextView.textChanges(editText).subscribe(charSequence -> {
            if (alertDialog != null) {
                if (TextUtils.isEmpty(charSequence)) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        }, Throwable::printStackTrace);
    }

    /**
     * The listener is notified first and the dialog is dismissed after.
     */
    private void onDialogButtonClick(String tempText) {
        mListener.onDialogSettingsClick(tempText);
        dismissDialog();
    }

    private void showDialog() {
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    private void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void setOnCloseListener(CloseDialogListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Implemented by the host to receive the trimmed name from either button.
     */
    public interface CloseDialogListener {
        void onDialogSettingsClick(String tempText);
    }
}
