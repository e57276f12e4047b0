/*
 * Brings the adapter's current list elements in line with a new list using three passes: insert
 * missing elements, remove elements that are gone, then move or refresh the rest. Each change
 * sends a fine-grained notify call, so RecyclerView can animate it. Notified positions are shifted
 * by the header count, since headers come before list items in adapter positions. Matching uses
 * contains and indexOf, so it depends on ListElement equality.
 */
package com.altelor.nextradio.adapters;

import android.content.Context;

import com.altelor.nextradio.data.ListElement;

import java.util.List;

public abstract class ListAnimatorAdapter<T> extends BaseListAdapter<T> {

    Context context;

    ListAnimatorAdapter(Context context) {
        super(context);
        this.context = context;
    }

    void replaceList(List<ListElement> list) {
        // Additions run first and insert each new element at its index in the target list.
        // Removals then drop stale elements. The move pass runs last and expects every target
        // element to already be present.
        applyAndAnimateAdditions(list);
        applyAndAnimateRemovals(list);
        applyAndAnimateMovedItems(list);
    }

    private void applyAndAnimateRemovals(List<ListElement> list) {

        // Walking backward means removing index i never shifts the indices still to be visited.
        for (int i = getList().size() - 1; i >= 0; i--) {
            if (!list.contains(getList().get(i))) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ListElement> list) {

        for (int i = 0, count = list.size(); i < count; i++) {
            ListElement listElement = list.get(i);
            if (!getList().contains(listElement)) {
                addItem(i, listElement);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ListElement> list) {

        for (int toPosition = list.size() - 1; toPosition >= 0; toPosition--) {
            ListElement listElement = list.get(toPosition);
            int fromPosition = getList().indexOf(listElement);
            ListElement existingListElement = getList().get(fromPosition);

            if (fromPosition != toPosition) {
                moveItem(listElement, fromPosition, toPosition);
            } else if (listElement.isUpdateFrom(existingListElement)) {
                updateItem(listElement, fromPosition);
            }
        }
    }

    private void updateItem(ListElement listElement, int fromPosition) {
        getList().remove(fromPosition);
        getList().add(fromPosition, listElement);
        // For example, with one header, list index 0 is adapter position 1.
        notifyItemChanged(fromPosition + getHeaders().size());
    }

    @Override
    public void removeItem(int fromPosition) {
        getList().remove(fromPosition);
        notifyItemRemoved(fromPosition + getHeaders().size());
    }

    private void addItem(int toPosition, ListElement listElement) {
        getList().add(toPosition, listElement);
        notifyItemInserted(toPosition + getHeaders().size());
    }

    private void moveItem(ListElement listElement, int fromPosition, int toPosition) {
        int shift = getHeaders().size();
        getList().remove(fromPosition);
        getList().add(toPosition, listElement);
        // Both ends of the move use the same header shift, because headers never move.
        notifyItemMoved(fromPosition + shift, toPosition + shift);
    }
}
