package com.rensazo.cleaner;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.rensazo.w.cleaner.R;

import java.io.File;

/**
 * One zoomable page per file, in array order. files must not be null, since getCount reads its
 * length.
 */
public class ImagePagerAdapter extends PagerAdapter {
    Activity activity;
    File[] files;
    LayoutInflater inflater;
    public ImagePagerAdapter(Activity activity, File[] files){
        this.activity = activity;
        this.files = files;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView =  inflater.inflate(R.layout.viewpager_item_image, container, false);

        SubsamplingScaleImageView assetImage = (SubsamplingScaleImageView)itemView.findViewById(R.id.img_touchview);
        try {
            // The view decodes the file itself, subsampled to its size and in tiles as it zooms,
            // so a large photo is never decoded whole. A failure is only logged, so the page is
            // still added, just blank.
            assetImage.setImage(ImageSource.uri(files[position].getAbsolutePath()));
        }catch (Exception e){
            e.printStackTrace();
        }

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The root of viewpager_item_image must be a LinearLayout, or this cast and the one in
        // isViewFromObject throw.
        container.removeView((LinearLayout) object);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return files.length;
    }
}
