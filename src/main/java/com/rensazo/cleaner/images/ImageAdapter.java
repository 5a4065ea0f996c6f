/*
 * Supplies grid cells for a list of MediaEntry images. onCreateViewHolder inflates each cell and
 * wraps it in an ImageViewHolder, which turns taps and long presses into adapter positions for the
 * ClickListener. onBindViewHolder loads the image from its path and shows the selection overlay
 * when SelectableAdapter marks the position selected.
 */
package com.rensazo.cleaner.images;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rensazo.w.cleaner.R;

import java.util.ArrayList;

/**
 * SelectableAdapter is used without a type argument, so onCreateViewHolder and onBindViewHolder
 * work with plain RecyclerView.ViewHolder and cast to ImageViewHolder.
 */
public class ImageAdapter extends SelectableAdapter {

    public Context context;
    private ArrayList<MediaEntry> items;

    private ImageViewHolder.ClickListener listener;

    public ImageAdapter(Context context, ArrayList<MediaEntry> items, ImageViewHolder.ClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ImageViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dp_listview_item, null);
        ImageViewHolder holder = new ImageViewHolder(view, listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((ImageViewHolder) viewHolder, position);
    }

    public void bindViewHolder(ImageViewHolder holder, int position) {
        Glide
                .with(context)
                .load("file://" + items.get(position).getPath())
                .centerCrop()
                .placeholder(R.drawable.ic_loading)
                .crossFade()
                .into(holder.thumbnail);
        holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    /**
     * Returns the list handed to the constructor, so ImageFragment reads paths at the same
     * positions the grid shows.
     */
    public ArrayList<MediaEntry> getItems() {
        return items;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView thumbnail;
        private final RelativeLayout selectedOverlay;
        TextView titleView;
        private ClickListener clickListener;

        public ImageViewHolder(View itemView, ClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            thumbnail = (ImageView) itemView.findViewById(R.id.image);
            selectedOverlay = (RelativeLayout) itemView.findViewById(R.id.selected_overlay);
            titleView = (TextView) itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The listener's return value decides whether the long press is consumed. With no
            // listener it returns false, leaving the press to other handlers.
            if (clickListener != null) {
                return clickListener.onItemLongClick(getAdapterPosition());
            }
            return false;
        }

        public interface ClickListener {
            public void onItemClick(int position);

            public boolean onItemLongClick(int position);
        }
    }
}
