/*
 * Shows the video files of the WhatsApp video folder as a grid, newest first, and lets the user
 * open one in an external player or select several. setupViews wires the RecyclerView, loadVideos
 * fills three parallel lists of paths, names and sizes, and createItems turns them into FileItems
 * for VideoAdapter. Taps and long presses come back through the adapter's listener. Selection
 * state lives in selectedSlots, the Selection records and selectedCount, which updateSelection
 * keeps in step while toggling the visibility of GalleryVideoActivity's static delete and share
 * menu items. reloadVideos rebuilds the list and drops all selection state.
 */
package com.rensazo.cleaner.video;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rensazo.cleaner.GalleryVideoActivity;
import com.rensazo.cleaner.files.FileItem;
import com.rensazo.cleaner.WhatsAppFolders;
import com.rensazo.w.cleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class VideoFragment extends Fragment implements VideoAdapter.ViewHolder.OnVideoClickListener {
    // a "null" entry marks a freed slot that the next selection reuses
    public ArrayList<String> selectedSlots = new ArrayList<>();
    /**
     * One record per selected item, looked up by path when that item is deselected.
     */
    ArrayList<Selection> selections;
    /**
     * videoPaths, videoNames and videoSizes are parallel: index i of each describes the same file,
     * and sizes are whole kilobytes.
     */
    ArrayList<String> videoPaths = new ArrayList<String>();
    ArrayList<String> videoNames = new ArrayList<String>();
    ArrayList<Long> videoSizes = new ArrayList<Long>();
    RecyclerView recyclerView;
    View rootView;
    RelativeLayout emptyView;
    VideoAdapter adapter;
    String lastItemPath;
    String currentPath;
    File mediaDir;
    String appName;
    /**
     * Adapter position of the last tapped item; callers set it before updateSelection, which
     * toggles the adapter at this index.
     */
    int position;
    /**
     * Number of real selections; selectedSlots can be longer because freed slots stay as "null"
     * entries.
     */
    int selectedCount;
    int mode;
    private int selectedPosition;
    public Boolean selectionMode = false;
    private File[] mediaFiles;

    private Uri findMediaUri(File file) {
        Uri uri = null;
        final String pathMedia = file.getAbsolutePath();
        // Matches the file by its absolute path in the video table. If there is no row and the
        // file exists, a row is inserted, and null is returned when neither applies.
        final Cursor c = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{pathMedia}, null);
        if (c != null && c.moveToFirst()) {
            final int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            c.close();
            Uri baseUri = Uri.parse("content://media/external/video/media");
            // Builds the content URI from the row id, so id 42 gives .../video/media/42.
            return Uri.withAppendedPath(baseUri, "" + id);
        } else if (file.exists()) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, pathMedia);
            uri = getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (c != null) c.close();
        return uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_download, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        appName = getResources().getString(R.string.app_name);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view_allvideos);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.lyout_novideo);
        selections = new ArrayList<Selection>();
        recyclerView.setHasFixedSize(true);

        // The column count needs the measured width, which is only known after the first layout
        // pass, so the grid layout manager is attached there.
        recyclerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener makes this run once; otherwise every later layout
                        // would replace the layout manager again.
                        recyclerView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        int viewWidth = recyclerView.getMeasuredWidth();
                        float cardViewWidth = getResources().getDimension(R.dimen.column_width_category);
                        // Float division then floor: a 1,080 px wide list with 340 px columns
                        // gives 3.17, so 3 columns.
                        int columns = (int) Math.floor(viewWidth / cardViewWidth);
                        // Zero happens when the view is narrower than one column;
                        // GridLayoutManager needs at least one span, so 3 is used instead.
                        if (columns == 0)
                            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                        else
                            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
                    }
                });
        // The adapter is set before any layout manager exists; items appear once the listener
        // above attaches the grid.
        loadVideos();
        adapter = new VideoAdapter(getActivity(), createItems(), this);
        recyclerView.setAdapter(adapter);
    }

    private void loadVideos() {
        videoPaths.clear();
        videoNames.clear();
        videoSizes.clear();
        // Selection slots are cleared with the list because they refer to items of the previous
        // listing.
        selectedSlots.clear();
        selectedCount = 0;

        // When storage is not mounted only a toast is shown; mediaDir keeps whatever an earlier
        // call set, and on the first call it is null, so nothing is listed.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else {
            mediaDir = new File(Environment.getExternalStorageDirectory(), WhatsAppFolders.MEDIA_FOLDER + "/" + WhatsAppFolders.VIDEO_FOLDER + "/");
            // mkdirs creates the folder when missing, so a fresh device shows the empty view.
            mediaDir.mkdirs();
        }
        if (mediaDir != null && mediaDir.isDirectory()) {
            mediaFiles = mediaDir.listFiles();
            // listFiles can return null on an I/O error; an empty array keeps the sort and loop
            // valid.
            if (mediaFiles == null) mediaFiles = new File[0];
            // Commons IO comparator in reverse last-modified order, so the newest file comes
            // first.
            Arrays.sort(mediaFiles, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i = 0; i < mediaFiles.length; i++) {
                // Skips non-files, the .nomedia marker in any letter case, and any name containing
                // ".jpg" anywhere, such as "clip.jpg.tmp".
                if (!mediaFiles[i].getName().contains(".jpg") && mediaFiles[i].isFile() && !mediaFiles[i].getName().equalsIgnoreCase(".nomedia")) {
                    videoPaths.add(mediaFiles[i].getAbsolutePath());
                    videoNames.add(mediaFiles[i].getName());
                    // Sizes are truncated kilobytes: 1,500 bytes gives 1.
                    videoSizes.add(mediaFiles[i].length()/1024);
                }
            }
        }
        if (videoPaths.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    private ArrayList<FileItem> createItems() {
        ArrayList<FileItem> displayedItems = new ArrayList<>();
        for (int i = 0; i < videoNames.size(); i++) {
            FileItem item = new FileItem();
            // The item's name holds the absolute path and its path holds the file name; the click
            // and selection code reads getName() to get the full path back.
            item.setName(videoPaths.get(i));
            item.setPath(videoNames.get(i));
            item.setSize(videoSizes.get(i));
            displayedItems.add(item);
        }
        return displayedItems;
    }

    /**
     * Applies one toggle. Mode 1 puts currentPath into the first free "null" slot or appends it;
     * mode 0 frees the slot recorded for currentPath. Slots are 1-based in Selection records and
     * 0-based in selectedSlots.
     */
    private void updateSelection(String path, int mode) {
        int idx = 0;
        adapter.toggleSelection(position);
        if (mode == 1) {
                boolean hasFreeSlot = false;
                for (int j = 0; j < selectedSlots.size(); j++) {
                    if (selectedSlots.get(j).equalsIgnoreCase("null")) {
                        hasFreeSlot = true;
                        idx = j;
                        break;
                    }
                }
                if (hasFreeSlot) {
                    // remove(Object) drops the first "null", which is at idx, so the insert puts
                    // the path exactly there: slots [a, null, c] plus d give [a, d, c] with slot
                    // 2.
                    selectedSlots.remove("null");
                    selectedCount++;
                    selectedSlots.add(idx, path);
                    selections.add(new Selection(currentPath, idx + 1));
                } else {
                    // With no free slot the path is appended, and its slot equals the new count:
                    // [a, b] plus c gives slot 3.
                    selectedSlots.add(path);
                    selectedCount++;
                    selections.add(new Selection(currentPath, selectedCount));
                }
            

        } else if (mode == 0) {
            String removePath = path;
            int size = selections.size();
            for (int j = 0; j < size; j++) {
                // The record is matched on currentPath, ignoring case, and its slot decides which
                // entry of selectedSlots is freed.
                if (currentPath.equalsIgnoreCase(selections.get(j).path)
                        ) {
                    selectedPosition = selections.get(j).slot;
                    removePath = selectedSlots.get(selectedPosition - 1);
                    selections.remove(j);
                    break;
                }
            }
            selectedCount--;
            selectedSlots.remove(removePath); // remove the current path
            // A "null" goes back at the freed index so later entries keep their slot numbers: [a,
            // b, c] with b at slot 2 becomes [a, null, c].
            selectedSlots.add(selectedPosition - 1, "null");
        }

        // With nothing selected the menu items are hidden, leftover "null" placeholders are
        // dropped and the fragment leaves selection mode. The menu items are static fields of
        // GalleryVideoActivity and must be set before any selection.
        if (selectedCount == 0) {
            GalleryVideoActivity.deleteMenuItem.setVisible(false);
            GalleryVideoActivity.shareMenuItem.setVisible(false);
            selectedSlots.clear();
            selectionMode = false;
        } else {
            GalleryVideoActivity.deleteMenuItem.setVisible(true);
            GalleryVideoActivity.shareMenuItem.setVisible(true);
        }
    }

    /**
     * Rebuilds the list from disk with a fresh adapter, then clears all selection state and hides
     * the menu items, since old selections refer to the previous listing.
     */
    public void reloadVideos() {
        loadVideos();
        adapter = new VideoAdapter(getActivity(), createItems(), this);
        recyclerView.setAdapter(adapter);
        GalleryVideoActivity.deleteMenuItem.setVisible(false);
        GalleryVideoActivity.shareMenuItem.setVisible(false);
        selectedSlots.clear();
        selections.clear();
        selectionMode = false;
    }
    private void selectItem(int position)
    {
        // getName() holds the absolute path, as set in createItems.
        currentPath = adapter.getItems().get(position).getName();
        mode = 1;
        // Only the side effect is used here: a file without a MediaStore row gets one inserted.
        findMediaUri(new File(currentPath));
        for (int i = 0; i < selectedSlots.size(); i++) {
            if (selectedSlots.get(i).equalsIgnoreCase("null")) {
                break;
            }
        }

        updateSelection(currentPath, mode);
    }
    @Override
    public void onItemClicked(int position) {
        if (this.selectionMode) {
            this.position = position;
            if (this.adapter.isSelected(position)) {
                mode = 0;
                // This path is passed in, but mode 0 takes the entry to free from the slot
                // recorded for currentPath when one matches.
                lastItemPath = selectedSlots.get(selectedCount - 1);
                currentPath = adapter.getItems().get(position).getName();
                updateSelection(lastItemPath, mode);
                return;
            } else {
                selectItem(position);
            }
            return;
        } else {
            File file = new File(adapter.getItems().get(position).getName());
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared by the app; getUriForFile throws IllegalArgumentException for a file
            // outside that provider's configured paths.
            Uri uri = android.support.v4.content.FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider", file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The grant flags let the receiving app read and write the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, "video/*");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "No application found to open this file.", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public boolean onItemLongClicked(int position) {
        this.position = position;
        if (this.adapter.isSelected(position)) {
            mode = 0;
            lastItemPath = selectedSlots.get(selectedCount - 1);
            currentPath = adapter.getItems().get(position).getName();
            updateSelection(lastItemPath, mode);
        } else {
            selectItem(position); // invoke the select item
        }
        // After the item has been toggled, a long press leaves the fragment in selection mode
        // while anything is selected.
        selectionMode = selectedCount > 0;
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Links a selected path to its 1-based index in selectedSlots so that deselecting frees that
     * exact slot.
     */
    class Selection {
        String path;
        int slot;

        public Selection(String path, int slot) {
            this.path = path;
            this.slot = slot;
        }
    }
}
