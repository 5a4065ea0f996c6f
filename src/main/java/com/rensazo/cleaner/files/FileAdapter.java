/*
 * Supplies RecyclerView rows for a list of FileItem objects. onCreateViewHolder inflates one of
 * two row layouts and wraps it in a FileViewHolder, which passes taps and long presses to the
 * ClickListener as adapter positions. onBindViewHolder fills the thumbnail, size label and
 * selection overlay for a position. It routes the row's size through the static
 * CleanStats.fileSize, so after each bind that field holds the size of the row just bound.
 */
package com.rensazo.cleaner.files;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rensazo.cleaner.CleanStats;
import com.rensazo.w.cleaner.R;

import java.util.ArrayList;

public class FileAdapter extends SelectableAdapter {

    public Context context;
    int iconRes;
    String fileName;
    /**
     * Fixed at construction. A value of 1 picks the audio row layout and icons chosen by file
     * extension; any other value picks the plain layout and a loading icon.
     */
    int viewType;
    View itemView;
    private ArrayList<FileItem> files;

    private FileViewHolder.ClickListener listener;

    public FileAdapter(Context context, ArrayList<FileItem> files, FileViewHolder.ClickListener listener, int viewType) {
        this.files = files;
        this.context = context;
        this.listener = listener;
        this.viewType = viewType;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * The layout comes from the viewType field set in the constructor, not from the argument, so
     * all rows of one adapter share one layout.
     */
    public FileViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        if (this.viewType == 1) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_listview_item, null);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_item, null);
        }
        FileViewHolder holder = new FileViewHolder(itemView, listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((FileViewHolder) viewHolder, position);
    }

    public void bindViewHolder(FileViewHolder holder, int position) {
        CleanStats.fileSize=(files.get(position).getSize());
        if (viewType == 1) {
            fileName = (files.get(position).getPath());
            // Matches by substring anywhere in the path, and the first match wins: "notes.docx"
            // contains ".doc" and gets ic_doc, and "a.pdf.bak" still gets ic_pdf.
            if (fileName.contains(".pdf"))
                iconRes = R.drawable.ic_pdf;
            else if (fileName.contains(".doc") || fileName.contains(".docx"))
                iconRes = R.drawable.ic_doc;
            else if (fileName.contains(".xls") || fileName.contains(".xlsx"))
                iconRes = R.drawable.ic_xls;
            else if (fileName.contains(".ppt") || fileName.contains(".pptx"))
                iconRes = R.drawable.ic_ppt;
            else
                iconRes = R.drawable.ic_doc_all;
        } else
            iconRes = R.drawable.ic_loading;
        // The URI is built from the item's name, and iconRes shows in the thumbnail while the
        // image loads.
        Glide
                .with(context)
                .load("file://" + files.get(position).getName())
                .centerCrop()
                .placeholder(iconRes)
                .crossFade()
                .into(holder.thumbnail);
        // Below 1024 the value prints with " KB". Otherwise it is integer-divided by 1024, so 500
        // shows "500 KB" and 1536 shows "1 MB".
        if(CleanStats.fileSize<1024)
            holder.sizeView.setText(CleanStats.fileSize + " KB");
        else holder.sizeView.setText(CleanStats.fileSize/1024 + " MB");
        holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public ArrayList<FileItem> getFiles() {
        return files;
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView thumbnail;
        TextView sizeView;
        TextView titleView;
        private final RelativeLayout selectedOverlay;
        private ClickListener clickListener;

        public FileViewHolder(View itemView, ClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            thumbnail = (ImageView) itemView.findViewById(R.id.image);
            selectedOverlay = (RelativeLayout) itemView.findViewById(R.id.selected_overlay);
            titleView = (TextView) itemView.findViewById(R.id.text);
            sizeView=(TextView) itemView.findViewById(R.id.txt_size);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, taps do nothing. The position may be RecyclerView.NO_POSITION
            // while the row is being removed, and it is passed on as is.
            if (clickListener != null) {
                clickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null) {
                return clickListener.onItemLongClick(getAdapterPosition());
            }
            return false;
        }

        /**
         * Whatever onItemLongClick returns is what onLongClick returns, so true consumes the long
         * press and false lets it pass on.
         */
        public interface ClickListener {
            public void onItemClick(int position);

            public boolean onItemLongClick(int position);
        }
    }
}
