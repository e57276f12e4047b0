/*
 * Shows a frameless, bottom-anchored dialog that lists the secondary actions available for a radio
 * event and runs the one the user taps. newInstance stores the event in a static field shared by
 * all instances, and it puts the UFID and the liked-list flag into the arguments, which onCreate
 * reads back. onResume uses the stored event if there is one; otherwise it fetches the event by
 * UFID. Either way the list is built in handleRequestedEvent on the UI thread. The host activity
 * must implement IStorageRequestPermission, and the share action's permission requests are
 * forwarded to it.
 */
package com.altelor.sdk.androidSDK.fragments;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.altelor.core.interfaces.IEventReceivedListener;
import com.altelor.core.objects.EventAction;
import com.altelor.core.objects.EventActionSet;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.fragments.SettingsAlertDialog;
import com.altelor.nextradio.ottos.NRDialogEvent;
import com.altelor.nextradio.services.RadioAdapterService;
import com.altelor.sdk.androidSDK.NextRadioAndroid;
import com.altelor.sdk.androidSDK.actions.ShareEventAction;
import com.altelor.sdk.androidSDK.adapters.EventActionArrayAdapter;
import com.altelor.sdk.androidSDK.interfaces.IStorageRequestPermission;

import java.util.ArrayList;

public class ActionsDialogFragment extends DialogFragment implements IStorageRequestPermission{
    private String UFID;
    /**
     * Static, so every instance shares it and it outlives a single dialog; newInstance sets it,
     * handleRequestedEvent overwrites it, and onResume reads it to decide whether a fetch is
     * needed.
     */
    private static NextRadioEventInfo mCurrentNREvent;
    private ListView lv;
    /**
     * Backs the list adapter; click positions index straight into this array, so it must hold the
     * same actions, in the same order, as the adapter.
     */
    private EventAction[] mActions;
    /**
     * When true, actions of type "thumbsup" are dropped before the list is shown.
     */
    private boolean isFromLikeList;

    private IStorageRequestPermission mPermissionCallback;

    public ActionsDialogFragment() {
    }

    public static ActionsDialogFragment newInstance(NRDialogEvent event) {
        ActionsDialogFragment f = new ActionsDialogFragment();
        mCurrentNREvent = event.mCurrentNREvent;
        Bundle args = new Bundle();
        args.putString("UFID", event.UFID);
        args.putBoolean("isFromLikeList", event.isFromLikedList);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The framework restores arguments when it recreates the fragment, so reading them here
        // keeps UFID and the flag across recreation, unlike the static event.
        UFID = getArguments().getString("UFID");
        isFromLikeList = getArguments().getBoolean("isFromLikeList");
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Lets a tap outside the dialog or the back key dismiss it.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
        if (getDialog().getWindow() != null) {
            // Sizes the dialog to full width and content height and pins it to the bottom of the
            // screen.
            getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }

        if (getArguments() != null && getArguments().containsKey("eventInfo")) {
            UFID = getArguments().getString("UFID");
        }

        View v = inflater.inflate(R.layout.dialog_options, container, false);
        lv = (ListView) v.findViewById(R.id.listview);
        LinearLayout mainLayout = (LinearLayout) v.findViewById(R.id.rootLayout);
        // A tap on the root layout outside any list row closes the dialog.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }

    public void onResume() {

        super.onResume();
        // Raises the shared flag that a dialog is on screen; onStop clears it again.
        SettingsAlertDialog.isAnyDialogDisplaying = true;

        if (mCurrentNREvent != null) {
            handleRequestedEvent(mCurrentNREvent);
        } else {
            // The fetched event goes through handleRequestedEvent, which both caches it statically
            // and posts the list setup to the UI thread.
            NextRadioSDKWrapperProvider.getInstance().getEvent(UFID, new IEventReceivedListener() {
                @Override
                public void onEventReceived(NextRadioEventInfo info) {
                    handleRequestedEvent(info);
                }
            });
        }

    }

    public void onStop() {
        super.onStop();
        SettingsAlertDialog.isAnyDialogDisplaying = false;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The context is cast only when it is an Activity. If the host does not implement
        // IStorageRequestPermission, the cast throws a ClassCastException.
        Activity act = null;
        if (activity instanceof Activity)
            act = (Activity) activity;
        try {
            mPermissionCallback = (IStorageRequestPermission) act;
        } catch (ClassCastException e) {
            throw new ClassCastException(act.toString()
                    + " must implement OnHeadlineSelectedListener");
        }

    }

    @Override
    public void onExternalStoragePermissionRequired() {
        // Relays a storage-permission request from the share action to the host activity.
        mPermissionCallback.onExternalStoragePermissionRequired();
    }

    /**
     * Required by the interface and returns null.
     */
    public String onLoadImageToShare(String urlToDownload) {
        // not used here
        return null;
    }

    public void handleRequestedEvent(final NextRadioEventInfo info) {
        mCurrentNREvent = info;
        // Skips building the list when the fragment is not attached, for example if a fetch
        // returns after dismissal; the event is still cached above.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<EventAction> actions = NextRadioAndroid.getInstance()
                            .getEventActions(info);
                    EventActionSet theSet = new EventActionSet(info, actions);

                    // Only the set's secondary actions are shown, and the filter edits that list
                    // in place before it is copied to the array.
                    removeUnwantedEvents(theSet.secondary);

                    mActions = theSet.secondary.toArray(new EventAction[theSet.secondary.size()]);
                    EventActionArrayAdapter lKArrayAdapter = new EventActionArrayAdapter(
                            getActivity(), 0, mActions);
                    lv.setAdapter(lKArrayAdapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                            try {
                                // The share action gets this fragment as its callback so that
                                // permission requests come back here. The mp3search action sets a
                                // service flag before it starts.
                                if (mActions[position].getType().equals("share")) {
                                    ShareEventAction.setCallBack(ActionsDialogFragment.this);
                                } else if (mActions[position].getType().equals("mp3search")) {
                                    RadioAdapterService.isBuyThisSongSelected = true;
                                }
                                // If start throws, the exception is printed and dismiss is
                                // skipped, so the dialog stays open.
                                mActions[position].start(2);
                                dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Remove irrelevant events:
     * if the event list is being set from liked list then remove the thumbs up events
     *
     * @param list secondary list generated from NextRadio SDK
     */
    private void removeUnwantedEvents(ArrayList<EventAction> list) {
        if (list != null) {
            // Removes matching entries directly from the list it is given, so the caller's set
            // sees the change.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType().equals("thumbsup")) {
                    if (isFromLikeList) {
                        list.remove(i);
                    }
                }
            }
        }
    }
}
