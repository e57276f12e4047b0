/*
 * Lists basic device facts and the detected FM radio implementation, and writes each row to the
 * test log. Each row is a map whose FieldName, FieldValue and optional Description keys a
 * SimpleAdapter binds to three text views.
 */
package com.altelor.nextradio.test;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.altelor.core.interfaces.IFmRadio;
import com.altelor.nextradio.R;
import com.altelor.radioadapters.AdapterListing;
import com.altelor.radioadapters.FmRadioEmulated;
import com.altelor.radioadapters.FmRadioFramework;
import com.altelor.radioadapters.FmRadioHTC;
import com.altelor.radioadapters.FmRadioMotorola;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoFragment extends Fragment {

    private static final String TAG = "DeviceInfo";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_device_info, container, false);

        ListView lst = (ListView)view.findViewById(R.id.listView1);

        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();

        Map<String, String> item;

        //manufacturer

        item = new HashMap<String, String>();
        item.put("FieldName", "MANUFACTURER:");
        item.put("FieldValue", Build.MANUFACTURER);
        data.add(item);

        item = new HashMap<String, String>();
        item.put("FieldName", "MODEL:");
        // The model is lowercased; the manufacturer and release are shown as the build reports
        // them.
        item.put("FieldValue", Build.MODEL.toLowerCase());
        data.add(item);

        item = new HashMap<String, String>();
        item.put("FieldName", "Android Version:");
        item.put("FieldValue", Build.VERSION.RELEASE);
        data.add(item);

        //FM class
        IFmRadio fmRadioImp = AdapterListing.getFMRadioImplementation(getActivity());
        item = new HashMap<String, String>();
        item.put("FieldName", "FM class:");
        // Compares exact classes, so a subclass or any other implementation leaves FieldValue
        // unset. Such a row is then logged as "FM class:null".
        if (fmRadioImp.getClass() == FmRadioHTC.class) {
            item.put("FieldValue", "HTC");
        } else if (fmRadioImp.getClass() == FmRadioMotorola.class) {
            item.put("FieldValue", "Motorola");
        } else if (fmRadioImp.getClass() == FmRadioFramework.class) {
            item.put("FieldValue", "NAB Framework");
        } else if (fmRadioImp.getClass() == FmRadioEmulated.class) {
            // Only the emulated case fills Description, which the explanation view shows.
            item.put("FieldValue", "<!> NONE <!>");
            item.put("Description", "Library \"org.nablabs.libFmRadioImpl.FmRadio\" was not found in this device's software.");
        }
        data.add(item);

        for (Map<String, String> row : data) {
            // Name and value are joined with no space between them, so "MODEL:" and "abc" log as
            // "MODEL:abc".
            AutomatedTestLogger.Log(TAG, row.get("FieldName") + row.get("FieldValue"));
            AutomatedTestLogger.NewLine();

        }
        // Keys and view ids are matched by position: FieldName to the name view, FieldValue to the
        // value view and Description to the explanation view.
        lst.setAdapter(new SimpleAdapter(getActivity(), data, R.layout.test_device_info_row, new String[] {"FieldName", "FieldValue", "Description"}, new int[] {R.id.txtFieldName, R.id.txtFieldValue, R.id.txtExplanation}));

        return view;
    }



}
