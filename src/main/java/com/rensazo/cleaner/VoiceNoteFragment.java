/*
 * Lists the voice-note files found under the voice-notes folder on external storage, including
 * subfolders, and shows them in a grid through AudioListAdapter. onCreateView calls setupViews,
 * which calls loadFiles to fill three parallel lists (paths, names, sizes) and buildItems to turn
 * them into adapter items; reloadList repeats that. A tap outside selection mode opens the file in
 * an external audio player, while a long press starts selection mode. Selection state is kept in
 * selectedNames, selectedList and selectedCount, and updateSelection switches the delete and share
 * menu items held in static fields of GalleryVoiceNoteActivity.
 */
package com.rensazo.cleaner;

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

import com.rensazo.cleaner.audio.AudioListAdapter;
import com.rensazo.cleaner.files.FileItem;
import com.rensazo.w.cleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class VoiceNoteFragment extends Fragment implements AudioListAdapter.AudioViewHolder.ItemClickListener {

    /**
     * Ordered selection slots holding paths; a deselected slot is replaced by the literal string
     * "null" so later slots keep their index.
     */
    public ArrayList<String> selectedNames = new ArrayList<String>();
    public Boolean selectionMode = false;
    ArrayList<String> filePaths = new ArrayList<String>();
    ArrayList<String> fileNames = new ArrayList<String>();
    ArrayList<Long> fileSizes = new ArrayList<Long>();
    File audioDir;
    RelativeLayout emptyView;
    String appName;
    View rootView;
    RecyclerView recyclerView;
    AudioListAdapter adapter;
    /**
     * Adapter position of the last clicked item; updateSelection toggles this position, not the
     * path it is given.
     */
    int position;
    int selectedCount;
    /**
     * Pairs each selected path with its 1-based slot in selectedNames, so a deselect can find
     * which slot to clear.
     */
    ArrayList<SelectedVoice> selectedList;
    String selectedPath;
    String selectedName;
    int mode;
    private File[] audioFiles;
    private int selectedPosition;

    /**
     * Looks the file up in the MediaStore audio table by absolute path. If it is absent but
     * exists on disk, a row is inserted for it. Returns null when neither applies.
     */
    private Uri findMediaUri(File f) {
        String path = f.getAbsolutePath();
        // The query matches rows whose DATA column equals the absolute path exactly and fetches
        // only _ID.
        Cursor cursorImages = getActivity().getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                        new String[]{path}, null);
        Uri uri2 = null;
        if (cursorImages != null && cursorImages.moveToFirst()) {
            int id = cursorImages.getInt(cursorImages.getColumnIndex(MediaStore.MediaColumns._ID));
            // Builds the content URI from the row id, e.g. id 42 gives .../audio/media/42.
            uri2 = Uri.withAppendedPath(Uri.parse("content://media/external/audio/media"), "" + id);
        } else {
            if (f.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                // An insert with only DATA set registers the file; the returned URI is null if the
                // provider rejects the row.
                uri2 = getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed after both branches, including the branch that inserts.
        if (cursorImages != null) cursorImages.close();
        return uri2;
    }


    // Adds (actionId 1) or removes (actionId 0) the current item from the selection and updates the menu
    private void updateSelection(String addPath, int actionId) {
        // Toggling comes first so the adapter's highlight changes even when the selection lists
        // are updated afterwards.
        adapter.toggleSelection(position);
        if (actionId == 1) {
            boolean nonSelected = false;
            int unSelectedPosition = 0;
            // Finds the first "null" placeholder left by an earlier deselect, if there is one.
            for (int i = 0; i < selectedNames.size(); i++) {
                if (selectedNames.get(i).equalsIgnoreCase("null")) {
                    nonSelected = true;
                    unSelectedPosition = i;
                    break;
                }
            }
            int addedPosition;
            // A placeholder slot is reused. For example, [a, "null", c] with count 2 becomes [a,
            // d, c], with slot 2 and count 3. With no placeholder, [a, b] becomes [a, b, d] and
            // the slot is the new count 3.
            if (nonSelected) {
                selectedNames.remove("null");
                addedPosition = unSelectedPosition + 1;
                selectedCount++;
                selectedNames.add(unSelectedPosition, addPath);
            } else {
                selectedNames.add(addPath);
                selectedCount++;
                addedPosition = selectedCount;
            }
            selectedList.add(new SelectedVoice(selectedPath, addedPosition));

        } else if (actionId == 0) {

            // Looks up the slot recorded for selectedPath and takes the stored name from that
            // slot. If nothing matches, selectedPosition keeps its previous value and addPath
            // stays as passed.
            for (int i = 0; i < selectedList.size(); i++) {
                if (selectedPath.equalsIgnoreCase(selectedList.get(i).path)) {
                    selectedPosition = selectedList.get(i).position;

                    addPath = selectedNames.get(selectedPosition - 1);
                    selectedList.remove(i);
                    break;
                }
            }
            selectedCount--;
            selectedNames.remove(addPath);

            // Puts a placeholder back at the freed slot, so [a, b, c] minus b becomes [a, "null",
            // c] and c stays in slot 3.
            selectedNames.add(selectedPosition - 1, "null");

        }
        // Once the count drops to zero, the menu actions are hidden and placeholders are dropped,
        // so the next selection starts at slot 1.
        if (selectedCount == 0) {
            GalleryVoiceNoteActivity.deleteMenuItem.setVisible(false);
            GalleryVoiceNoteActivity.shareMenuItem.setVisible(false);
            selectedNames.clear();
            selectionMode = false;
        } else {
            GalleryVoiceNoteActivity.deleteMenuItem.setVisible(true);
            GalleryVoiceNoteActivity.shareMenuItem.setVisible(true);
        }
    }


    /**
     * Walks the folder depth-first, adding plain files to the list and recursing into subfolders;
     * a folder whose listing returns null adds nothing.
     */
    private void collectFiles(String path, ArrayList<File> files) {

        File f = new File(path);
        File[] currentFiles = f.listFiles();

        // audioFiles must already be non-null here, and loadFiles sets it before calling in.
        Arrays.sort(audioFiles, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);

        if (currentFiles != null && currentFiles.length > 0) {
            for (File file : currentFiles) {
                if (file.isFile()) {
                    files.add(file);
                } else if (file.isDirectory()) {
                    collectFiles(file.getAbsolutePath(), files);
                }
            }
        }
    }


    private void setupViews() {
        appName = getResources().getString(R.string.app_name);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view_allvideos);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.lyout_novideo);
        selectedList = new ArrayList<SelectedVoice>();
        recyclerView.setHasFixedSize(true);
        // The column count depends on the measured width, which only exists after the first layout
        // pass, so it is computed in a one-shot layout listener.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Lint is suppressed because removeOnGlobalLayoutListener needs API 16.
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {

                        //Remove the listener before proceeding
                        recyclerView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        int widthViewGrid = recyclerView.getMeasuredWidth();
                        float columnWidth = getResources()
                                .getDimension(R.dimen.column_width_category);
                        // The division is in float, for example a width of 1080 px over a 300 px
                        // column gives floor(3.6) = 3 columns. A width below one column gives 0,
                        // which falls back to 3 columns.
                        int numSpaceColumns = (int) Math.floor((widthViewGrid / columnWidth));

                        if (numSpaceColumns == 0) {
                            GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 3);
                            recyclerView.setLayoutManager(lLayout);
                        } else {
                            GridLayoutManager lLayout = new GridLayoutManager(getActivity(), numSpaceColumns);
                            recyclerView.setLayoutManager(lLayout);
                        }
                    }
                });

        // The lists must be filled before buildItems reads them to make the adapter.
        loadFiles();

        // Creating The RecyclerView Adapter
        adapter = new AudioListAdapter(getActivity(), buildItems(), this, "voiceFile");

        recyclerView.setAdapter(adapter);


    }


    private void loadFiles() {

        filePaths.clear();
        fileNames.clear();
        fileSizes.clear();
        selectedNames.clear();
        // Clearing selection here keeps selectedNames and selectedCount in step with the freshly
        // loaded items.
        selectedCount = 0;

        // When storage is not mounted, audioDir keeps its previous value, which is null on the
        // first load, so the list comes out empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG)
                    .show();
        } else {            // Locate the voice notes folder on the SD card
            audioDir = new File(Environment.getExternalStorageDirectory() + "/" + WhatsAppFolders.MEDIA_FOLDER + "/" + WhatsAppFolders.VOICE_NOTES_FOLDER + "/");
            // The folder is created if missing, so an absent folder shows the empty view instead
            // of failing.
            audioDir.mkdirs();
        }

        if (audioDir != null && audioDir.isDirectory()) {
            audioFiles = audioDir.listFiles();
            if (audioFiles == null) audioFiles = new File[0];

            // Sort the folder
            Arrays.sort(audioFiles, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            ArrayList<File> list = new ArrayList<File>();
            collectFiles(audioDir.getPath(), list);

            for (File file : list) {
                // ".nomedia" marker files are skipped, and sizes are stored in whole KiB, so 2047
                // bytes gives 1.
                if (file.isFile() && !file.getName().equals(".nomedia")) {
                    filePaths.add(file.getAbsolutePath());
                    fileNames.add(file.getName());
                    fileSizes.add(file.length() / 1024);
                }
            }
        }

        if (filePaths.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }


    private ArrayList<FileItem> buildItems() {
        ArrayList<FileItem> items = new ArrayList<>();

        for (int i = 0; i < fileNames.size(); i++) {
            FileItem item = new FileItem();
            // The item's name field receives the absolute path and its path field the file name;
            // selectItem and onItemClick read getName() as the path.
            item.setName(filePaths.get(i));
            item.setPath(fileNames.get(i));
            item.setSize(fileSizes.get(i));
            items.add(item);
        }
        return items;
    }


    private void selectItem(int position) {

        // getName() returns the absolute path set in buildItems.
        selectedPath = adapter.getItems().get(position).getName();
        mode = 1;
        // The returned URI is not used here; the call only registers the file in the MediaStore
        // when no row exists yet.
        findMediaUri(new File(selectedPath));
        for (int i = 0; i < selectedNames.size(); i++) {
            if (selectedNames.get(i).equalsIgnoreCase("null")) {
                break;
            }
        }


        updateSelection(selectedPath, 1);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.audio_download, container, false);
        setupViews();

        return rootView;
    }

    /**
     * A new adapter replaces the old one, which drops the adapter's highlight state, so the
     * selection lists and menu items are reset to match.
     */
    public void reloadList() {
        loadFiles();
        // Creating The RecyclerView Adapter
        adapter = new AudioListAdapter(getActivity(), buildItems(), this, "voiceFile");
        recyclerView.setAdapter(adapter);
        GalleryVoiceNoteActivity.deleteMenuItem.setVisible(false);
        GalleryVoiceNoteActivity.shareMenuItem.setVisible(false);
        selectedNames.clear();
        selectedList.clear();
        selectionMode = false;
    }

    @Override
    public void onItemClick(int position) {

        // In selection mode, a tap toggles the item instead of opening it; selectionMode here is
        // switched off only when updateSelection brings the count to zero.
        if (selectionMode == true) {

            this.position = position;
            boolean isSelected = adapter.isSelected(position);
            if (isSelected == true) {
                mode = 0;

                // The last slot is only a default; updateSelection replaces it with the name found
                // through selectedList when the path matches.
                selectedName = selectedNames.get(selectedCount - 1);
                selectedPath = adapter.getItems().get(position).getName();
                updateSelection(selectedName, mode);
            } else {
                selectItem(position);

            }

        } else {
            Uri mediaUri;
            try {
                mediaUri = Uri.fromFile(new File(filePaths.get(position)));

                // Creating Intennt
                Intent mediaIntent = new Intent();
                mediaIntent.setAction(Intent.ACTION_VIEW);
                mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mediaIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                mediaIntent.setDataAndType(mediaUri, "audio/*");
                // Starting intennt
                try {
                    startActivity(mediaIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "No application found to open this file.", Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
                mediaUri = FileProvider.getUriForFile(getContext(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(filePaths.get(position)));
                // Creating Intennt
                Intent mediaIntent = new Intent();
                mediaIntent.setAction(Intent.ACTION_VIEW);
                mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mediaIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                mediaIntent.setDataAndType(mediaUri, "audio/*");
                // Starting intennt
                try {
                    startActivity(mediaIntent);
                } catch (ActivityNotFoundException e1) {
                    Toast.makeText(getContext(), "No application found to open this file.", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        this.position = position;
        boolean isSelected = adapter.isSelected(position);
        if (isSelected == true) {
            mode = 0;
            selectedName = selectedNames.get(selectedCount - 1);
            selectedPath = adapter.getItems().get(position).getName();
            updateSelection(selectedName, mode);
        } else {
            selectItem(position);

        }
        // Selection mode stays on only while at least one item is selected.
        selectionMode = selectedCount > 0;

        return true;
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    /**
     * One selected file and its 1-based slot in selectedNames.
     */
    class SelectedVoice {
        String path;
        int position;

        public SelectedVoice(String path, int position) {
            super();
            this.path = path;
            this.position = position;
        }
    }
}
