package com.rensazo.cleaner.audio;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with multiple selection support.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final String TAG = SelectableAdapter.class.getSimpleName();


    /**
     * Only selected positions are stored, and deselecting deletes the key, so size() is always the
     * selected count.
     */
    private SparseBooleanArray selectedPositions;

    public SelectableAdapter() {
        selectedPositions = new SparseBooleanArray();
    }

    /**
     * Indicates if the item at position position is selected
     * @param position Position of the item to check
     * @return true if the item is selected, false otherwise
     */
    public boolean isSelected(int position) {
        // Builds a fresh list on every call, so each check costs time linear in the selection
        // size. It runs once per bound cell.
        return getSelectedPositions().contains(position);
    }

    /**
     * Toggle the selection status of the item at a given position
     * @param position Position of the item to toggle the selection status for
     */
    public void toggleSelection(int position) {
        // The key is deleted rather than set to false, so getSelectedCount stays exact.
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
        notifyItemChanged(position);
    }


    /**
     * Returns the positions of all selected items.
     * @return A List<Integer> containing the position selected.
     */
       public List<Integer> getSelectedPositions() {
        // Keys come back in ascending order because SparseBooleanArray keeps them sorted.
        List<Integer> positions = new ArrayList<Integer>(selectedPositions.size());

        for (int i = 0; i < selectedPositions.size(); i++)
            positions.add(selectedPositions.keyAt(i));

        return positions;
    }

    /**
     * Count the selected items
     * @return Selected items count
     */
    public int getSelectedCount() {
        return selectedPositions.size();
    }
}
