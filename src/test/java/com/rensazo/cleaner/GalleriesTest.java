/*
 * Robolectric tests drive three gallery screens (images, audio and documents), each opened from
 * the dashboard with a received tab and a Sent tab. Each test writes files under the media root in
 * test storage, then reads the list adapters, taps or long-presses item views, clicks menu items
 * and answers dialogs. The checks cover files on disk, the intents started and the selection
 * state. A long press starts selection; while selecting, plain taps toggle items, and otherwise a
 * tap opens the file. The share and delete menu items show only while something is selected, and
 * tests that call rotated() re-read the activity and fragments it returns.
 */
package com.rensazo.cleaner;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensazo.cleaner.audio.AudioListAdapter;
import com.rensazo.cleaner.files.FileAdapter;
import com.rensazo.cleaner.files.FileItem;
import com.rensazo.w.cleaner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleriesTest extends CleanerTestBase {
    /**
     * Relative media root that put prefixes to every fixture path; slotRules also joins it to
     * storage to build the absolute paths that selection slots hold.
     */
    static final String MEDIA = "WhatsApp/Media/";

    @Test
    public void imagesGalleryListsPreviewsDeletesAndSharesOnTheCurrentTab() throws Exception {
        String in = "WhatsApp Images/";
        // r1 is 2048 bytes so its size label reads "2 KB"; the Sent subfolder fills the second
        // tab, and the other files are kept tiny.
        File r1 = put(in + "r1.jpg", 2048), r2 = put(in + "r2.jpg", 10), r3 = put(in + "r3.jpg", 10),
                s1 = put(in + "Sent/s1.jpg", 10), s2 = put(in + "Sent/s2.jpg", 10), s3 = put(in + "Sent/s3.jpg", 10);
        // A .png beside the .jpg files; the received list asserted below has only the three .jpg
        // names, so it is left out.
        put(in + "other.png", 10);
        // open clears the static menu item first, so its non-null check proves this activity built
        // its options menu.
        GalleryActivity gallery = open(R.id.android_image, GalleryActivity.class);
        Fragment received = gallery.receiveFragment, sent = gallery.sentFragment;
        // listed sorts the names, so these asserts don't depend on the adapter's order.
        assertEquals(asList("r1.jpg", "r2.jpg", "r3.jpg"), listed(received));
        assertEquals(asList("s1.jpg", "s2.jpg", "s3.jpg"), listed(sent));
        assertEquals("2 KB", ((TextView) item(received, "r1.jpg").findViewById(R.id.txt_size)).getText().toString());

        // No selection is active yet, so a plain tap opens the preview dialog instead of
        // selecting.
        tap(received, "r1.jpg", false);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.img_show));
        // Deleting from the preview removes the file on disk, and the received list reloads
        // without it.
        tapInDialog(R.id.btn_delete);
        assertFalse(r1.exists());
        assertEquals(asList("r2.jpg", "r3.jpg"), listed(received));

        // The long press starts selection with r2; the plain tap on r3 then adds to it rather than
        // opening a preview.
        tap(received, "r2.jpg", true);
        tap(received, "r3.jpg", false);
        assertTrue(GalleryActivity.deleteItem.isVisible());
        // Menu delete covers every selected file of the current tab; after confirming, a further
        // dialog holding lay_delete is the latest one.
        shadowOf(gallery).clickMenuItem(R.id.action_delete);
        tapInDialog(R.id.btn_delete);
        assertFalse(r2.exists() || r3.exists());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lay_delete));
        assertEquals(Collections.emptyList(), listed(received));
        // With the list emptied and selection over, the delete item is hidden again.
        assertFalse(GalleryActivity.deleteItem.isVisible());

        // Share below acts on the current tab, which is the Sent tab chosen here before rotating.
        gallery.viewPager.setCurrentItem(1);
        idle();
        gallery = rotated();
        // rotated() returns a new activity, so the sent fragment is read again from it.
        sent = gallery.sentFragment;
        // Selection order is s2, s1, s3; the second tap on s1 unselects it, so share sends s2 then
        // s3.
        tap(sent, "s2.jpg", true);
        tap(sent, "s1.jpg", false);
        tap(sent, "s3.jpg", false);
        tap(sent, "s1.jpg", false); // its slot is freed, not shared
        assertTrue(GalleryActivity.shareItem.isVisible());
        assertEquals(asList(Uri.fromFile(s2), Uri.fromFile(s3)), shared(gallery, "image/jpeg"));
    }

    @Test
    public void audioGallerySkipsNomediaOpensTheTappedFileAndDeletesOnTheSentTab() throws Exception {
        // newest, so it sorts first in the folder's files: list positions are one behind them
        assertTrue(put("WhatsApp Audio/.nomedia", 1).setLastModified(System.currentTimeMillis() + 60_000));
        // .nomedia must stay out of the received list; Sent holds v1 and v2 for the second tab.
        File song = put("WhatsApp Audio/song.mp3", 10), v1 = put("WhatsApp Audio/Sent/v1.opus", 10);
        put("WhatsApp Audio/talk.opus", 10);
        put("WhatsApp Audio/Sent/v2.opus", 10);
        GalleryAudioActivity gallery = open(R.id.whatsapp_audio, GalleryAudioActivity.class);
        List<String> received = listed(gallery.receiveFragment);
        assertTrue(received.containsAll(asList("song.mp3", "talk.opus")));
        assertFalse(received.contains(".nomedia"));

        tap(gallery.receiveFragment, "song.mp3", false);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/*", open.getType());
        assertEquals("content://com.rensazo.w.cleaner.provider/external/WhatsApp/Media/WhatsApp%20Audio/song.mp3",
                open.getData().toString());
        // The long press selects talk.opus, after which lastMediaTable reports the audio external
        // table; a second long press on the only pick ends selection before the tab switch.
        tap(gallery.receiveFragment, "talk.opus", true);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, lastMediaTable());
        tap(gallery.receiveFragment, "talk.opus", true);

        gallery.viewPager.setCurrentItem(1);
        idle();
        gallery = rotated();
        tap(gallery.sentFragment, "v2.opus", true);
        tap(gallery.sentFragment, "v1.opus", false);
        tap(gallery.sentFragment, "v2.opus", false);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, lastMediaTable());
        assertEquals(asList(Uri.fromFile(v1)), shared(gallery, "*/*"));
        // Delete acts on the Sent tab only: v1 goes, song.mp3 from the received tab stays, and the
        // sent list keeps v2.
        shadowOf(gallery).clickMenuItem(R.id.action_delete);
        tapInDialog(R.id.btn_delete);
        assertFalse(v1.exists());
        assertTrue(song.exists());
        assertEquals(asList("v2.opus"), listed(gallery.sentFragment));

        // With storage reported unmounted, a freshly built activity shows the no-SD-card toast and
        // lists no files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        gallery = Robolectric.buildActivity(GalleryAudioActivity.class).setup().get();
        idle();
        assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), listed(gallery.receiveFragment));
    }

    @Test
    public void documentsGalleryShowsTypeIconsOpensWithTheMimeTypeAndDeletes() throws Exception {
        // Each item's icon and MIME type follow its extension, as the asserts below show.
        put("WhatsApp Documents/report.pdf", 10);
        File sheet = put("WhatsApp Documents/sheet.xls", 10);
        put("WhatsApp Documents/Sent/memo.doc", 10);
        GalleryDocsActivity gallery = open(R.id.android_documents, GalleryDocsActivity.class);
        Fragment received = gallery.receiveFragment, sent = gallery.sentFragment;
        assertEquals(asList("report.pdf", "sheet.xls"), listed(received));
        assertEquals(asList("memo.doc"), listed(sent));
        // assertIcon compares drawable constant states, so the pdf, xls and doc icons are told
        // apart by resource.
        assertIcon(R.drawable.ic_pdf, item(received, "report.pdf"));
        assertIcon(R.drawable.ic_xls, item(received, "sheet.xls"));
        assertIcon(R.drawable.ic_doc, item(sent, "memo.doc"));

        // Opening a document uses its MIME type: application/pdf here, application/doc for
        // memo.doc on the Sent tab.
        tap(received, "report.pdf", false);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertTrue(open.getData().getPath().endsWith("/WhatsApp Documents/report.pdf"));
        gallery.viewPager.setCurrentItem(1);
        idle();
        tap(sent, "memo.doc", false);
        assertEquals("application/doc", shadowOf(gallery).getNextStartedActivity().getType());

        // Back on tab 0 before rotating, so share and delete below act on the received list.
        gallery.viewPager.setCurrentItem(0);
        idle();
        gallery = rotated();
        received = gallery.receiveFragment;
        // report.pdf starts the selection, sheet.xls joins, then report.pdf is tapped off, so only
        // sheet.xls is shared and deleted.
        tap(received, "report.pdf", true);
        tap(received, "sheet.xls", false);
        tap(received, "report.pdf", false);
        assertEquals(asList(Uri.fromFile(sheet)), shared(gallery, "*/*"));
        shadowOf(gallery).clickMenuItem(R.id.action_delete);
        tapInDialog(R.id.btn_delete);
        assertFalse(sheet.exists());
        assertEquals(asList("report.pdf"), listed(received));
    }

    /**
     * Each list class: a freed slot holds "null" till the next pick takes it; zero ends selection; a
     * reload starts the slots afresh.
     */
    @Test
    public void aFreedSlotTakesTheNextPickAndAnEmptySelectionEndsSelectionMode() throws Exception {
        // Each row pairs a folder with the extension for its files; a to d go in both the folder
        // and its Sent subfolder, so every list holds four items.
        String[][] folders = {{"WhatsApp Images", ".jpg"}, {"WhatsApp Audio", ".mp3"}, {"WhatsApp Documents", ".pdf"}};
        for (String[] f : folders) {
            for (String file : new String[]{"/a", "/b", "/c", "/d", "/Sent/a", "/Sent/b", "/Sent/c", "/Sent/d"}) {
                put(f[0] + file + f[1], 10);
            }
        }
        // slotRules runs on the images received tab and on both tabs of the audio and document
        // galleries.
        GalleryActivity images = open(R.id.android_image, GalleryActivity.class);
        slotRules(images, images.receiveFragment, 0, "WhatsApp Images/", ".jpg");
        GalleryAudioActivity audio = open(R.id.whatsapp_audio, GalleryAudioActivity.class);
        slotRules(audio, audio.receiveFragment, 0, "WhatsApp Audio/", ".mp3");
        slotRules(audio, audio.sentFragment, 1, "WhatsApp Audio/Sent/", ".mp3");
        GalleryDocsActivity docs = open(R.id.android_documents, GalleryDocsActivity.class);
        slotRules(docs, docs.receiveFragment, 0, "WhatsApp Documents/", ".pdf");
        slotRules(docs, docs.sentFragment, 1, "WhatsApp Documents/Sent/", ".pdf");
    }

    /**
     * Checks the slot rules on one list. tab picks the ViewPager page, folder and ext build the
     * file names, and the fragment's public selectedPaths holds one entry per slot.
     */
    private void slotRules(AppCompatActivity gallery, Fragment list, int tab, String folder, String ext) throws Exception {
        // Each gallery class has its own static deleteItem and shareItem, so they are read by
        // reflection from whichever class was passed.
        MenuItem delete = (MenuItem) gallery.getClass().getField("deleteItem").get(null);
        MenuItem share = (MenuItem) gallery.getClass().getField("shareItem").get(null);
        // Absolute folder path with a trailing slash, matching the full paths the selection slots
        // store.
        String dir = new File(storage, MEDIA + folder).getAbsolutePath() + "/";
        ((ViewPager) list.getView().getParent()).setCurrentItem(tab);
        idle();
        // Worked case: long press a, then tap b, c and b again. b's slot 1 becomes the string
        // "null", while a and c keep slots 0 and 2.
        tap(list, "a" + ext, true);
        for (String n : new String[]{"b", "c", "b"}) {
            tap(list, n + ext, false);
        }
        assertEquals(folder, asList(dir + "a" + ext, "null", dir + "c" + ext), selectedPaths(list));
        // The next pick, d, fills the freed slot 1 instead of appending, giving [a, d, c].
        tap(list, "d" + ext, false);
        assertEquals(folder, asList(dir + "a" + ext, dir + "d" + ext, dir + "c" + ext), selectedPaths(list));
        assertTrue(folder, delete.isVisible() && share.isVisible());

        // Unselecting all three leaves no slots at all, not three "null" entries, and hides both
        // menu items.
        for (String n : new String[]{"a", "d", "c"}) {
            tap(list, n + ext, false);
        }
        assertEquals(folder, Collections.emptyList(), selectedPaths(list));
        assertFalse(folder, delete.isVisible() || share.isVisible());
        tap(list, "a" + ext, false); // selection is over: a tap opens the file and selects nothing
        assertEquals(folder, Collections.emptyList(), selectedPaths(list));
        // Two long presses on the same only pick also end with an empty selection, so the tap
        // after them just opens the file.
        tap(list, "a" + ext, true);
        tap(list, "a" + ext, true); // so does a long press on the only pick
        tap(list, "a" + ext, false);
        assertEquals(folder, Collections.emptyList(), selectedPaths(list));

        // a reload (Cancel in the confirm dialog) forgets the old slots
        tap(list, "a" + ext, true);
        shadowOf(gallery).clickMenuItem(R.id.action_delete);
        tapInDialog(R.id.btn_cancel);
        // After the reload b takes slot 0 and a takes slot 1; unselecting a turns slot 1 into
        // "null", giving [b, "null"] with nothing carried over.
        tap(list, "b" + ext, true);
        tap(list, "a" + ext, false);
        tap(list, "a" + ext, false);
        assertEquals(folder, asList(dir + "b" + ext, "null"), selectedPaths(list));
    }

    /** Menu Share: the chooser's SEND_MULTIPLE of that type, and the files it sends. */
    private static List<Uri> shared(AppCompatActivity gallery, String type) {
        shadowOf(gallery).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the SEND_MULTIPLE intent as EXTRA_INTENT; its EXTRA_STREAM list is
        // returned for comparison with Uri.fromFile of the expected files.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(type, send.getType());
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Writes a fixture of the given byte size below the media root, through the base class's
     * write.
     */
    private File put(String path, int bytes) throws IOException {
        return write(MEDIA + path, bytes);
    }

    private <T extends AppCompatActivity> T open(int icon, Class<T> gallery) throws Exception {
        // The static deleteItem may still hold a menu item from an earlier activity; clearing it
        // lets the next assert show that this activity created its menu.
        gallery.getField("deleteItem").set(null, null);
        T activity = openFromDashboard(icon, gallery);
        assertNotNull("options menu created", gallery.getField("deleteItem").get(null));
        return activity;
    }

    /**
     * Reads the fragment's public selectedPaths by reflection, since the list fragments are of
     * different classes; the cast to List<String> is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static List<String> selectedPaths(Fragment list) throws Exception {
        return (List<String>) list.getClass().getField("selectedPaths").get(list);
    }

    private static RecyclerView recycler(Fragment list) {
        // The fragment's root view is a ViewGroup whose first child is the RecyclerView.
        return (RecyclerView) ((ViewGroup) list.getView()).getChildAt(0);
    }

    /** Names of the files the list holds, in list order. */
    private static List<String> names(Fragment list) {
        // Images and documents use FileAdapter, audio uses AudioListAdapter; both yield FileItems
        // in adapter order.
        RecyclerView.Adapter a = recycler(list).getAdapter();
        List<String> names = new ArrayList<>();
        for (FileItem item : a instanceof FileAdapter ? ((FileAdapter) a).getFiles() : ((AudioListAdapter) a).getItems()) {
            // File.getName keeps only the last path segment of the item's name.
            names.add(new File(item.getName()).getName());
        }
        return names;
    }

    /**
     * Sorted copy of names for order-free comparison; names itself keeps adapter order because
     * item needs positions.
     */
    private static List<String> listed(Fragment list) {
        List<String> names = names(list);
        Collections.sort(names);
        return names;
    }

    /** The item view on screen for that file name. */
    private static View item(Fragment list, String name) {
        // The name's index in the adapter list is its adapter position.
        int position = names(list).indexOf(name);
        assertTrue(name + " listed", position >= 0);
        // findViewHolderForAdapterPosition returns null for a position that isn't laid out, hence
        // the second assert.
        RecyclerView.ViewHolder holder = recycler(list).findViewHolderForAdapterPosition(position);
        assertNotNull(name + " laid out", holder);
        return holder.itemView;
    }

    private static void tap(Fragment list, String name, boolean longPress) {
        View view = item(list, name);
        if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        // Each tap is followed by idle() before the caller checks its effects.
        idle();
    }

    private static void assertIcon(int drawable, View item) {
        ImageView image = item.findViewById(R.id.image);
        Drawable shown = image.getDrawable();
        if (shown instanceof TransitionDrawable) { // Glide's fade from the placeholder to what it decoded
            shown = ((TransitionDrawable) shown).getDrawable(0);
        }
        // Resources.getDrawable returns a new Drawable on each call, so the shared ConstantState
        // is compared instead of the instances.
        assertSame(image.getResources().getDrawable(drawable).getConstantState(), shown.getConstantState());
    }
}
