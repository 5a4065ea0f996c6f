package com.rensazo.cleaner;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.rensazo.w.cleaner.R;

import java.util.List;

/**
 * Voice notes of every sub-folder: VoiceNoteFragment's list, with Delete and Share.
 */
public class GalleryVoiceNoteActivity extends SelectionGalleryActivity {
    public static MenuItem deleteMenuItem, shareMenuItem;
    /**
     * The fragment is created with the activity, so the fragment added in onCreate is the one
     * whose selectedNames delete and share read.
     */
    final VoiceNoteFragment voiceNoteFragment = new VoiceNoteFragment();

    public GalleryVoiceNoteActivity() {
        super(R.string.card_voice, "audio/*");
    }

    Fragment fragment() {
        return voiceNoteFragment;
    }

    List<String> selectedPaths() {
        return voiceNoteFragment.selectedNames;
    }

    void reload() {
        voiceNoteFragment.reloadList();
    }

    void setSelectionActions(MenuItem delete, MenuItem share) {
        deleteMenuItem = delete;
        shareMenuItem = share;
    }
}
