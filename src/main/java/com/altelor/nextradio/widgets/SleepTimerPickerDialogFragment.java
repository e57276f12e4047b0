/*
 * Shows a sleep-timer dialog whose arguments come from newInstance: whether a timer is already
 * running, plus an hour and minute used to preset a 24-hour time picker. Pressing start turns the
 * picked hours and minutes into a single count. It then sends a stop intent and a start intent to
 * a service, with both intents built by RadioAdapterIntentBuilder. When a timer is already
 * running, only the stop and close buttons show; otherwise only cancel shows.
 */
package com.altelor.nextradio.widgets;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import com.altelor.nextradio.R;
import com.altelor.nextradio.RadioAdapterIntentBuilder;
import com.altelor.utils.AppUsageProperties;

import java.util.Objects;

public class SleepTimerPickerDialogFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener {
    /**
     * Argument key for the running flag, shared by newInstance and onCreateDialog.
     */
    private static final String isSleepTimerOn = "isSleepTimerOn";

    public SleepTimerPickerDialogFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing hour or minute arguments default to 0, so the picker then starts at 00:00.
        int hour = getArguments().getInt("hour", 0);
        int min = getArguments().getInt("min", 0);
        boolean isSleepTimerOn = getArguments().getBoolean(SleepTimerPickerDialogFragment.isSleepTimerOn);

        return getCancelDialog(min, hour, isSleepTimerOn);
    }

    private Dialog getCancelDialog(int min, int hour, boolean isSleepTimerOn) {
        final Dialog sleepDialog = new Dialog(getActivity());
        sleepDialog.setContentView(R.layout.dialog_sleep_timer_layout);

        final TimePicker timePicker = (TimePicker) sleepDialog.findViewById
                (R.id.sleepDialogFragmentTimePicker);
        timePicker.setIs24HourView(true);

        // setHour and setMinute exist only from API 23; older devices use the setCurrent variants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setMinute(min);
            timePicker.setHour(hour);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(min);
        }

        TextView startTimerTv = (TextView) sleepDialog.findViewById
                (R.id.sleepDialogFragmentStartTextView);
        // The dialog closes only after the timer intents have been sent.
        startTimerTv.setOnClickListener(
                (view) -> {
                    startTimer(timePicker.getCurrentMinute(), timePicker.getCurrentHour());
                    sleepDialog.dismiss();
                }
        );

        setOtherButtons(isSleepTimerOn, sleepDialog);

        setDialogWindow(sleepDialog);

        return sleepDialog;
    }

    private void setDialogWindow(Dialog d) {
        // Only on tablets, the window is fixed at 800 pixels wide and centered; a null window
        // leaves the default size.
        if (AppUsageProperties.isTablet) {
            Window theWin = d.getWindow();
            if (theWin != null) {
                theWin.setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
                theWin.setGravity(Gravity.CENTER);
            }
        }
    }

    private void setOtherButtons(boolean isSleepTimerOn, Dialog d) {
        TextView stopTimer = (TextView) d.findViewById(R.id.sleepDialogFragmentStopTimerTextView);
        TextView close = (TextView) d.findViewById(R.id.sleepDialogFragmentCloseTextView);
        TextView cancel = (TextView) d.findViewById(R.id.sleepDialogFragmentCancelTextView);

        // The flag chosen in newInstance decides which buttons are hidden, so each state shows
        // only the buttons that apply to it.
        if (isSleepTimerOn) {
            stopTimer.setOnClickListener((view) -> {
                Objects.requireNonNull(getActivity()).startService(RadioAdapterIntentBuilder.
                        stopSleepTimerIntent(getActivity()));
                d.dismiss();
            });
            close.setOnClickListener(view-> d.dismiss());
            cancel.setVisibility(View.GONE);
        } else {
            stopTimer.setVisibility(View.GONE);
            close.setVisibility(View.GONE);
            cancel.setOnClickListener(view-> d.dismiss());
        }
    }


    /**
     * Parameter order is minutes then hours, the reverse of the picker's hour-then-minute order.
     */
    private void startTimer(int minutes, int hours) {
        //clear all first
        Objects.requireNonNull(this.getActivity()).startService(RadioAdapterIntentBuilder.
                stopSleepTimerIntent(getActivity()));
        // The value sent is hours times 60 plus minutes, so 1 hour 30 gives 90.
        Context context = this.getActivity();
        //start it again
        int milliSeconds = minutes + hours * 60;
        context.startService(RadioAdapterIntentBuilder.
                sleepTimerIntent(context, milliSeconds));
    }


    /**
     * Passes the picked time to startTimer in its minutes-then-hours order.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
        startTimer(minutes, hourOfDay);
    }

    /**
     * The keys written here must match the ones onCreateDialog reads, or it falls back to 0 and
     * false.
     */
    public static SleepTimerPickerDialogFragment newInstance(boolean isTimerOn, int hour, int min) {
        Bundle args = new Bundle();
        args.putBoolean(isSleepTimerOn, isTimerOn);
        args.putInt("hour", hour);
        args.putInt("min", min);
        SleepTimerPickerDialogFragment sleepTimerPickerDialogFragment = new
                SleepTimerPickerDialogFragment();
        sleepTimerPickerDialogFragment.setArguments(args);
        return sleepTimerPickerDialogFragment;
    }
}
