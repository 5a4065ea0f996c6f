package com.rensazo.cleaner.files;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Supports selection of items in a RecyclerView.
 * Concrete Adapter classes must extend this class, instead of native RecyclerView.Adapter class,
 * and call {@link #toggleSelection(int)} to set an item as selected.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final String TAG = SelectableAdapter.class.getSimpleName();

    /**
     * Keys are adapter positions. Only selected positions are stored, so size() is the selected
     * count.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * 返回选中项数
     */
    public int getSelectedCount() {
        return selectedItems.size();
    }

    public boolean isSelected(final int pos) {
        // Builds a new list on every call, so the cost grows with the selection size.
        return getSelectedItems().contains(pos);
    }

    /**
     * 切换选中状态并通知 Adapter 该项发生变化
     *
     * @param pos 设置当前相册项的选中状态
     */
    public void toggleSelection(final int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public List<Integer> getSelectedItems() {
        // Keys come out in ascending position order.
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); ++i) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }
}
