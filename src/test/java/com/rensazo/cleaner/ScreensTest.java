/*
 * Tests four screens opened from the dashboard: profile photos, videos, voice notes and
 * wallpapers. Each test writes files with fixed modification times through aged, then opens the
 * screen with openFromDashboard. It checks which files are listed and in what order, opens one of
 * them, and for the three grids deletes a long-pressed selection. The shared helpers are row,
 * which fetches a laid-out row; paths, which reads adapter items back as paths; and
 * deleteSelection, which drives the menu and the confirm dialog.
 */
package com.rensazo.cleaner;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rensazo.cleaner.audio.AudioListAdapter;
import com.rensazo.cleaner.files.FileItem;
import com.rensazo.cleaner.images.ImageAdapter;
import com.rensazo.cleaner.images.MediaEntry;
import com.rensazo.cleaner.video.VideoAdapter;
import com.rensazo.w.cleaner.R;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile photos, video, voice note and wallpaper screens, each opened from the dashboard. */
public class ScreensTest extends CleanerTestBase {

    /**
     * Every written path starts with this prefix, so a screen's folder is MEDIA plus its folder
     * name.
     */
    private static final String MEDIA = "WhatsApp/Media/";

    /** A file written with that modification time (seconds), so newest-first order is certain. */
    private File aged(String path, long seconds) throws Exception {
        // Every file is 2048 bytes, so only the name and time differ between them.
        File file = write(path, 2048);
        // setLastModified takes milliseconds, so 3000 seconds becomes 3,000,000. It returns false
        // if the time could not be set, which would make the order checks meaningless.
        assertTrue(file.setLastModified(seconds * 1000));
        return file;
    }

    /** The row the laid-out grid shows for that position. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers use only positions on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> paths(List<FileItem> items) {
        List<String> paths = new ArrayList<>();
        for (FileItem item : items) {
            paths.add(item.getName()); // the fragments keep the full path in "name"
        }
        return paths;
    }

    /** Menu Delete, then Delete in the confirm dialog. */
    private static void deleteSelection(SelectionGalleryActivity gallery) {
        shadowOf(gallery).clickMenuItem(R.id.action_delete);
        // Idling lets the confirm dialog appear before its button is tapped.
        idle();
        tapInDialog(R.id.btn_delete);
    }

    @Test
    public void profilePhotosGridOpensThePhotoAndDeletesTheSelection() throws Exception {
        File old = aged(MEDIA + "WhatsApp Profile Photos/old.jpg", 1000);
        File newest = aged(MEDIA + "WhatsApp Profile Photos/newest.jpg", 3000);
        File middle = aged(MEDIA + "WhatsApp Profile Photos/middle.jpg", 2000);
        // This png is the newest file, yet the expected list below holds only the three jpg files,
        // so the grid must leave it out.
        aged(MEDIA + "WhatsApp Profile Photos/skip.png", 4000);
        GalleryDpActivity gallery = openFromDashboard(R.id.android_profile, GalleryDpActivity.class);
        RecyclerView grid = gallery.findViewById(R.id.my_recycler_view_allimage);

        List<String> shown = new ArrayList<>();
        for (MediaEntry entry : ((ImageAdapter) grid.getAdapter()).getItems()) {
            shown.add(entry.getPath());
        }
        // Newest first means times 3000, 2000 and 1000 seconds, in that order.
        assertEquals(Arrays.asList(newest.getPath(), middle.getPath(), old.getPath()), shown);

        // Position 1 is middle.jpg, so the pager should open on index 1 over the same three files
        // in the same order.
        row(grid, 1).performClick();
        ViewPager pager = follow(gallery, ShowDp.class).findViewById(R.id.pager);
        DpImagePagerAdapter pages = (DpImagePagerAdapter) pager.getAdapter();
        assertEquals(3, pages.getCount());
        assertEquals(Arrays.asList(newest, middle, old), Arrays.asList(pages.files));
        assertEquals(1, pager.getCurrentItem());

        // A long press starts selection and must make the delete menu item visible.
        assertTrue(row(grid, 1).performLongClick());
        assertTrue(GalleryDpActivity.deleteMenuItem.isVisible());
        deleteSelection(gallery);

        assertFalse(middle.exists());
        assertTrue(newest.exists() && old.exists());
        assertEquals(2, grid.getAdapter().getItemCount());
        // Once the selection is deleted and the grid holds two items, the delete item is hidden
        // again.
        assertFalse(GalleryDpActivity.deleteMenuItem.isVisible());
    }

    @Test
    public void videoGridOpensTheVideoAndDeletesTheSelection() throws Exception {
        File first = aged(MEDIA + "WhatsApp Video/first.mp4", 1000);
        File second = aged(MEDIA + "WhatsApp Video/second.mp4", 2000);
        // The .nomedia file is the newest, but the expected list holds only the two mp4 files.
        aged(MEDIA + "WhatsApp Video/.nomedia", 3000);
        GalleryVideoActivity gallery = openFromDashboard(R.id.whatsapp_video, GalleryVideoActivity.class);
        RecyclerView grid = gallery.findViewById(R.id.my_recycler_view_allvideos);
        assertEquals(Arrays.asList(second.getPath(), first.getPath()), paths(((VideoAdapter) grid.getAdapter()).getItems()));

        // Newest first puts first.mp4 at position 1. Its content URI encodes the space in
        // "WhatsApp Video" as %20.
        row(grid, 1).performClick();
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals("content://com.rensazo.w.cleaner.provider/external/WhatsApp/Media/WhatsApp%20Video/first.mp4",
                view.getData().toString());

        row(grid, 0).performLongClick();
        // After the long press, the last media table queried must be the external video table.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, lastMediaTable());
        assertTrue(GalleryVideoActivity.deleteMenuItem.isVisible());
        deleteSelection(gallery);

        assertFalse(second.exists());
        assertEquals(Arrays.asList(first.getPath()), paths(((VideoAdapter) grid.getAdapter()).getItems()));
        assertFalse(GalleryVideoActivity.deleteMenuItem.isVisible());
    }

    @Test
    public void voiceNotesOfEverySubFolderAreListedAndTheSelectionDeleted() throws Exception {
        // Notes in two month folders check that sub-folders are searched. The order is compared as
        // a set, so it is not fixed here.
        File june = aged(MEDIA + "WhatsApp Voice Notes/201806/PTT-1.opus", 1000);
        File july = aged(MEDIA + "WhatsApp Voice Notes/201807/PTT-2.opus", 2000);
        aged(MEDIA + "WhatsApp Voice Notes/.nomedia", 3000);
        GalleryVoiceNoteActivity gallery = openFromDashboard(R.id.whatsapp_voice_notes, GalleryVoiceNoteActivity.class);
        RecyclerView list = gallery.voiceNoteFragment.recyclerView;
        List<String> shown = paths(((AudioListAdapter) list.getAdapter()).getItems());
        assertEquals(new HashSet<>(Arrays.asList(june.getPath(), july.getPath())), new HashSet<>(shown));

        // Since the order is not fixed, the row for july is looked up instead of assumed.
        int julyRow = shown.indexOf(july.getPath());
        row(list, julyRow).performLongClick();
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, lastMediaTable());
        assertTrue(GalleryVoiceNoteActivity.deleteMenuItem.isVisible());
        deleteSelection(gallery);

        assertFalse(july.exists());
        assertEquals(Arrays.asList(june.getPath()), paths(((AudioListAdapter) list.getAdapter()).getItems()));
        assertFalse(GalleryVoiceNoteActivity.deleteMenuItem.isVisible());
    }

    @Test
    public void wallpapersShowOnePageEach() throws Exception {
        aged(MEDIA + "WallPaper/sea.jpg", 1000);
        aged(MEDIA + "WallPaper/hill.png", 2000);
        // The txt file must be left out, leaving two pages for the jpg and png files.
        aged(MEDIA + "WallPaper/notes.txt", 3000);
        ViewPager pager = openFromDashboard(R.id.whatsapp_wallpaper, GalleryWallpaper.class).findViewById(R.id.pager);

        assertEquals(2, pager.getAdapter().getCount());
        // Both pages must exist as pager children, each holding the image view checked below.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertNotNull(pager.getChildAt(i).findViewById(R.id.img_touchview));
        }
    }
}
