/*
 * Lists the image files of the wallpaper folder under external storage. It gives them to an
 * ImagePagerAdapter on the pager view, one page per file. The folder is created if it is absent
 * before it is listed.
 */
package com.rensazo.cleaner;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.rensazo.w.cleaner.R;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The images of the wallpaper folder (the extensions the dashboard counts), one zoomable page each.
 */
public class GalleryWallpaper extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager);
        File folder = new File(Environment.getExternalStorageDirectory(), WhatsAppFolders.MEDIA_FOLDER + "/" + WhatsAppFolders.WALLPAPER_FOLDER);
        folder.mkdirs();
        File[] images = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // String.matches tests the whole name and is case-sensitive, so "a.jpg" passes,
                // while "a.JPG" and "a.jpg.tmp" do not.
                return name.matches(".*\\.(jpeg|jpg|png|bmp|gif)");
            }
        });
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new ImagePagerAdapter(this, images));
    }
}
