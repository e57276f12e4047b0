package com.altelor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.altelor.core.objects.StationInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.UserState;
import com.altelor.nextradio.ottos.NRRadioAvailabilityEvent;

import org.androidannotations.annotations.EBean;

/**
 * The in-app warnings for a radio that can't play: no headphones (they are the FM antenna),
 * airplane mode, and the first stream without headphones. One dialog at a time; a new one
 * replaces the one showing, and plugging a headset in closes it. Without an activity to show a
 * dialog in, the warning is a toast.
 */
@EBean
public class HeadsetHelper {

    private static HeadsetHelper instance;
    private AlertDialog dialog;

    public static HeadsetHelper getInstance() {
        if (instance == null) {
            instance = new HeadsetHelper();
        }
        return instance;
    }

    public void killInstance() {
        dismiss();
        instance = null;
    }

    /**
     * Answers an NRRadioAvailabilityEvent by its status: 0 no headphones, 2 headset plugged in,
     * 3 airplane mode, 4 first stream without headphones. Status 1 (unplugged) shows nothing here:
     * the radio service handles it.
     */
    public void displayHeadPhoneWarning(Context context, NRRadioAvailabilityEvent event) {
        switch (event.status) {
            case 0:
                showWarning(context, false);
                break;
            case 2:
                dismiss();
                break;
            case 3:
                showAirplaneModeWarning(context);
                break;
            case 4:
                showFirstStreamWarning(context, event.stationInfo);
                break;
        }
    }

    /**
     * @param cancelable whether back or a touch outside closes the dialog
     */
    public void showWarning(Context context, boolean cancelable) {
        show(context, context == null ? null : context.getString(R.string.head_phones_not_plugged), cancelable);
    }

    public void showAirplaneModeWarning(Context context) {
        show(context, context == null ? null : context.getString(R.string.airplane_mode), true);
    }

    /**
     * Streaming without headphones is asked once: accepting it is saved and the station streams.
     */
    private void showFirstStreamWarning(Context context, StationInfo stationInfo) {
        if (!(context instanceof Activity)) {
            return;
        }
        dismiss();
        dialog = new AlertDialog.Builder(context, R.style.AirplanWarningDialog)
                .setTitle(R.string.app_name)
                .setMessage(R.string.first_stream_without_headphones)
                .setPositiveButton(R.string.stream_station, (dialogInterface, which) -> {
                    AppPreferences.getInstance().streamAccepted(true);
                    UserState.getInstance().startStreamingOnlyRadio(stationInfo);
                })
                .setNegativeButton(R.string.dismiss, (dialogInterface, which) -> dialogInterface.dismiss())
                .create();
        dialog.show();
    }

    private void show(Context context, String message, boolean cancelable) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            ToasterStrudle.makeText(context, message, Toast.LENGTH_SHORT);
            return;
        }
        dismiss();
        dialog = new AlertDialog.Builder(context, R.style.AirplanWarningDialog)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, (dialogInterface, which) -> dialogInterface.dismiss())
                .create();
        dialog.show();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
