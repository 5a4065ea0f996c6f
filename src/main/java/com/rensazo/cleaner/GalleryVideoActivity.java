package com.rensazo.cleaner;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.rensazo.cleaner.video.VideoFragment;
import com.rensazo.w.cleaner.R;

import java.util.List;

/**
 * Received videos: VideoFragment's grid, with Delete and Share.
 */
public class GalleryVideoActivity extends SelectionGalleryActivity {
    public static MenuItem deleteMenuItem, shareMenuItem;
    /**
     * The fragment is created with the activity, so onCreate adds the same instance that later
     * selection reads and reloads use.
     */
    final VideoFragment videoFragment = new VideoFragment();

    public GalleryVideoActivity() {
        super(R.string.card_videos, "video/*");
    }

    Fragment fragment() {
        return videoFragment;
    }

    List<String> selectedPaths() {
        return videoFragment.selectedSlots;
    }

    void reload() {
        videoFragment.reloadVideos();
    }

    void setSelectionActions(MenuItem delete, MenuItem share) {
        deleteMenuItem = delete;
        shareMenuItem = share;
    }
}
