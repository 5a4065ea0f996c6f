/*
 * Puts an ImageFragment under the card_profile title and fits it to SelectionGalleryActivity. The
 * selection is read from the fragment's selectedPaths slot list and shared as image/jpeg. Reload
 * only resets the fragment's selection and does not reread the folder.
 */
package com.rensazo.cleaner;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.rensazo.cleaner.images.ImageFragment;
import com.rensazo.w.cleaner.R;

import java.util.List;

/**
 * Profile photos: ImageFragment's grid, with Delete and Share.
 */
public class GalleryDpActivity extends SelectionGalleryActivity {
    /**
     * These are static, so every instance writes the same pair, through setSelectionActions each
     * time the menu is created.
     */
    public static MenuItem deleteMenuItem, shareMenuItem;
    final ImageFragment imageFragment = new ImageFragment();

    public GalleryDpActivity() {
        super(R.string.card_profile, "image/jpeg");
    }

    Fragment fragment() {
        return imageFragment;
    }

    List<String> selectedPaths() {
        return imageFragment.selectedPaths;
    }

    void reload() {
        imageFragment.resetSelection();
    }

    void setSelectionActions(MenuItem delete, MenuItem share) {
        deleteMenuItem = delete;
        shareMenuItem = share;
    }
}
