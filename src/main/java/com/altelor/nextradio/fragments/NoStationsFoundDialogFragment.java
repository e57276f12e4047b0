/*
 * Shows a no-stations dialog with a single button. On a compatible device the button opens the
 * basic tuner: inside StationsActivity it asks the host to show it, and elsewhere it navigates
 * through ActivityHelper. On an incompatible device it opens nothing. In both cases the dialog is
 * then dismissed. Views are inflated and bound by hand in onCreateView, which then calls
 * afterViews so incompatible devices see a stream-only message with an okay button.
 */
package com.altelor.nextradio.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.utils.ActivityHelper;
import com.altelor.utils.AppPreferences;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_no_stations_found)
public class NoStationsFoundDialogFragment extends DialogFragment {

    public static final String TAG = "No station found dialog fragment";

    @Click(R.id.btnDialogBasicTuner)
    void basicTuner_Click() {
        if (AppPreferences.getInstance().isDeviceCompatible()) {
            // The cast requires StationsActivity to implement BasicTunerController, otherwise it
            // throws ClassCastException. Any other host reaches the tuner by navigation instead.
            if (getActivity() instanceof StationsActivity) {
                ((BasicTunerFragment.BasicTunerController) getActivity()).showBasicTunerFromDialog();
            } else {
                ActivityHelper.INSTANCE.navigateToBasicTuner(getActivity());
            }
        }
        this.dismiss();
    }

    @ViewById(R.id.txtNoStations)
    TextView txtNoStations;

    @ViewById(R.id.btnDialogBasicTuner)
    Button btnDialogBasicTuner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);

        if (getActivity() instanceof StationsActivity) {
            setCancelable(true);
        }
    }

    // The views are bound here, as the AndroidAnnotations processor does not run.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_no_stations_found, container, false);
        txtNoStations = view.findViewById(R.id.txtNoStations);
        btnDialogBasicTuner = view.findViewById(R.id.btnDialogBasicTuner);
        btnDialogBasicTuner.setOnClickListener(v -> basicTuner_Click());
        afterViews();
        return view;
    }

    @AfterViews
    public void afterViews() {
        if (!AppPreferences.getInstance().isDeviceCompatible()) {
            // The texts are replaced only while the fragment is attached to its activity.
            // Otherwise the layout defaults stay.
            if (isAdded()) {
                txtNoStations.setText(R.string.no_station_available_stream_only);
                btnDialogBasicTuner.setText(R.string.okay);
            }
        }
    }

    // Commits allowing state loss so showing the dialog never throws
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // Adding the fragment itself without a container is what makes it appear as a dialog.
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
