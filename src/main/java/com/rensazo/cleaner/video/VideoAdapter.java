package com.rensazo.cleaner.video;

import android.content.Context;

import com.rensazo.cleaner.files.FileAdapter;
import com.rensazo.cleaner.files.FileItem;

import java.util.ArrayList;

/**
 * The video grid: FileAdapter's thumbnail and size rows and its selection, reporting taps and long
 * presses to an OnVideoClickListener.
 */
public class VideoAdapter extends FileAdapter {

    public VideoAdapter(Context context, ArrayList<FileItem> items, final ViewHolder.OnVideoClickListener listener) {
        super(context, items, new FileViewHolder.ClickListener() {
            public void onItemClick(int position) {
                listener.onItemClicked(position);
            }

            public boolean onItemLongClick(int position) {
                return listener.onItemLongClicked(position);
            }
        }, 0);
    }

    public ArrayList<FileItem> getItems() {
        return getFiles();
    }

    public int getSelectedItemCount() {
        return getSelectedCount();
    }

    /**
     * The rows are FileAdapter.FileViewHolder; this names what their taps are reported to.
     */
    public static class ViewHolder {
        public interface OnVideoClickListener {
            void onItemClicked(int position);

            boolean onItemLongClicked(int position);
        }
    }
}
