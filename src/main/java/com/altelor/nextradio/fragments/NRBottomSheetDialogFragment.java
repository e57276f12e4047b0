/*
 * Shows a list of call-to-action items for one event in a bottom sheet that opens fully expanded.
 * The caller creates the sheet with newInstance and must call setCtaList before the dialog is
 * created, because onCreateDialog binds the adapter with whatever list and event are stored at
 * that moment. A BottomSheetBehavior callback dismisses the fragment once the sheet is dragged to
 * hidden.
 */
package com.altelor.nextradio.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.altelor.core.objects.CTA;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.CtaListAdapter;

import java.util.List;

public class NRBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private RecyclerView recyclerView;
    private CtaListAdapter ctaAdapter;
    private BottomSheetBehavior mBehavior;
    private List<CTA> ctaList;
    private NextRadioEventInfo event;

    /**
     * When the sheet is dragged fully hidden, the fragment is dismissed so it does not remain
     * attached with no visible sheet.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    public static NRBottomSheetDialogFragment newInstance() {
        return new NRBottomSheetDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here because setUpAdapter, which runs during onCreateDialog after
        // onCreate, needs it to exist.
        ctaAdapter = new CtaListAdapter(getActivity());
        // Nothing keeps the event and its actions when the sheet is re-created (rotation or a
        // restored process), so a re-created sheet closes rather than showing empty.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast relies on BottomSheetDialogFragment returning a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.bottom_sheet_dialog, null);
        recyclerView = view.findViewById(R.id.bottomSheetRecyclerView);

        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dialog.setContentView(view);
        // The behavior belongs to the container that setContentView places the view into, so it
        // has to be looked up after setContentView.
        mBehavior = BottomSheetBehavior.from((View) view.getParent());
        mBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
        // Binds ctaList and event as they are now; if setCtaList was not called, the adapter
        // receives nulls.
        setUpAdapter();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sheet is expanded on each start so it does not open at peek height.
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * The two values are read only when the dialog is created, so this has to be called before the
     * sheet is shown.
     */
    public void setCtaList(NextRadioEventInfo event, List<CTA> ctaList) {
        this.event = event;
        this.ctaList = ctaList;
    }

    private void setUpAdapter() {
        ctaAdapter.setList(ctaList);
        ctaAdapter.setCurrentEvent(event);
        recyclerView.setAdapter(ctaAdapter);
    }
}
