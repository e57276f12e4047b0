/*
 * Shows one filter subcategory as a checkbox in an expandable list. A user click records the new
 * state through AppUtility and posts an NRFilterChangeEvent on the application bus. Any change of
 * the checked state, whether by the user or by code, is written back to the bound
 * FiltersSubCategories.
 */
package com.altelor.nextradio.adapters.viewholders;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.CheckBox;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;
import com.altelor.nextradio.data.FiltersSubCategories;
import com.altelor.nextradio.ottos.NRFilterChangeEvent;
import com.altelor.nextradio.util.AppUtility;

public class FiltersSubCategoriesHolder extends ChildViewHolder {

    private static final String TAG = "FiltersSubCategoriesHol";
    private CheckBox filterNameCheckbox;

    public FiltersSubCategoriesHolder(@NonNull View itemView) {
        super(itemView);
        filterNameCheckbox = itemView.findViewById(R.id.filter_name_checkbox);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void bind(@NonNull FiltersSubCategories filtersSub) {
        filterNameCheckbox.setText(filtersSub.getName());

        // A CheckBox toggles before its click listener runs, so isChecked here is already the new
        // state; setChecked calls made by code do not reach this listener.
        filterNameCheckbox.setOnClickListener(v -> {

            boolean isChecked = filterNameCheckbox.isChecked();
            String name = filterNameCheckbox.getText().toString();
            AppUtility.createAndUpdateJsonObject(isChecked, name);

            NextRadioApplication.postToBus(FiltersSubCategoriesHolder.this, new NRFilterChangeEvent() {
                {
                    selectedName = name;
                    checked = isChecked;
                    isMainCategory = filtersSub.isMainCategory();
                }
            });

        });

        // Replaced before the setChecked call below so that, on a recycled holder, the sync writes
        // into this item's model and not into the one bound before.
        filterNameCheckbox.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            filtersSub.setSelected(isChecked);
        }));

        filterNameCheckbox.setChecked(filtersSub.isSelected());
    }


}
