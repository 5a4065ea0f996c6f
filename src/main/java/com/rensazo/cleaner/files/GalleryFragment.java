/*
 * Lists the .jpg files of one media images folder on external storage as a grid, newest first. It
 * lets the user preview and delete one image, or long-press to select several. onResume runs
 * initViews, which sizes the grid columns after layout, loads the folder through loadImages, and
 * wraps the parallel path, name and size lists into FileItems for FileAdapter. Taps come back
 * through the ClickListener methods; selection taps go through selectItem and updateSelection.
 * Those keep selectedPaths, selections and selectedCount in step with the adapter's toggled
 * positions and show or hide GalleryActivity's delete and share items.
 */
package com.rensazo.cleaner.files;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rensazo.cleaner.GalleryActivity;
import com.rensazo.cleaner.WhatsAppFolders;
import com.rensazo.w.cleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class GalleryFragment extends Fragment implements FileAdapter.FileViewHolder.ClickListener {
    /**
     * Chosen paths in slot order; a deselected slot holds the string "null" so later slots keep
     * their index, and the next selection refills the first such slot.
     */
    public ArrayList<String> selectedPaths = new ArrayList<String>();
    ArrayList<String> imagePaths = new ArrayList<String>();
    ArrayList<String> imageNames = new ArrayList<String>();
    ArrayList<Long> imageSizes = new ArrayList<Long>();
    FileAdapter adapter;
    RecyclerView recyclerView;
    String title;
    File folder;
    // the folder under MEDIA_FOLDER that this grid lists; SentImagesFragment names its own
    String imagesFolder = WhatsAppFolders.IMAGES_FOLDER;
    public Boolean selectionMode = false;
    String lastPath;
    String currentPath;
    int mode;
    /**
     * Pairs each selected path with its 1-based slot in selectedPaths, so a deselect can find
     * which slot to blank.
     */
    ArrayList<SelectionEntry> selections;
    /**
     * Adapter position of the latest click; updateSelection toggles this position, so callers set
     * it first.
     */
    int position;
    RelativeLayout emptyLayout;
    private File[] files;
    private int lastPosition;
    int selectedCount;
    int screenWidth;
    int screenHeight;
    View rootView;

    /**
     * Finds the MediaStore image row whose _data equals the absolute path and builds a content URI
     * from its _ID. With no row but an existing file it inserts one and returns the new URI;
     * otherwise it returns null.
     */
    private Uri getMediaUri(File tempPhoto) {
        String photoPath = tempPhoto.getAbsolutePath();
        Cursor c = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.Media._ID}, "_data=? ",
                new String[]{photoPath}, null);

        Uri uri = null;
        if (c != null && c.moveToFirst()) {
            int idx = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
            uri = Uri.withAppendedPath(Uri
                    .parse("content://media/external/images/media"), ""
                    + idx);
        } else if (tempPhoto.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, photoPath);

            uri = getActivity().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        }
        if (c != null) c.close();

        return uri;

    }

    // mode 1 adds the path to the selection, mode 0 removes it and leaves a "null" placeholder
    private void updateSelection(String path, int mode) {
        // The adapter toggle comes first and uses the field position, not the path argument.
        adapter.toggleSelection(position);
        if (mode == 1) {
            int count = 0;
            int flag = 0;
            int newPosition;
            // Scans for the first "null" placeholder; count ends at its index, or at the list size
            // if none.
            while (count < selectedPaths.size()) {
                if (selectedPaths.get(count).equalsIgnoreCase("null")) {
                    flag = 1;
                    break;
                }
                count++;
            }
            if (flag == 1) {
                // remove("null") drops the first occurrence, which is at index count, so the add
                // refills that same slot. Example: [a, "null", c] with path p gives [a, p, c] and
                // newPosition 2.
                selectedPaths.remove("null");
                selectedPaths.add(count, path);
                newPosition = count + 1;
                selectedCount++;
            } else {
                // With no gap the path is appended; e.g. [a, b] with selectedCount 2 gives [a, b,
                // p] and newPosition 3.
                selectedPaths.add(path);
                selectedCount++;
                newPosition = selectedCount;
            }
            selections.add(new SelectionEntry(currentPath, newPosition));
        } else if (mode == 0) {
            int j = 0;
            String old = path;

            // The stored slot for currentPath decides what is removed, overriding the path
            // argument; if nothing matches, old stays the argument and lastPosition keeps its
            // earlier value.
            while (j < selections.size()) {
                if (currentPath.equalsIgnoreCase(selections.get(j).path)) {
                    lastPosition = selections.get(j).position;

                    old = selectedPaths.get(lastPosition - 1);

                    selections.remove(j);
                    break;
                }
                j++;
            }

            selectedCount--;
            // Replacing the removed path with "null" at the same index keeps other entries' slots
            // valid, e.g. removing b at slot 2 turns [a, b, c] into [a, "null", c].
            selectedPaths.remove(old);
            selectedPaths.add(lastPosition - 1, "null");
        }
        // Once the count reaches zero the placeholders are dropped too and selection mode ends.
        if (selectedCount == 0) {
            GalleryActivity.deleteItem.setVisible(false);
            GalleryActivity.shareItem.setVisible(false);
            selectedPaths.clear();
            selectionMode = false;
        } else {
            GalleryActivity.deleteItem.setVisible(true);
            GalleryActivity.shareItem.setVisible(true);
        }

    }

    /**
     * 相册选择项保存辅助类
     */

    class SelectionEntry {
        /**
         * 当前所在项的图片路径
         **/
        String path;
        /**
         * 当前相册项的位置
         **/
        int position;

        public SelectionEntry(String path, int position) {
            this.path = path;
            this.position = position;
        }
    }

    /**
     * Runs on every onResume, so each resume builds a fresh selections list and a fresh adapter.
     */
    private void initViews() {
        title = getResources().getString(R.string.app_name);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view_allimage);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.lyout_noimage);
        selections = new ArrayList<SelectionEntry>();
        recyclerView.setHasFixedSize(true);
        ViewTreeObserver vto = recyclerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {

                // The listener removes itself so the span count is computed once, from the first
                // measured width.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int viewWidth = recyclerView.getMeasuredWidth();
                float cellWidth = getResources().getDimension(R.dimen.column_width_category);
                // Float division then floor, e.g. 1080 px over a 250 px cell gives 4.32, so 4
                // columns. A zero width or a cell wider than the view gives 0, which falls back to
                // 4.
                int newSpanCount = (int) Math.floor(viewWidth / cellWidth);
                Log.i("newSpanCount", "" + newSpanCount);
                if (newSpanCount == 0) {
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), newSpanCount));
                }
            }
        });

        // buildItems reads the lists that loadImages fills, so this order matters.
        loadImages();

        adapter = new FileAdapter(getActivity(), buildItems(), this, 0);
        recyclerView.setAdapter(adapter);
    }

    private void loadImages() {
        imagePaths.clear();
        imageNames.clear();
        imageSizes.clear();

        // A rebuilt adapter has no toggled positions, so the selection list and count are reset to
        // match.
        selectedPaths.clear();
        selectedCount = 0;
        if (Environment.getExternalStorageState().equals(

                Environment.MEDIA_MOUNTED)) {

            // mkdirs creates the folder when missing; when storage is not mounted, folder keeps
            // its earlier value, null on the first load.
            folder = new File(Environment.getExternalStorageDirectory(), WhatsAppFolders.MEDIA_FOLDER + "/" + imagesFolder + "/");

            folder.mkdirs();
        } else {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG)
                    .show();
        }

        if (folder != null && folder.isDirectory()) {
            files = folder.listFiles();
            // listFiles returns null on an I/O error; an empty array keeps the sort and loop
            // working.
            if (files == null) files = new File[0];

            // Sorts by last-modified time, newest first, using the commons-io comparator.
            Arrays.sort(files, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            for (int i = 0; i < files.length; i++) {
                // A case-sensitive substring test: "a.jpg.tmp" passes, "A.JPG" does not.
                if (files[i].getName().contains(".jpg")) {
                    imagePaths.add(files[i].getAbsolutePath());
                    imageNames.add(files[i].getName());
                    // Size in whole KiB, truncated, e.g. 1536 bytes gives 1.
                    imageSizes.add(files[i].length() / 1024);
                } else {
                    continue;
                }

            }

        }
        if (imagePaths.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private ArrayList<FileItem> buildItems() {
        ArrayList<FileItem> items = new ArrayList<FileItem>();

        for (int i = 0; i < imageNames.size(); i++) {
            FileItem item = new FileItem();

            // The item name holds the absolute path and its path holds the file name; the click
            // handlers read getName() as the file path.
            item.setName(imagePaths.get(i));
            item.setPath(imageNames.get(i));
            item.setSize(imageSizes.get(i));

            items.add(item);
        }
        return items;
    }

    private void selectItem(int position) {
        // currentPath is the key that updateSelection stores in SelectionEntry.
        currentPath = adapter.getFiles().get(position).getName();
        mode = 1;
        // Looks up the image in MediaStore, inserting a row if the file has none.
        getMediaUri(new File(currentPath));
        for (int i = 0; i < selectedPaths.size(); i++) {
            if (!selectedPaths.get(i).equalsIgnoreCase("null")) {
                continue;
            } else {
                break;
            }
        }
        updateSelection(currentPath,
                mode);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.img_download, container, false);

        // Screen size sizes the preview dialog and the Glide target.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;


        return rootView;
    }

    /**
     * A new adapter instance clears the toggled positions, so every selection field is reset with
     * it.
     */
    public void reloadImages() {
        loadImages();
        adapter = new FileAdapter(getActivity(), buildItems(), this, 0);
        recyclerView.setAdapter(adapter);
        GalleryActivity.deleteItem.setVisible(false);
        GalleryActivity.shareItem.setVisible(false);
        selectedPaths.clear();
        selections.clear();
        selectionMode = false;
    }

    @Override
    public void onResume() {

        super.onResume();

        // initViews needs rootView, which onCreateView(...) sets.
        initViews();
    }

    @Override
    public void onItemClick(int position) {
        if (selectionMode) {
            this.position = position;
            // A selected item is deselected; the last slot is passed, but updateSelection replaces
            // it with the slot stored for currentPath.
            if (adapter.isSelected(position)) {

                mode = 0;

                lastPath = selectedPaths.get(selectedCount - 1);

                currentPath = adapter.getFiles().get(position).getName();
                updateSelection(lastPath, mode);

            } else {
                selectItem(position);
            }
        } else {
            // Outside selection mode a tap opens a preview dialog with delete and cancel buttons.
            final Dialog dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.confirm_delete);
            dialog.setTitle("");

            Button deleteBtn = (Button) dialog.findViewById(R.id.btn_delete);
            Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
            ImageView showImageView = (ImageView) dialog.findViewById(R.id.img_show);

            Glide.with(getContext())
                    .load("file://" + (adapter.getFiles().get(position).getName()))
                    .centerCrop().override(screenWidth, screenHeight * 3 / 4).crossFade().into(showImageView);

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is deleted and the grid reloaded before the dialog closes.
                    File file = new File(adapter.getFiles().get(position).getName());
                    file.delete();
                    reloadImages();
                    dialog.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // setLayout is called after show so the dialog fills the screen.
            dialog.getWindow().setLayout(screenWidth,
                    screenHeight);

        }
    }

    /**
     * Toggles the same way as the selection branch of onItemClick, whatever selectionMode was
     * before.
     */
    @Override
    public boolean onItemLongClick(final int position) {
        this.position = position;
        if (adapter.isSelected(position)) {

            mode = 0;

            lastPath = selectedPaths.get(selectedCount - 1);

            currentPath = adapter.getFiles().get(position).getName();
            updateSelection(lastPath, mode);

        } else {
            selectItem(position);
        }
        // Set after the toggle, so only later taps go through the selection branch of onItemClick,
        // and only while anything is selected. Returning true consumes the long press.
        selectionMode = selectedCount > 0;
        return true;
    }
}
