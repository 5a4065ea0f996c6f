/*
 * Lists the .jpg files of the profile photos folder under external storage, newest first, and
 * hands them to a DpImagePagerAdapter on the pager. The page shown first is the "pos" extra, or 0
 * when it is absent.
 */
package com.rensazo.cleaner;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.rensazo.w.cleaner.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Pages through the profile photos that ImageFragment lists, in its order, opened at the "pos"
 * extra.
 */
public class ShowDp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager);
        File[] photos = new File(Environment.getExternalStorageDirectory(), WhatsAppFolders.MEDIA_FOLDER + "/" + WhatsAppFolders.PROFILE_PHOTOS_FOLDER)
                .listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // contains, not endsWith, so a name such as a.jpg.bak also passes.
                        return file.getName().contains(".jpg");
                    }
                });
        // "pos" only lands on the tapped photo if the list sorts the same way.
        Arrays.sort(photos, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new DpImagePagerAdapter(this, photos));
        pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }
}
