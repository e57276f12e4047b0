/*
 * Drives a two-level expandable list through ExpandableRecyclerAdapter, where each
 * FilterCategories parent holds FiltersSubCategories children. One LayoutInflater is made from the
 * context and reused for every row. Parent rows inflate list_item_filter and child rows inflate
 * list_item_sub_filters, and binding simply passes the model object to the matching holder's bind
 * method.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.altelor.nextradio.R;
import com.altelor.nextradio.adapters.viewholders.FiltersSubCategoriesHolder;
import com.altelor.nextradio.adapters.viewholders.FiltersViewHolder;
import com.altelor.nextradio.data.FilterCategories;
import com.altelor.nextradio.data.FiltersSubCategories;

import java.util.List;

public class FiltersListAdapter extends ExpandableRecyclerAdapter<FilterCategories, FiltersSubCategories,
        FiltersViewHolder, FiltersSubCategoriesHolder> {

    private LayoutInflater mInflater;

    public FiltersListAdapter(Context context, @NonNull List<FilterCategories> list) {
        // The library takes the parent list and builds the flattened parent and child rows from
        // it, so this adapter holds no list of its own.
        super(list);
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public FiltersViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
        View recipeView = mInflater.inflate(R.layout.list_item_filter, parentViewGroup, false);
        return new FiltersViewHolder(recipeView);
    }

    @NonNull
    @Override
    public FiltersSubCategoriesHolder onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
        View ingredientView = mInflater.inflate(R.layout.list_item_sub_filters, childViewGroup, false);
        return new FiltersSubCategoriesHolder(ingredientView);
    }

    @Override
    public void onBindParentViewHolder(@NonNull FiltersViewHolder filterParentViewHolder, int parentPosition, @NonNull FilterCategories filterCategories) {
        filterParentViewHolder.bind(filterCategories);
    }

    @Override
    public void onBindChildViewHolder(@NonNull FiltersSubCategoriesHolder subFiltersChildViewHolder, int parentPosition, int childPosition, @NonNull FiltersSubCategories subFilters) {
        subFiltersChildViewHolder.bind(subFilters);
    }

}
