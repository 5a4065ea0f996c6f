/*
 * Feeds a ViewPager with one page per video file, each page showing a thumbnail built from the
 * file. Tapping a page opens that file in another app through a FileProvider content URI. The file
 * array passed to the constructor fixes both the page count and which file each position shows.
 */
package com.rensazo.cleaner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rensazo.w.cleaner.R;

import java.io.File;

public class VideoPagerAdapter extends PagerAdapter {
    /**
     * Used to inflate pages, build the FileProvider URI and start the viewer activity.
     */
    Activity activity;

    File[] files;
    LayoutInflater inflater;

    VideoPagerAdapter(Activity activity, File[] files) {
        this.activity = activity;
        this.files = files;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // The key object is the inflated page view returned by instantiateItem, so the cast
        // requires the layout's root to be a LinearLayout; destroyItem relies on the same cast.
        return v == ((LinearLayout) obj);
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // The page is inflated without attaching, then added to the container explicitly below.
        View viewLayout = inflater.inflate(R.layout.viewpager_item_video,
                container, false);


        // Locate the ImageView in viewpager_item_video.xml
        ImageView thumbnail = (ImageView) viewLayout.findViewById(R.id.videoItem);


        // Show the video thumbnail for this position
        thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(files[position].getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND));
        // Open the video in an external player on tap
        viewLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The authority is the package name plus ".provider" and must match a provider
                // declared by the app. getUriForFile throws IllegalArgumentException for a file
                // outside that provider's configured paths.
                Uri mediaUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", files[position]);



                // Creating Intent
                Intent mediaIntent = new Intent();

                mediaIntent.setAction(Intent.ACTION_VIEW);
                // The grant flags let the receiving app open the content URI without holding
                // storage permission itself.
                mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mediaIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                mediaIntent.setDataAndType(mediaUri, "video/*");

                // Starting intent
                try {
                    activity.startActivity(mediaIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "No application found to open this file.", Toast.LENGTH_LONG)
                            .show();
                }

            }
        });

        // ViewPager expects instantiateItem to add the view to the container itself; the same view
        // is returned as the page key.
        container.addView(viewLayout);
        return viewLayout;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
