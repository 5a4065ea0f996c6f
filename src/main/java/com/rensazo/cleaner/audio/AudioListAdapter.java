/*
 * Binds FileItem objects to grid cells that show a thumbnail or a placeholder icon and a size
 * label, with an overlay on positions its parent class marks as selected. Each holder forwards
 * taps and long presses, with the adapter position, to the ItemClickListener given to the
 * constructor.
 */
package com.rensazo.cleaner.audio;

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
import com.rensazo.cleaner.files.FileItem;
import com.rensazo.w.cleaner.R;

import java.util.ArrayList;

/**
 * Extends SelectableAdapter without a type argument, so the RecyclerView overrides take a plain
 * ViewHolder and cast it to AudioViewHolder.
 */
public class AudioListAdapter extends SelectableAdapter {

    int iconRes;

    private String mediaType;
    private AudioListAdapter.AudioViewHolder.ItemClickListener listener;

    public Context context;


    private ArrayList<FileItem> items;



    /**
     * mediaType picks the placeholder icon: "voiceFile" gives the microphone icon and any other
     * value gives the audio icon.
     */
    public AudioListAdapter(Context context, ArrayList<FileItem> items, AudioListAdapter.AudioViewHolder.ItemClickListener listener, String mediaType) {


        this.items = items;
        this.context=context;
        this.listener=listener;
        this.mediaType=mediaType;

    }



    @Override
    public int getItemCount() {
        return this.items.size();
    }




    public AudioListAdapter.AudioViewHolder createAudioViewHolder(ViewGroup parent, int viewType) {

        //this is where the view is being created and sent to the holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_listview_item,null);
        AudioViewHolder audioViewHolder = new AudioViewHolder(v,listener);
        return audioViewHolder;
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AudioListAdapter.AudioViewHolder) holder, position);

    }

    public void bindViewHolder(final AudioListAdapter.AudioViewHolder holder, final int position) {

        // The size in KB passes through the static CleanStats.size field, so each bind overwrites
        // that shared value.
        CleanStats.size=items.get(position).getSize();
        if (mediaType.equals("voiceFile")){
            iconRes = R.drawable.ic_mic;
        }else{
            iconRes = R.drawable.ic_audio;
        }

        Glide.with( context )
                .load( "file://" + items.get( position ).getName() )
                .centerCrop().placeholder(iconRes).crossFade()
                .into( holder.thumbnail );

        // Under 1024 KB the label is in KB; otherwise it is whole MB by integer division, so 1536
        // KB shows as 1 MB.
        if (CleanStats.size<1024){
            holder.sizeText.setText(CleanStats.size+" KB");

        }else{
            holder.sizeText.setText((CleanStats.size/1024)+" MB");
        }

        // Set both ways because recycled holders keep their previous overlay state.
        holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createAudioViewHolder(viewGroup,viewType);
    }

    public ArrayList<FileItem> getItems() {
        return items;
    }






    /**
     * Holds a cell's views and sends clicks on the whole cell to the listener.
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

         TextView nameText;
         TextView sizeText;

        public ImageView thumbnail;
        private final RelativeLayout selectedOverlay;

        private ItemClickListener listener;


        public AudioViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener=listener;

            thumbnail = (ImageView)itemView.findViewById( R.id.image);
            selectedOverlay = (RelativeLayout) itemView.findViewById( R.id.selected_overlay );
            nameText = (TextView) itemView.findViewById(R.id.text);
            sizeText = (TextView) itemView.findViewById(R.id.txt_size);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if(listener != null)listener.onItemClick(getAdapterPosition());

        }

        @Override
        public boolean onLongClick(View view) {
            // The listener's return value decides whether the long press is consumed; with no
            // listener it is not.
            if(listener != null) return listener.onItemLongClick(getAdapterPosition());
            return false;
        }

        public interface ItemClickListener{
            void onItemClick(int position);
            boolean onItemLongClick(int position);


        }



    }

}
