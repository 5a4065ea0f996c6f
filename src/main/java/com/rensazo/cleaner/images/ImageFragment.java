/*
 * Shows the .jpg files of one folder under external storage as a grid, newest first, and lets the
 * user select several for the delete and share actions. Each onResume rebuilds the views, reloads
 * the folder and sets a fresh ImageAdapter. A plain tap opens ShowDp unless selection mode is on.
 * A long press starts selection; after that, taps go through selectItem and updateSelection. These
 * keep the adapter highlights, the selectedPaths slots, the Selection records and selectedCount in
 * step, and show or hide the static menu items on GalleryDpActivity.
 */
package com.rensazo.cleaner.images;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rensazo.cleaner.GalleryDpActivity;
import com.rensazo.cleaner.ShowDp;
import com.rensazo.cleaner.WhatsAppFolders;
import com.rensazo.w.cleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageFragment extends Fragment implements ImageAdapter.ImageViewHolder.ClickListener {

    /**
     * Selected paths in slot order. Selection.position stores one-based indices into this list,
     * and selectedCount counts the entries that are not placeholders.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    View rootView;
    RecyclerView recyclerView;
    RelativeLayout emptyView;
    ImageAdapter adapter;
    String title;
    ArrayList<String> imagePaths = new ArrayList<String>();
    ArrayList<String> imageNames = new ArrayList<String>();
    /**
     * Created anew in each initViews, so resetSelection and updateSelection rely on onResume
     * having run first.
     */
    ArrayList<Selection> selections;
    private int selectedPosition;
    private File[] files;
    File imageDir;
    int clickedPosition;
    String pendingItem;
    String currentPath;
    int mode;
    int selectedCount;
    public Boolean selectionMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dp_download, container, false);
        return rootView;
    }

    /**
     * Setting a new ImageAdapter drops every highlighted cell, because the selection state lives
     * inside the adapter. The lists, counter and menu items are then reset to match.
     */
    public void resetSelection() {
        loadImages();
        adapter = new ImageAdapter(getActivity(), createItems(), this);
        recyclerView.setAdapter(adapter);
        GalleryDpActivity.deleteMenuItem.setVisible(false);
        GalleryDpActivity.shareMenuItem.setVisible(false);
        selectedPaths.clear();
        selections.clear();
        selectionMode = false;
    }

    @Override
    public void onItemClick(int position) {
        if (selectionMode) {
            clickedPosition = position;
            if (adapter.isSelected(position)) {
                mode = 0;
                // Read before updateSelection changes the list. When currentPath has a Selection
                // record, updateSelection replaces this value with the path held in that record's
                // slot.
                pendingItem = selectedPaths.get(selectedCount - 1);
                currentPath = adapter.getItems().get(position).getPath();
                updateSelection(pendingItem, mode);
            } else {
                selectItem(position);
            }
        } else {
            // The position indexes the sorted, .jpg-only list built by loadImages.
            Intent i = new Intent(getActivity(), ShowDp.class);
            i.putExtra("pos", position);
            startActivity(i);
        }
    }


    @Override
    public boolean onItemLongClick(int position) {
        clickedPosition = position;
        if (adapter.isSelected(position)) {
            mode = 0;
            pendingItem = selectedPaths.get(selectedCount - 1);
            currentPath = adapter.getItems().get(position).getPath();
            updateSelection(pendingItem, mode);
        } else selectItem(position);
        // This runs after updateSelection: selection mode stays on while anything is selected.
        selectionMode = selectedCount > 0;
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }

    private void initViews() {
        title = getResources().getString(R.string.app_name);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view_allimage);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.lyout_noimage);
        selections = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Runs once, after the first layout, when the width is known. For example, a 1080
                // px wide grid with a 250 px column dimension gives floor(4.32) = 4 columns. A
                // width below one column gives 0, so 4 is used instead.
                int newSpanCount = (int) Math.floor(recyclerView.getMeasuredWidth() / getResources().getDimension(R.dimen.column_width_category));
                Log.i("newSpanCount", "" + newSpanCount);
                if (newSpanCount == 0) {
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), newSpanCount));
                }
            }
        });
        loadImages();
        adapter = new ImageAdapter(getActivity(), createItems(), this);
        recyclerView.setAdapter(adapter);
    }

    private void loadImages() {
        imagePaths.clear();
        imageNames.clear();
        selectedPaths.clear();
        selectedCount = 0;
        // If storage is not mounted, imageDir keeps whatever an earlier call set. When no call has
        // set it, it is null and the listing below is skipped.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG)
                    .show();
        } else {
            imageDir = new File(Environment.getExternalStorageDirectory(), WhatsAppFolders.MEDIA_FOLDER + "/" + WhatsAppFolders.PROFILE_PHOTOS_FOLDER + "/");
            imageDir.mkdirs();
        }
        if (imageDir != null && imageDir.isDirectory()) {
            files = imageDir.listFiles();
            // listFiles returns null on an I/O error; treating that as an empty folder shows the
            // empty view.
            if (files == null) files = new File[0];

            // Sorting uses org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE before filtering, so the grid follows that order.
            Arrays.sort(files, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i = 0; i < files.length; i++) {
                // This is a substring test, so "a.jpg.tmp" is listed while ".jpeg" and ".png"
                // files are not. Paths and names are added together so they stay index-aligned.
                if (files[i].getName().contains(".jpg")) {
                    imagePaths.add(files[i].getAbsolutePath());
                    imageNames.add(files[i].getName());
                }
            }
        }
        if (imagePaths.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private ArrayList<MediaEntry> createItems() {
        ArrayList<MediaEntry> items = new ArrayList<MediaEntry>();
        for (int i = 0; i < imageNames.size(); i++) {
            MediaEntry entry = new MediaEntry();
            entry.setPath(imagePaths.get(i));
            entry.setName(imageNames.get(i));
            items.add(entry);
        }
        return items;
    }

    /**
     * Looks the file up in MediaStore first, inserting a row if none exists, then records the
     * selection at clickedPosition through updateSelection with mode 1.
     */
    private void selectItem(int position) {
        currentPath = adapter.getItems().get(position).getPath();
        mode = 1;
        getMediaUri(new File(currentPath));
        int k;
        for (k = 0; k < selectedPaths.size(); k++) {
            if (selectedPaths.get(k).equalsIgnoreCase("null")) {
                break;
            }

        }
        updateSelection(currentPath, mode);

    }

    /**
     * Queries MediaStore for a row whose DATA column equals the absolute path and builds the
     * content URI from its _ID. A file on disk with no row gets one inserted, and the insert's URI
     * is returned. A missing file yields null. Each branch closes the cursor.
     */
    private Uri getMediaUri(File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = getActivity().getContentResolver().
                query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        , new String[]{MediaStore.Images.Media._ID}
                        , MediaStore.Images.Media.DATA + "=? "
                        , new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.
                    getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(
                    Uri.parse("content://media/external/images/media")
                    , "" + id);
        } else if (file.exists()) {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return getActivity().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            if (cursor != null) cursor.close();
            return null;
        }
    }

    // A "null" entry in selectedPaths marks a slot freed by a deselection
    private void updateSelection(String item, int state) {
        // Both modes flip the adapter highlight at clickedPosition before the slot bookkeeping
        // runs.
        adapter.toggleSelection(clickedPosition);
        if (state == 1) {
            int i;
            Boolean nullFound = false;
            for (i = 0; i < selectedPaths.size(); i++) {
                if (selectedPaths.get(i).equalsIgnoreCase("null")) {
                    nullFound = true;
                    break;
                }

            }
            // Trace: selecting A and then B gives [A, B], with Selection positions 1 and 2.
            // Deselecting A gives ["null", B]. Selecting C then finds the placeholder at i = 0,
            // removes it to get [B], bumps i to 1 and inserts at index 0, giving [C, B] and
            // Selection(C, 1).
            if (nullFound == true) {
                selectedPaths.remove("null");
                i++;
                selectedCount++;
                selectedPaths.add(i - 1, item);
            } else {
                selectedPaths.add(item);
                selectedCount++;
                // With no placeholders, the list length equals selectedCount, so the count is the
                // new item's one-based slot.
                i = selectedCount;
            }
            selections.add(new Selection(currentPath, i));
        } else if (state == 0) {
            // The Selection whose path matches currentPath gives the slot. Its one-based position
            // is turned back into a list index, and the record is dropped.
            for (int i = 0; i < selections.size(); i++) {
                if (currentPath.equalsIgnoreCase(selections.get(i).path)) {
                    selectedPosition = selections.get(i).position;
                    item = selectedPaths.get(selectedPosition - 1);
                    selections.remove(i);
                    break;
                }
            }
            selectedCount--;
            selectedPaths.remove(item);
            // The removed path is replaced by a placeholder in the same slot, so the positions
            // held by the remaining Selection records still point at their paths.
            selectedPaths.add(selectedPosition - 1, "null");
        }
        // When the last selection is gone, placeholders are cleared too and selection mode ends.
        // Otherwise the delete and share items are shown.
        if (selectedCount == 0) {
            GalleryDpActivity.deleteMenuItem.setVisible(false);
            GalleryDpActivity.shareMenuItem.setVisible(false);
            selectedPaths.clear();
            selectionMode = false;
        } else {
            GalleryDpActivity.deleteMenuItem.setVisible(true);
            GalleryDpActivity.shareMenuItem.setVisible(true);
        }
    }

    /**
     * Links a selected path to its one-based slot in selectedPaths.
     */
    class Selection {
        String path;
        int position;

        public Selection(String path, int position) {
            this.path = path;
            this.position = position;
        }


    }
}
