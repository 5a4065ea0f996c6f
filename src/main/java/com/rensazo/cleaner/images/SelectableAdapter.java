/*
 * Base RecyclerView adapter that remembers which positions are selected. toggleSelection flips a
 * position and asks for that item to be rebound, and subclasses read the state back through
 * isSelected while binding.
 */
package com.rensazo.cleaner.images;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String TAG = SelectableAdapter.class.getSimpleName();

    /**
     * Only selected positions are stored, because deselecting deletes the key, so size() is the
     * selected count.
     */
    private SparseBooleanArray selectedItems;

    public SelectableAdapter() {
        selectedItems = new SparseBooleanArray();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());

        for (int i = 0; i < selectedItems.size(); ++i) {
            items.add(selectedItems.keyAt(i));
        }

        return items;
    }

    /**
     * Rebuilds the full key list on every call, so each check takes time linear in the number of
     * selected positions.
     */
    public boolean isSelected(int position) {
        return getSelectedItems().contains(position);
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

}
